/*
 * Shows the activity_mehted_of_pay layout and adds no behaviour of its own; nothing is injected or
 * bound here.
 */
package com.alnedex.gzgw.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alnedex.gzgw.R;

public class MehtedOfPayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mehted_of_pay);
    }
}
