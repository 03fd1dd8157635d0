package com.alnedex.gzgw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alnedex.gzgw.apapter.HorizontalScrollViewAdapter;

/**
 * Horizontal strip of the brand pictures: initDatas fills the adapter's gallery row with one view
 * per item, and a tap on an item reports its position to the OnItemClickListener.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void initDatas(HorizontalScrollViewAdapter adapter) {
        LinearLayout gallery = adapter.mGallery;
        // Clearing first means a repeat call replaces the items instead of appending copies.
        gallery.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // With a null convertView, every item is a fresh view from the adapter.
            View item = adapter.getView(i, null, gallery);
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after initDatas still gets the
                    // taps.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v, position);
                    }
                }
            });
            gallery.addView(item);
        }
    }
}
