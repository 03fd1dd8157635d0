/*
 * Shows the about screen by inflating its layout, with no other setup or behavior.
 */
package com.alnedex.gzgw.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.alnedex.gzgw.R;

public class AboutUsActivity extends AppCompatActivity {

    public ImageView img_aboutus_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_about_us);
    }
}
