package com.alnedex.gzgw.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paths of the device's pictures (MediaStore), newest first; tapping one returns its
 * path under the "picPath" extra, which PersonnalCenterActivity (request code 100) uploads as the
 * avatar. Its only view is a ListView built here.
 */
public class ImagePickerActivity extends AppCompatActivity {

    public ListView lv_pictures;
    List<String> picPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lv_pictures = new ListView(this);
        setContentView(lv_pictures);
        // Only the DATA column is requested, so column 0 below is the file path. DATE_ADDED DESC
        // puts the newest pictures first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty and the screen still opens. The cursor is closed
        // once every row is copied.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                picPaths.add(cursor.getString(0));
            }
            cursor.close();
        }
        lv_pictures.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, picPaths));
        lv_pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position indexes picPaths directly because the adapter shows that same list in
                // the same order.
                data.putExtra("picPath", picPaths.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
