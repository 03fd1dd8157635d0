/*
 * Shows the signed-in user's orders for one order state in a list, and opens an order screen when
 * a row is tapped. onCreateView loads the stored User, starts getOrderList and wires the click
 * listener. The success callback parses the JSON into two shared lists: one entry per order, and
 * one per goods line. It hands both lists to a new adapter and rewrites the local OrderGoodsWRG
 * table with the goods lines. The click handler reads the order id by row position from the same
 * order list the adapter was built with.
 */
package com.alnedex.gzgw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.activity.OrderOrderActivity;
import com.alnedex.gzgw.apapter.WaitReceivceGoodsAdapter;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.OrderGoodsWRG;
import com.alnedex.gzgw.domain.OrderWRG;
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

public class WaitRceviceGoodsFragment extends Fragment{

	public ListView lv_wReGoods;

	/**
	 * One entry per goods line across all orders, each tagged with its order's id, add time and
	 * receiver details.
	 */
	List<OrderGoodsWRG> orderGoodsWRGList = new ArrayList<>();
	/**
	 * One entry per order, in response order; the click handler uses the row position as an index
	 * into this list.
	 */
	List<OrderWRG> orderWRGList = new ArrayList<>();
	public WaitReceivceGoodsAdapter adapter;
	User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stand, container, false);
		try {
			// Stays null if no User is stored or the lookup throws; getOrderList then shows a
			// login prompt instead of sending a request.
			user = App.dbManager.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		getOrderList("30");

		lv_wReGoods = (ListView)view.findViewById(R.id.lv_wReGoods);
		lv_wReGoods.setOnItemClickListener(new LVOnClickListener());
		return view;
	}

	public void getOrderList(String orderState) {
		if (user == null) {
			Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams requestParams = NetUtils.getRequestParams("mk.orders.memberOrderList.get");
		requestParams.addBodyParameter("token",user.getToken());
		requestParams.addBodyParameter("order_state",orderState);
		// Page 1 with a page size of 1000 fetches up to 1000 orders in a single request; no
		// further pages are requested.
		requestParams.addBodyParameter("pagesize","1000");
		requestParams.addBodyParameter("curpage","1");
		x.http().get(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// The response can arrive after the fragment is detached; with no activity there
				// is nothing to show, so the result is dropped.
				if (getActivity() == null) {
					return;
				}
				Log.d("getWRGsUCCESS",result);
				// Cleared before parsing, so a repeated call replaces the previous rows rather
				// than appending to them.
				orderGoodsWRGList.clear();
				orderWRGList.clear();
				try {
					JSONObject jsob = new JSONObject(result);
					int code = jsob.getInt("code");
					if (code == 1){
						JSONArray array = jsob.getJSONObject("result").getJSONArray("items");
						// An empty items array only shows a no-data toast; no adapter is built and
						// the cached table is left as it was.
						if (array.length() == 0){
							Toast.makeText(WaitRceviceGoodsFragment.this.getActivity(),"暂无数据",Toast.LENGTH_SHORT).show();
						}else {
							for (int i = 0; i < array.length(); i++) {
								OrderWRG orderWRG = new OrderWRG();
								JSONArray arrayOrderGood = array.getJSONObject(i).getJSONArray("order_goods");
								JSONObject receiverInfo = array.getJSONObject(i).getJSONObject("reciver_info");
								orderWRG.setOrder_id(array.getJSONObject(i).getString("order_id"));
								orderWRG.setStore_name(array.getJSONObject(i).getString("store_name"));
								orderWRG.setGoods_amount(array.getJSONObject(i).getString("order_amount"));
								orderWRGList.add(orderWRG);
								for (int j =0 ; j < arrayOrderGood.length(); j++){
									OrderGoodsWRG orderGoodsWRG = new OrderGoodsWRG();
									// Every goods line of one order gets the same numeric id
									// parsed from order_id; a non-numeric order_id makes
									// Integer.valueOf throw NumberFormatException, which the
									// JSONException handler does not catch.
									orderGoodsWRG.setId(Integer.valueOf(array.getJSONObject(i).getString("order_id")));
									orderGoodsWRG.setOr_order_Id(array.getJSONObject(i).getString("order_id"));
									orderGoodsWRG.setOg_goods_name(arrayOrderGood.getJSONObject(j).getString("goods_name"));
									orderGoodsWRG.setOg_goods_price(arrayOrderGood.getJSONObject(j).getString("goods_price"));
									orderGoodsWRG.setOg_goods_num(arrayOrderGood.getJSONObject(j).getString("goods_num"));
									orderGoodsWRG.setOg_goods_image_url(arrayOrderGood.getJSONObject(j).getString("goods_image_url"));
									orderGoodsWRG.setOr_order_goodsId(arrayOrderGood.getJSONObject(j).getString("goods_id"));
									// Order-level time and receiver fields are copied onto each
									// goods line, so an order with three goods yields three rows
									// carrying the same address.
									orderGoodsWRG.setGoods_addTime(array.getJSONObject(i).getString("add_time"));
									orderGoodsWRG.setGoods_reName(receiverInfo.getString("reciver_name"));
									orderGoodsWRG.setGoods_reMob(receiverInfo.getString("mob_phone"));
									orderGoodsWRG.setGoods_reAddress(receiverInfo.getString("address"));
									orderGoodsWRGList.add(orderGoodsWRG);
								}
							}

							adapter = new WaitReceivceGoodsAdapter(WaitRceviceGoodsFragment.this.getActivity(),orderWRGList,orderGoodsWRGList);
							lv_wReGoods.setAdapter(adapter);

							// Both branches leave the table holding only this response's goods
							// lines. For example, two orders with two and three goods leave five
							// rows. The delete runs only when at least one row already exists.
							try {
								OrderGoodsWRG org = App.dbManager.findFirst(OrderGoodsWRG.class);
								if (org == null){
									App.dbManager.save(orderGoodsWRGList);
								}else {
									App.dbManager.delete(OrderGoodsWRG.class);
									App.dbManager.save(orderGoodsWRGList);
								}

							} catch (DbException e) {
								e.printStackTrace();
							}
						}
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
	 * Opens OrderOrderActivity for the tapped row, passing the order id under pay_snCo together
	 * with the fixed flag waitRG.
	 */
	class LVOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(WaitRceviceGoodsFragment.this.getActivity(), OrderOrderActivity.class);
			intent.putExtra("flag", "waitRG");
			intent.putExtra("pay_snCo",orderWRGList.get(position).getOrder_id());
			startActivity(intent);
		}
	}
}
