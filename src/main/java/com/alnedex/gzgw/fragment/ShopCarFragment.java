/*
 * Shows the shopping cart. It loads the first stored User, requests that user's cart with the
 * user's token, parses each item into a GoodsInShopCar, and hands the list to a new ShopCarAdpater
 * bound to the ListView, together with the total view and the checkout button. The cart is fetched
 * when the view is created and again on every onResume. The checkout button judges emptiness only
 * by the text the total view currently shows.
 */
package com.alnedex.gzgw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.activity.ConfirmOrderActivity;
import com.alnedex.gzgw.apapter.ShopCarAdpater;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.GoodsInShopCar;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShopCarFragment extends Fragment {

	//goods容器
	List<GoodsInShopCar> goodsISCList = new ArrayList<>();
	//声明控件
	public ListView lv_shopCar;
	public TextView tv_hejiMoney;
	public Button btn_jiesuanRN;
	
	//购物车适配器
	public ShopCarAdpater adapter;
		User user = null;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View view = inflater.inflate(R.layout.shopcar_fragement, container, false);
		//初始化控件
		lv_shopCar = (ListView)view.findViewById(R.id.lv_shopCar);
		tv_hejiMoney = (TextView)view.findViewById(R.id.tv_hejiMoney);
		btn_jiesuanRN = (Button)view.findViewById(R.id.btn_jiesuanRN);
		//结算点击事件
		btn_jiesuanRN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Compares the displayed text with the literal "0.0". Any other text counts as a
				// non-empty cart, including whatever the layout shows before a total is written.
				if (tv_hejiMoney.getText().toString().equals("0.0")) {
					Toast.makeText(getActivity(), "您的购物车还是空的，快去添加喜欢的商品吧！", Toast.LENGTH_SHORT).show();
				}else{
					Intent i = new Intent(getActivity(),ConfirmOrderActivity.class);
					
					startActivity(i);
				}
			}
		});
		try {
			// Stays null when no User row exists; getShopCarList then only toasts.
			user = App.dbManager.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	
		getShopCarList();
	
		return view;
	}

	@Override
	public void onResume() {
		
		super.onResume();
		// onCreateView already fetched the cart, so the first display sends two cart requests.
		getShopCarList();
	
	
	}
	
	
	//获取购物车商品
	public void getShopCarList()
	{
		if (user == null) {
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		final RequestParams requestParams = NetUtils.getRequestParams("mk.carts.cartList.get");
		requestParams.addBodyParameter("token", user.getToken());
		
		x.http().get(requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
				
			}
			
			@Override
			public void onFinished() {
				
				
			}
			
			@Override
			public void onSuccess(String result) {
				// A reply that arrives after the fragment is detached is dropped, because the
				// adapter and toasts need a non-null activity.
				if (getActivity() == null) {
					return;
				}
				Log.d("getShopCarList", result);
				// Cleared first, so each reply replaces the items instead of appending to them.
				goodsISCList.clear();
				
				JSONObject jsob;
				try {
					
					
					jsob = new JSONObject(result);
					if(jsob.getInt("code") == 1){
						
						JSONObject	jsob2 = jsob.getJSONObject("result");
						JSONArray array = jsob2.getJSONArray("items");
						// Each item must carry all eleven keys. A single missing key throws a
						// JSONException, which abandons the loop before any adapter is set and
						// shows the empty-cart toast.
						for (int i = 0; i < array.length(); i++) {
							GoodsInShopCar good = new GoodsInShopCar();
							good.setCart_id(array.getJSONObject(i).getString("cart_id"));
							good.setGoods_id(array.getJSONObject(i).getString("goods_id"));
							good.setGoods_name(array.getJSONObject(i).getString("goods_name"));
							good.setGoods_image_url(array.getJSONObject(i).getString("goods_image_url"));
							good.setGoods_price(array.getJSONObject(i).getString("goods_price"));
							good.setGoods_num(array.getJSONObject(i).getString("goods_num"));
							good.setGoods_sum(array.getJSONObject(i).getString("goods_sum"));
							good.setStore_name(array.getJSONObject(i).getString("store_name"));
							good.setStore_id(array.getJSONObject(i).getString("store_id"));
							good.setBuyer_id(array.getJSONObject(i).getString("buyer_id"));
							good.setBl_id(array.getJSONObject(i).getString("bl_id"));
							goodsISCList.add(good);
						}
						// A new adapter is built on every successful reply. It receives the total
						// view and the checkout button as well as the list.
						adapter = new ShopCarAdpater(getActivity(), goodsISCList,tv_hejiMoney,btn_jiesuanRN);
						lv_shopCar.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Any JSONException, for example when result has no items array, is reported
					// to the user as an empty cart.
					Toast.makeText(getActivity(), "购物车还没有商品，快去添加吧！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
