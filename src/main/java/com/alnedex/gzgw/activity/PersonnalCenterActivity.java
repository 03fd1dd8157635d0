/*
 * Shows the signed-in member's profile and lets them edit it. On creation it reads the first User
 * stored in the local database and fetches name, greeting, birthday, mobile and avatar from the
 * server into the labels. Tapping a row opens a text dialog or a date picker; the confirmed value
 * is shown and also kept in a matching String field. The save button then posts only the fields
 * that hold a non-empty value. Picking an avatar goes through ImagePickerActivity with request
 * code 100, after which the returned image is shown, compressed and uploaded as multipart. Every
 * request sends the user's token, so user must be loaded before any of them runs.
 */
package com.alnedex.gzgw.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.ConpressImage;
import com.alnedex.gzgw.utils.NetUtils;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PersonnalCenterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Row containers used as tap targets; onCreate registers this activity as the click listener
     * of each, and onClick dispatches on the view id.
     */
    @ViewInject(R.id.layout_icon_head)
    public PercentRelativeLayout layout_icon_head;
    @ViewInject(R.id.layout_nikeName)
    public PercentRelativeLayout layout_nikeName;
    @ViewInject(R.id.layout_gxqm)
    public PercentRelativeLayout layout_gxqm;
    @ViewInject(R.id.layout_birthday)
    public PercentRelativeLayout layout_birthday;
    @ViewInject(R.id.layout_phoneNumber)
    public PercentRelativeLayout layout_phoneNumber;

    @ViewInject(R.id.btn_saveChange)
    public Button btn_saveChange;


    /**
     * Display labels filled from the server in getUserInfo and overwritten when a dialog is
     * confirmed; saveUserTextInfo never reads them back, it sends the String fields instead.
     */
    @ViewInject(R.id.tv_nikeName)
    public TextView tv_nikeName;
    @ViewInject(R.id.tv_gxqm)
    public TextView tv_gxqm;
    @ViewInject(R.id.tv_birthday)
    public TextView tv_birthday;
    @ViewInject(R.id.tv_phoneNumber)
    public TextView tv_phoneNumber;

    @ViewInject(R.id.me_head_icon)
    public ImageView me_head_icon;

    @ViewInject(R.id.img_pc_back)
    public ImageView img_pc_back;

    private Bitmap bitmap;

    @ViewInject(R.id.iv_head_image)
    private ImageView mFace;

    /**
     * Today's date, captured each time the birthday row is tapped and used only as the date
     * picker's initial selection.
     */
    private int year;
    private int mothOfYear;
    private int dayOfMonth;

    /**
     * Values edited in this session. Each stays null until its dialog is confirmed, and null or an
     * empty confirmed string means saveUserTextInfo leaves that field out of the request.
     */
    public  String nikeName;
    public  String gxqm;
    public  String birthday;
    public  String phoneNumber;

    /**
     * First User row from the local database, whose token authenticates every request here; it
     * stays null if the lookup throws DbException.
     */
    User user = null;

    public String member_id;

    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private File tempFile;

    private static final int PHOTO_REQUEST_CAMERA = 1;// 照相
    private static final int PHOTO_REQUEST_GALLERY = 2;// 图库
    private static final int PHOTO_REQUEST_CUT = 3; // 结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personnal_center);
        // Injection has to run right after setContentView so the @ViewInject fields are bound
        // before getUserInfo and the listener registration below dereference them.
        x.view().inject(this);

        try {
            // Loaded before getUserInfo because that call reads the token straight away.
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // The request is asynchronous, so labels fill in later from onSuccess; a response arriving
        // after the user has edited a row overwrites that label but not the edited field.
        getUserInfo();

        layout_icon_head.setOnClickListener(this);
        layout_nikeName.setOnClickListener(this);
        layout_gxqm.setOnClickListener(this);
        layout_birthday.setOnClickListener(this);
        layout_phoneNumber.setOnClickListener(this);
        btn_saveChange.setOnClickListener(this);
        img_pc_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_pc_back:
                finish();
                break;

            case R.id.layout_icon_head:
                Intent intent = new Intent(PersonnalCenterActivity.this, ImagePickerActivity.class);
                // Request code 100 is the value onActivityResult matches to pick up the chosen
                // image path.
                startActivityForResult(intent, 100);


                break;
            case R.id.layout_nikeName:
                // Each text dialog inflates a fresh copy of the shared entry layout, and the code
                // does not prefill the EditText with the current value; confirming copies its text
                // to both the label and the field.
                LayoutInflater factory_me_1 = LayoutInflater.from(PersonnalCenterActivity.this);
                final View textEntryView_nikename = factory_me_1.inflate(
                        R.layout.alert_dialog_text_entry, null);
                final EditText nikename_edit = (EditText) textEntryView_nikename
                        .findViewById(R.id.user_score_edit);
                nikename_edit.setInputType(InputType.TYPE_CLASS_TEXT);
                AlertDialog c = new AlertDialog.Builder(
                        PersonnalCenterActivity.this)
                        .setTitle("修改昵称").setView(textEntryView_nikename)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                tv_nikeName.setText(nikename_edit.getText().toString());
                                nikeName = nikename_edit.getText().toString();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                                   /* 取消操作 */
                            }
                        })
                        .create();
                c.show();
                break;
            case R.id.layout_gxqm:

                LayoutInflater factory_me_2 = LayoutInflater.from(PersonnalCenterActivity.this);
                final View textEntryView_gxqm = factory_me_2.inflate(
                        R.layout.alert_dialog_text_entry, null);
                final EditText gxqm_edit = (EditText) textEntryView_gxqm
                        .findViewById(R.id.user_score_edit);
                gxqm_edit.setInputType(InputType.TYPE_CLASS_TEXT);
                AlertDialog g = new AlertDialog.Builder(
                        PersonnalCenterActivity.this)
                        .setTitle("个性签名").setView(textEntryView_gxqm)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                tv_gxqm.setText(gxqm_edit.getText().toString());
                                gxqm = gxqm_edit.getText().toString();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                                   /* 取消操作 */
                            }
                        })
                        .create();

                g.show();
                break;

            case R.id.layout_birthday:
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, the same convention DatePickerDialog uses, so
                // mothOfYear is passed to the picker unchanged.
                year = calendar.get(Calendar.YEAR);
                mothOfYear = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(PersonnalCenterActivity.this, new
                        DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // The month arrives zero-based, hence the +1; picking 5 March 1990
                                // arrives as (1990, 2, 5) and becomes "1990-3-5", with no zero
                                // padding.
                                tv_birthday.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
                                birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            }
                        }, year, mothOfYear, dayOfMonth);
                datePickerDialog.show();
                break;

            case R.id.layout_phoneNumber:
                LayoutInflater factory_me_3 = LayoutInflater
                        .from(PersonnalCenterActivity.this);
                final View textEntryView_phone = factory_me_3.inflate(
                        R.layout.alert_dialog_text_entry, null);
                final EditText phone_edit = (EditText) textEntryView_phone
                        .findViewById(R.id.user_score_edit);
                // The number input type only limits the keyboard to digits; whatever string is
                // typed is stored and sent as is.
                phone_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                AlertDialog p = new AlertDialog.Builder(
                        PersonnalCenterActivity.this)
                        .setTitle("电话号码").setView(textEntryView_phone)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                tv_phoneNumber.setText(phone_edit.getText().toString());
                                phoneNumber = phone_edit.getText().toString();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                                   /* 取消操作 */
                            }
                        })
                        .create();
                p.show();
                break;
            case R.id.btn_saveChange:
                saveUserTextInfo();
                break;


        }

    }

    /**
     * 保存用户文本信息，调用用户中心-修改用户详细信息接口
     */
    public void saveUserTextInfo() {
        // The string given to NetUtils.getRequestParams names the server action this request
        // calls.
        RequestParams requestParams = NetUtils.getRequestParams("mk.user_center.editMemberInfo.post");
        requestParams.addBodyParameter("token", user.getToken());
        // Name, greeting, birthday and mobile are sent only when edited in this session, so
        // untouched fields are left to the server as they are.
        if (!TextUtils.isEmpty(nikeName)) {
            requestParams.addBodyParameter("member_name", nikeName);
        }
        if (!TextUtils.isEmpty(gxqm)) {
            requestParams.addBodyParameter("greeting", gxqm);
        }
        if (!TextUtils.isEmpty(birthday)) {
            requestParams.addBodyParameter("member_birthday", birthday);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            requestParams.addBodyParameter("member_mobile", phoneNumber);
        }

        // Results are reported only through toasts: code 1 means saved, 108 a server error and 101
        // rejected input; other codes and network errors show nothing.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsob = new JSONObject(result);
                    // If the body is not JSON or has no code key, the JSONException is printed and
                    // no toast appears.
                    if (jsob.getInt("code") == 1) {
                        Toast.makeText(PersonnalCenterActivity.this, "成功保存信息", Toast.LENGTH_SHORT).show();
                    } else if (jsob.getInt("code") == 108) {
                        Toast.makeText(PersonnalCenterActivity.this, "系统错误，修改失败", Toast.LENGTH_SHORT).show();
                    } else if (jsob.getInt("code") == 101) {
                        Toast.makeText(PersonnalCenterActivity.this, "您输入的内容不符合，请检查后重试！",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取用户信息，调用获取用户信息接口
     */
    public void getUserInfo() {
        RequestParams requestParams = NetUtils.getRequestParams("mk.user_center.getMemberInfo.get");
        requestParams.addBodyParameter("token", user.getToken());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("getUserInfo", result);
                try {
                    JSONObject jsob = new JSONObject(result);
                    // Only code 1 updates the screen. getString throws on the first missing key,
                    // so labels set before that key keep their new text and the ones after it,
                    // including the avatar, are skipped.
                    if (jsob.getInt("code") == 1) {
                        JSONObject jsob2 = jsob.getJSONObject("result");
                        tv_nikeName.setText(jsob2.getString("member_name"));
                        tv_gxqm.setText(jsob2.getString("greeting"));
                        tv_birthday.setText(jsob2.getString("member_birthday"));
                        tv_phoneNumber.setText(jsob2.getString("member_mobile"));
                        //加载图片组件
                        ImageOptions options = new ImageOptions.Builder()
                                /*设置加载失败后的图片*/
                                .setFailureDrawableId(R.drawable.qq)
                                /*设置加载过程中的图片*/
                                .setLoadingDrawableId(R.drawable.setting)
                                .build();

                        // The avatar URL is a fixed upload path plus the file name returned by the
                        // server; the options show one drawable while loading and another on
                        // failure.
                        x.image().bind(me_head_icon, "http://203.0.113.10:8080/mashangdao/data/upload/shop/avatar/" + jsob2.getString("member_avatar"), options);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts on any result code as long as the picker returned a non-empty picPath extra; a
        // missing intent or an empty path leaves the avatar unchanged.
        if(requestCode == 100 && data != null && !TextUtils.isEmpty(data.getStringExtra("picPath"))) {
            // The picked file is shown at once, centre-cropped with radius 100, before the upload
            // result is known.
            x.image().bind(me_head_icon, data.getStringExtra("picPath"), new ImageOptions.Builder()
                    .setCrop(true)
                    .setRadius(100)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .build());
            // The File returned by ConpressImage.scal, not the picked path, is what headIconUpload
            // sends.
            File file = ConpressImage.scal(data.getStringExtra("picPath"));

            headIconUpload(file);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.onResume();
        try {
            // The bundled drawable is decoded only if decoding the file from external storage
            // throws.
            BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/rightNowIcon.jpg");
        } catch (Exception e) {
            e.printStackTrace();
            BitmapFactory.decodeResource(getResources(), R.drawable.qq);
        }
    }

    /**
     * Posts the file together with the token. setMultipart must be set before sending so the File
     * parameter goes out as a file part. Results toast on the same codes as saveUserTextInfo, with
     * 101 reported as a parameter error.
     */
    public void headIconUpload(File file) {
        RequestParams requestParams = NetUtils.getRequestParams("mk.user_center.editMemberAvatar.post");
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("token", user.getToken());

        requestParams.addBodyParameter(
                "member_avatar",
                file);
        Log.d("filetest","");
        Log.d("file","file.length()="+file.length()+"||"+file.getPath()+"||"+file.exists());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("headIconUpload", result);
                try {
                    JSONObject jsob = new JSONObject(result);
                    if (jsob.getInt("code") == 1) {
                        Toast.makeText(PersonnalCenterActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
                    } else if (jsob.getInt("code") == 108) {
                        Toast.makeText(PersonnalCenterActivity.this, "系统错误，上传失败", Toast.LENGTH_SHORT).show();
                    } else if (jsob.getInt("code") == 101) {
                        Toast.makeText(PersonnalCenterActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
