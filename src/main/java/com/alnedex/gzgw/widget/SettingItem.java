/*
 * A settings row view that inflates setting_item_layout into itself and configures it from
 * SettingItem XML attributes. These give the left and right texts, a left image, and the
 * visibility of the right icon and of the splitter, both visibilities defaulting to shown. The
 * setters update both the stored text and the matching TextView.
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

public class SettingItem extends PercentRelativeLayout {

    private ImageView imageView;
    private boolean showIcon;
    private View spliter;
    private boolean showSpliter;
    private TextView leftTextView;
    private TextView rightTextView;
    View view;

    String leftText;
    String rightText;

    public ImageView left_image;

    /**
     * Returns only what setLeftText stored; text from the XML attribute goes straight to the
     * TextView, so this is null until the setter runs.
     */
    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        // Looks the TextView up again on each call, which depends on view having been set by the
        // constructor.
        leftTextView = (TextView) view.findViewById(R.id.left_text);
        this.leftText = leftText;
        leftTextView.setText(leftText);
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        rightTextView = (TextView) view.findViewById(R.id.right_text);
        this.rightText = rightText;
        rightTextView.setText(rightText);
    }
    /**
     * Both shorter constructors chain to the three-argument one, passing null attributes and a
     * zero default style.
     */
    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        try {
            // With this as the root, inflate attaches the layout's children here and returns this
            // view, so view and this are the same object.
            view = inflate(context, R.layout.setting_item_layout, this);
            left_image = (ImageView) view.findViewById(R.id.left_image);
            leftTextView = (TextView) view.findViewById(R.id.left_text);
            // getString returns null when the attribute is absent, which leaves the TextView
            // empty.
            leftTextView.setText(typedArray.getString(R.styleable.SettingItem_leftText));
            rightTextView = (TextView) view.findViewById(R.id.right_text);
            rightTextView.setText(typedArray.getString(R.styleable.SettingItem_rightText));
            imageView = (ImageView) view.findViewById(R.id.rightNextIcon);
            typedArray.getString(R.styleable.SettingItem_rightText);
            showIcon = typedArray.getBoolean(R.styleable.SettingItem_isShowIcon, true);
            imageView.setVisibility(showIcon ? VISIBLE : GONE);
            showSpliter = typedArray.getBoolean(R.styleable.SettingItem_isShowSplitter, true);
            left_image.setImageDrawable(typedArray.getDrawable(R.styleable.SettingItem_leftImage));

            if (showSpliter) {
                spliter = view.findViewById(R.id.spliter);
                spliter.setVisibility(VISIBLE);
            } else {
                spliter = view.findViewById(R.id.spliter);
                spliter.setVisibility(GONE);
            }

        } catch (Exception e) {
            // Any setup exception is only printed, so views and flags after the failing step keep
            // their defaults.
            e.printStackTrace();
        } finally {
            // Recycled in finally so the TypedArray is released even if setup failed.
            typedArray.recycle();
        }
    }

}
