/*
 * Builds the account screen. It loads the first stored User from the local database, then asks the
 * server for that member's profile and for the list of order states, filling the name, greeting
 * and avatar views and the four OrderS_ fields from the JSON replies. One onClick switch routes
 * every tapped icon or row to another activity, passing along the member id or a fetched
 * order-state code. Sharing runs in two stages: a background thread makes sure a share image
 * exists on external storage, then posts a message to handler, which opens the share dialog. The
 * profile is requested again on every onResume, while order states are fetched only when the view
 * is created.
 */
package com.alnedex.gzgw.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.activity.AddressManager;
import com.alnedex.gzgw.activity.GoodFavoriteListActivity;
import com.alnedex.gzgw.activity.InfoCenterAcivity;
import com.alnedex.gzgw.activity.LoginActivity2;
import com.alnedex.gzgw.activity.MyOrderActivity;
import com.alnedex.gzgw.activity.PersonnalCenterActivity;
import com.alnedex.gzgw.activity.SettingActivity;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;
import com.alnedex.gzgw.widget.SettingItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MeFreagment extends Fragment implements View.OnClickListener{
	//头像
	public ImageView headIcon;
	//个人中心
	public TextView tv_me_userName;
	public TextView tv_me_userSign;
	public ImageView img_me_setting;
	//简单的布局
	public SettingItem layout_addressManager;
	public SettingItem layout_goodsFavoriteList;
	public SettingItem layout_infoCenter;
	//分享
	public ImageView img_me_shareApp;
	//订单详情
	public ImageView img_me_daijiedan;
	public ImageView img_me_daishouhuo;
	public ImageView img_me_yiwancheng;
	//订单状态码
	public String OrderS_wfk;
	public String OrderS_djd;
	public String OrderS_dsh;
	public String OrderS_ywc;
	

	/**
	 * Stays null when no User row is stored or the lookup throws; getUserInfo then shows a login
	 * toast and sends no request.
	 */
	User user = null;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.me_fragement, container, false);
		
		try {
			user = App.dbManager.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		
		
		// Both requests start before the findViewById calls below. Their xUtils callbacks are
		// delivered on the main thread after this method has returned, so the view fields are
		// assigned by the time a reply is handled.
		getUserInfo();
		//获取订单状态
		getOrderState();
		layout_addressManager = (SettingItem)view.findViewById(R.id.layout_addressManager);
		
		layout_infoCenter = (SettingItem)view.findViewById(R.id.layout_infoCenter);
		
		layout_goodsFavoriteList = (SettingItem)view.findViewById(R.id.layout_goodsFavoriteList);
		
		// 初始化控件
		headIcon = (ImageView)view.findViewById(R.id.headIcon);
		tv_me_userName = (TextView)view.findViewById(R.id.tv_me_userName);
		tv_me_userSign = (TextView)view.findViewById(R.id.tv_me_userSign);
		img_me_setting = (ImageView)view.findViewById(R.id.img_me_setting);
		img_me_shareApp = (ImageView)view.findViewById(R.id.img_me_shareApp);
		img_me_daijiedan = (ImageView)view.findViewById(R.id.img_me_daijiedan);
		img_me_daishouhuo = (ImageView)view.findViewById(R.id.img_me_daishouhuo);
		img_me_yiwancheng = (ImageView)view.findViewById(R.id.img_me_yiwancheng);
		
		
		// 添加点击事件
		layout_addressManager.setOnClickListener(this);
		layout_goodsFavoriteList.setOnClickListener(this);
		headIcon.setOnClickListener(this);
		img_me_setting.setOnClickListener(this);
		img_me_shareApp.setOnClickListener(this);
		img_me_daijiedan.setOnClickListener(this);
		img_me_daishouhuo.setOnClickListener(this);
		img_me_yiwancheng.setOnClickListener(this);
		layout_infoCenter.setOnClickListener(this);
		
		
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent i;
		// Each clickable view id maps to one destination. The three order icons send the matching
		// state code plus a currentId of 1, 2 or 3; for example, tapping img_me_daishouhuo sends
		// OrderS_dsh with currentId 2.
		switch (v.getId()) {
		case R.id.img_me_shareApp:
			shareApp2Where();
			break;
			
		case R.id.img_me_setting:
		    i = new Intent(getActivity(), SettingActivity.class);
		    i.putExtra("userId", user.getMember_id());
			startActivity(i);
			break;
			
		case R.id.headIcon:
			Intent intent = new Intent(getActivity(), PersonnalCenterActivity.class);
			startActivity(intent);
			break;
			
		case R.id.img_me_daijiedan:
			
			i = new Intent(getActivity(),MyOrderActivity.class);
			i.putExtra("orderState", OrderS_djd);
			i.putExtra("currentId", 1);
			startActivity(i);
			
			break;
		case R.id.img_me_daishouhuo:
			
			Intent i2 = new Intent(getActivity(),MyOrderActivity.class);
			i2.putExtra("orderState", OrderS_dsh);
			i2.putExtra("currentId", 2);
			startActivity(i2);
			
			break;
		case R.id.img_me_yiwancheng:
		
			i2 = new Intent(getActivity(),MyOrderActivity.class);
			i2.putExtra("orderState", OrderS_ywc);
			i2.putExtra("currentId", 3);
			startActivity(i2);
			
			break; 
		case R.id.layout_goodsFavoriteList:
			startActivity(new Intent(getActivity(), GoodFavoriteListActivity.class));
			break;
		case R.id.layout_addressManager:
			 Intent inten = new Intent(getActivity(),AddressManager.class);
			 inten.putExtra("me", "me");
			startActivity(inten);
			 break;
			 
		case R.id.layout_infoCenter:
			 i = new Intent(getActivity(),InfoCenterAcivity.class);
			startActivity(i);
			 break;
		default:
			break;
			
		}
	}
	
	
	@Override
	public void onResume() {
		
		super.onResume();
		// onCreateView already called getUserInfo, so the first display of the fragment sends the
		// profile request twice: once on create and once here.
		getUserInfo();
	}
	//获取个人信息的方法
		public void getUserInfo() {
			// Without a stored user there is no token. The method only toasts and returns, and the
			// views keep their layout defaults.
			if (user == null) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				return;
			}
			// The API method name is handed to NetUtils.getRequestParams, and the stored token is
			// added to those params before the GET.
			final RequestParams requestParams = NetUtils.getRequestParams("mk.user_center.getMemberInfo.get");
			requestParams.addBodyParameter("token",user.getToken());
			x.http().get(requestParams, new CommonCallback<String>() {
				
				@Override
				public void onSuccess(String result) {
					
					Log.d("getUserInfo", result);
					JSONObject jsob;
					try {
						jsob = new JSONObject(result);
						// A code of 1 carries a result object with member_name, greeting and
						// member_avatar. The avatar file name is appended to the upload path and
						// fetched with a second request. If any key is missing, getString throws a
						// JSONException that is caught and logged, leaving whatever was already
						// set.
						if(jsob.getInt("code") == 1){
							JSONObject jsob2 = jsob.getJSONObject("result");
							tv_me_userName.setText(jsob2.getString("member_name"));
							tv_me_userSign.setText(jsob2.getString("greeting"));
							
							RequestParams requestParams2 = new RequestParams("http://203.0.113.10/data/upload/shop/avatar/"+jsob2.getString("member_avatar"));
							// xUtils downloads the avatar to a File. On success it is decoded into
							// a Bitmap; on error the bundled qq drawable is shown instead.
							x.http().get(requestParams2, new CommonCallback<File>() {

								@Override
								public void onSuccess(File result) {
									
									// 头像
									headIcon.setImageBitmap(BitmapFactory.decodeFile(result.getAbsolutePath()));
								}

								@Override
								public void onError(Throwable ex, boolean isOnCallback) {
									ex.printStackTrace();
									// 头像
									headIcon.setImageResource(R.drawable.qq);

								}

								@Override
								public void onCancelled(CancelledException cex) {

								}

								@Override
								public void onFinished() {

								}
							});
							Log.d("urltest", "http://203.0.113.20:8080/shop/data/upload/shop/avatar/"+jsob2.getString("member_avatar"));
						}
						// A code of 100 opens LoginActivity2 and finishes the host activity, so
						// Back does not return here. Codes other than 1 and 100 change nothing on
						// screen.
						if(jsob.getInt("code") == 100){
							Toast.makeText(getActivity(), "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(getActivity(),LoginActivity2.class);
							startActivity(intent);
							getActivity().finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFinished() {
					
					
				}
				
				// Network failures are ignored: no toast is shown and the views stay unchanged.
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					
					
				}
				
				@Override
				public void onCancelled(CancelledException cex) {
					
					
				}
			});
		
		}
	//获取订单状态
		public void getOrderState(){
			// Unlike the profile and cart requests, no token is added here.
			final RequestParams params = NetUtils.getRequestParams("mk.user.memberOrderStaus.get");
			
			 x.http().get(params, new CommonCallback<String>() {
				
				@Override
				public void onSuccess(String result) {
					Log.d("getOrderSuccess", result);
					JSONObject jsob;
					try {
						jsob = new JSONObject(result);
						// Scans result for entries whose name equals one of four fixed labels and
						// stores that entry's code in the matching field. If a label appears
						// twice, the later entry wins; entries with other names are skipped. For
						// example, {name:"已完成", code:"X"} sets OrderS_ywc to "X".
						if(jsob.getInt("code") == 1){
							JSONArray array = jsob.getJSONArray("result");
							for (int i = 0; i < array.length(); i++) {
								if (array.getJSONObject(i).getString("name").equals("未支付")) {
									OrderS_wfk = array.getJSONObject(i).getString("code");
								}
								if (array.getJSONObject(i).getString("name").equals("待接单")) {
									OrderS_djd = array.getJSONObject(i).getString("code");
								}
								if (array.getJSONObject(i).getString("name").equals("正在派送")) {
									OrderS_dsh = array.getJSONObject(i).getString("code");
								}
								if (array.getJSONObject(i).getString("name").equals("已完成")) {
									OrderS_ywc = array.getJSONObject(i).getString("code");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFinished() {
					
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					
				}
				
				@Override
				public void onCancelled(CancelledException cex) {
					
				}
			});
		}
	    /**
	     * 分享图片不存在时从assets复制到SD卡，然后通知分享
	     */
	    public void shareApp2Where(){
	    	// The file copy runs off the main thread. Completion is signalled through handler so
	    	// that shareApp, which shows UI, runs on the handler's thread.
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						// The asset is copied only when the file is absent; an existing file is
						// reused whatever its content.
						File f = new File(Environment.getExternalStorageDirectory()+"/ic_msd.png");
					    if(!f.exists()){
					    	try (FileOutputStream fos = new FileOutputStream(f);
					    	     InputStream stream = getActivity().getAssets().open("ic_launcher.png")) {
					        byte[] buff = new byte[1024];
					        int len = 0;
					        // Copies in 1024-byte chunks until read returns -1.
					        while((len = stream.read(buff))!=-1){
					         fos.write(buff , 0, len);
					        }
					    	} catch (Exception e) {
					    		// A partial copy is removed, so the next share copies it again.
					    		f.delete();
					    		throw e;
					    	}
					    }
					    // Reached only if the file already existed or the copy finished. Any
					    // exception skips this line, so no share dialog appears.
					    handler.sendEmptyMessage(100);
					}catch(Exception e){}
					
				}
			}).start();
	    	

	    }
	    /**
	     * Bound to the thread that constructs the fragment, so messages sent from the copy thread
	     * are handled there. Only what == 100 triggers shareApp.
	     */
	    Handler handler = new Handler(){
	    	public void handleMessage(Message msg) {
	    		if(msg.what == 100){
	    			shareApp();			
	    		}
	    	};
	    };
	    
	   /**
		 * 分享应用
		 */
		private void shareApp() {
			
			ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
			ShareSDK.getPlatform(getActivity(), WechatMoments.NAME);
			 // Configures a one-key share that uses the same download link for title link, URL and
			 // site URL, attaches the image prepared by shareApp2Where, and shows the dialog over
			 // the host activity.
			 OnekeyShare oks = new OnekeyShare();
			 //关闭sso授权
			 oks.disableSSOWhenAuthorize(); 
				// 标题
			 oks.setTitle("分享");
				// 标题链接
			 oks.setTitleUrl("http://app.example/download");
				// 分享文本
				oks.setText("示例网络便利店！");
				// 图片的本地路径
				oks.setImagePath(Environment.getExternalStorageDirectory()+"/ic_msd.png");//确保SDcard下面存在此张图片
				// 链接
				oks.setUrl("http://app.example/download");
				// 网站地址
				oks.setSiteUrl("http://app.example/download");
				// 启动分享GUI
				
				oks.show(getActivity());
		}

}
