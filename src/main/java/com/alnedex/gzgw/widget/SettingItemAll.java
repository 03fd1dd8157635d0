/*
 * The same kind of settings row as SettingItem, but without a left image. It inflates
 * setting_item_all_layout into itself and reads SettingItemAll attributes for the left and right
 * texts, the right icon's visibility and the splitter's visibility, both visibilities defaulting
 * to true. The setters store the text and write it to the matching TextView.
 */
package com.alnedex.gzgw.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.gzgw.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class SettingItemAll extends PercentRelativeLayout{

    private ImageView imageView;
    private boolean showIcon;
    private boolean showSpliter;
    private View spliter;
    private TextView leftTextView;
    private TextView rightTextView;
    String leftText;
    String rightText;
    View view;

    /**
     * Holds only text set through setLeftText; the leftTextAll attribute is written to the
     * TextView alone, so this returns null until the setter is called.
     */
    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        leftTextView = (TextView) view.findViewById(R.id.left_text_all);
        this.leftText = leftText;
        leftTextView.setText(leftText);
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        // Re-finds the TextView by its _all id on every call, relying on view from the
        // constructor.
        rightTextView = (TextView) view.findViewById(R.id.right_text_all);
        this.rightText = rightText;
        rightTextView.setText(rightText);
    }
    public SettingItemAll(Context context) {
        this(context, null);
    }

    public SettingItemAll(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemAll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemAll);
        try {
            // Inflating with this as the root adds the layout's children here and returns this, so
            // the lookups below search within this row.
            view = inflate(context, R.layout.setting_item_all_layout, this);
            leftTextView = (TextView) view.findViewById(R.id.left_text_all);
            leftTextView.setText(typedArray.getString(R.styleable.SettingItemAll_leftTextAll));
            rightTextView = (TextView) view.findViewById(R.id.right_text_all);
            rightTextView.setText(typedArray.getString(R.styleable.SettingItemAll_rightText));
            imageView = (ImageView) view.findViewById(R.id.rightNextIcon_all);
            typedArray.getString(R.styleable.SettingItemAll_rightText);
            showIcon = typedArray.getBoolean(R.styleable.SettingItemAll_isShowIcon, true);
            imageView.setVisibility(showIcon ? VISIBLE : GONE);
            showSpliter = typedArray.getBoolean(R.styleable.SettingItemAll_isShowSplitter, true);

            // Visibility is set explicitly in both cases, so the attribute decides; GONE also
            // frees the splitter's space.
            if (showSpliter) {
                spliter = view.findViewById(R.id.spliter);
                spliter.setVisibility(VISIBLE);
            } else {
                spliter = view.findViewById(R.id.spliter);
                spliter.setVisibility(GONE);
            }

        } catch (Exception e) {
            // Setup errors are only printed; views not yet reached keep their layout defaults.
            e.printStackTrace();
        } finally {
            // Recycled in finally, so the TypedArray is released on every path.
            typedArray.recycle();
        }
    }


}
