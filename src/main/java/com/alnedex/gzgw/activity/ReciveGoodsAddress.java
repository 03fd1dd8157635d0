/*
 * Shows the delivery address screen by inflating its layout, with no further behaviour.
 */
package com.alnedex.gzgw.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alnedex.gzgw.R;

/**
 * 收货地址页面
 */
public class ReciveGoodsAddress extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recive_goods_address);
    }
}
