/*
 * An ImageView that carries one extra public String, gg, with a getter and setter; its
 * constructors only forward to ImageView, so it can be inflated from XML like a plain ImageView.
 */
package com.alnedex.gzgw.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageBtnDelete extends ImageView{
    public String gg;

    public String getGg() {
        return gg;
    }

    public void setGg(String gg) {
        this.gg = gg;
    }

    public MyImageBtnDelete(Context context) {
        super(context);
    }

    public MyImageBtnDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageBtnDelete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
