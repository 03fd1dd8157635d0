/*
 * Shows the system messages fetched from the server for the stored user and lets each row delete
 * its message. onCreate injects the views and calls getInfos, which reads the first stored User
 * for its token, sends a GET for the message list, fills infoList and binds MessageAdapter to the
 * list. Each row's delete image calls deleteInfo with that row's message id. A code-1 reply shows
 * a toast and calls getInfos again, so the list is refetched from the server rather than edited
 * locally. infoList is shared between the parse callback and the adapter, which reads it by
 * position.
 */
package com.alnedex.gzgw.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.Info;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class InfoCenterAcivity extends AppCompatActivity {
    @ViewInject(R.id.img_infocenter_back)
    public ImageView img_infocenter_back;
    @ViewInject(R.id.lv_infocenter)
    public ListView lv_infocenter;
    /**
     * Reassigned on every getView call, so these row fields point only at the most recently
     * inflated row.
     */
    public TextView message_title;
    public TextView tv_message_body;
    public TextView tv_message_time;
    /**
     * Written only by getInfos' success callback and read directly by MessageAdapter, which holds
     * no copy, so any change here shows once the adapter is notified.
     */
    List<Info> infoList = new ArrayList<>();
    public ImageView img_deletea;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_center_acivity);
        // Injection must follow setContentView so the @ViewInject fields resolve against the
        // inflated layout; before it they are null.
        x.view().inject(this);

        img_infocenter_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getInfos();

    }

    public void getInfos() {
        User user = null;
        try {
            // LoginActivity2 deletes every User row before saving a new one, so the first row is
            // the user who last logged in.
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The method string passed to NetUtils.getRequestParams selects the server call, and the
        // stored token identifies the caller.
        RequestParams requestParams = NetUtils.getRequestParams("mk.message.sysMessageList.get");
        requestParams.addBodyParameter("token", user.getToken());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("getinfocenter", result);
                // Cleared before parsing, so if the body or a field fails to parse, the list is
                // left empty or partly filled; the old adapter is notified after the parse.
                infoList.clear();
                JSONObject jsob = null;
                try {
                    jsob = new JSONObject(result);
                    // Only code 1 rebuilds the list. Any other code leaves infoList empty and
                    // keeps the old adapter, which then shows no rows.
                    if (jsob.getInt("code") == 1) {
                        // Each element of result must hold all four string fields; a missing one
                        // throws JSONException, which ends the loop and skips setAdapter, leaving
                        // only the entries parsed so far in infoList.
                        JSONArray array = jsob.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            Info info = new Info();
                            info.setMessage_id(array.getJSONObject(i).getString("message_id"));
                            info.setMessage_title(array.getJSONObject(i).getString("message_title"));
                            info.setMessage_body(array.getJSONObject(i).getString("message_body"));
                            info.setMessage_time(array.getJSONObject(i).getString("message_time"));
                            infoList.add(info);
                        }
                        // A new adapter is set on every code-1 reply; because it reads infoList
                        // itself, the notify below also covers this first load.
                        lv_infocenter.setAdapter(new MessageAdapter());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If no code-1 reply has arrived yet there is no adapter, so the null check is
                // what lets this step run on a first failed load.
                if (lv_infocenter.getAdapter() != null) {
                    ((BaseAdapter) lv_infocenter.getAdapter()).notifyDataSetChanged();
                }
            }

            // Network errors and cancellation are ignored, so the list keeps whatever it last
            // showed.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends a POST that removes one message by id for the stored user's token. Only a code-1 reply
     * has any visible effect.
     */
    public void deleteInfo(String infoId) {
        User user = null;
        try {
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        RequestParams requestParams = NetUtils.getRequestParams("mk.message.delMessage.post");
        requestParams.addBodyParameter("token", user.getToken());
        requestParams.addBodyParameter("message_id", infoId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("deleteInfo", result);
                JSONObject jsob ;
                try {
                    jsob = new JSONObject(result);
                    if(jsob.getInt("code")==1){
                        Toast.makeText(InfoCenterAcivity.this,"消息删除成功",Toast.LENGTH_SHORT).show();
                        // The deleted row disappears only once this second request succeeds and
                        // rebuilds infoList.
                        getInfos();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Inflates a new row on every call and ignores convertView, reading each message from infoList
     * by position.
     */
    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infoList.size();
        }

        @Override
        public Object getItem(int position) {
            return infoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so deletion finds its message by position rather than by
            // item id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PercentRelativeLayout view = (PercentRelativeLayout) View.inflate(InfoCenterAcivity.this, R.layout.info_list_item, null);
            message_title = (TextView) view.findViewById(R.id.message_title);
            tv_message_body = (TextView) view.findViewById(R.id.tv_message_body);
            tv_message_time = (TextView) view.findViewById(R.id.tv_message_time);
            img_deletea = (ImageView) view.findViewById(R.id.img_deletea);

            message_title.setText(infoList.get(position).getMessage_title());
            tv_message_body.setText(infoList.get(position).getMessage_body());
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // message_time must be a decimal string of Unix seconds; new Long throws
            // NumberFormatException for any other text.
            Long time = new Long(infoList.get(position).getMessage_time());
            // Unboxing makes time * 1000 a long product, so it does not overflow int; "1500000000"
            // becomes 1500000000000 milliseconds, formatted in the device's default time zone.
            String d = sf.format(time * 1000);
            tv_message_time.setText(d);

            img_deletea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads infoList when the click happens, using the position this row was built
                    // for.
                    deleteInfo(infoList.get(position).getMessage_id());
                }
            });

            return view;
        }
    }
}
