/*
 * Shows the signed-in user's orders in state "20" and opens an order's detail screen when a row is
 * tapped. getWCOList fetches the list once, when the view is created, builds one OrderWC per order
 * and one OrderGoodsWC per goods line, binds a new WaitCOAdapter, and replaces the local
 * OrderGoodsWC table with the fresh rows. Unlike the unpaid list, goods are not grouped by pay_sn,
 * and nothing reloads the list on resume.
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
import com.alnedex.gzgw.apapter.WaitCOAdapter;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.OrderGoodsWC;
import com.alnedex.gzgw.domain.OrderWC;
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

public class WaitCOFragment extends Fragment {

    public ListView lv_waitco;
    public WaitCOAdapter adapter;
    /**
     * Public, and the adapter is given the same list; it is cleared and refilled on every
     * successful response, and row clicks index into it by position.
     */
    public List<OrderWC> orderWCList = new ArrayList<>();
    /**
     * Holds one entry per goods line across all orders, carrying the order id, add time and
     * receiver details.
     */
    public List<OrderGoodsWC> orderGoodsWCList = new ArrayList<>();
    /**
     * Loaded once in onCreateView; its token authenticates the request.
     */
    User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_focused, container, false);
        try {
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Needs user set by the lookup above. A missing row makes getWCOList ask the user to log in.
        // The ListView is bound later, because the response arrives asynchronously.
        getWCOList("20");
        lv_waitco = (ListView) view.findViewById(R.id.lv_waitco);
        lv_waitco.setOnItemClickListener(new LVOnClickListener());
        return view;

    }

    /**
     * Returns before any network call when user is null. It fetches a single page of up to 1000
     * orders.
     */
    public void getWCOList(String orderState) { //取待确认数据
        if (user == null) {
            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams requestParams = NetUtils.getRequestParams("mk.orders.memberOrderList.get");
        requestParams.addBodyParameter("token", user.getToken());
        requestParams.addBodyParameter("order_state", orderState);
        requestParams.addBodyParameter("pagesize", "1000");
        requestParams.addBodyParameter("curpage", "1");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Skips handling once the fragment is detached, since the toasts and the adapter
                // need the activity.
                if (getActivity() == null) {
                    return;
                }
                Log.d("getWCOsUCCESS", result);
                // Clearing first stops a reload from appending duplicates; when code is not 1 or
                // items is empty, the lists stay cleared and no new adapter is set.
                orderWCList.clear();
                orderGoodsWCList.clear();
                try {
                    JSONObject jsob = new JSONObject(result);
                    // A missing key throws JSONException and ends parsing; orders added before the
                    // throw remain in the lists.
                    if (jsob.getInt("code") == 1) {
                        JSONArray array = jsob.getJSONObject("result").getJSONArray("items");
                        if (array.length() == 0) {
                            Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                        } else {
                            for (int i = 0; i < array.length(); i++) {
                                OrderWC orderWC = new OrderWC();
                                JSONArray arrayOrderGood = array.getJSONObject(i).getJSONArray("order_goods");
                                JSONObject receiverInfo = array.getJSONObject(i).getJSONObject("reciver_info");
                                orderWC.setOrder_id(array.getJSONObject(i).getString("order_id"));
                                orderWC.setStore_name(array.getJSONObject(i).getString("store_name"));
                                orderWC.setGoods_amount(array.getJSONObject(i).getString("order_amount"));
                                orderWCList.add(orderWC);

                                for (int j = 0; j < arrayOrderGood.length(); j++) {
                                    OrderGoodsWC orderGoodsWC = new OrderGoodsWC();
                                    // order_id must parse as an int; every goods line of one order
                                    // shares the same id.
                                    orderGoodsWC.setId(Integer.valueOf(array.getJSONObject(i).getString("order_id")));
                                    orderGoodsWC.setOr_order_Id(array.getJSONObject(i).getString("order_id"));
                                    orderGoodsWC.setOg_goods_name(arrayOrderGood.getJSONObject(j).getString("goods_name"));
                                    orderGoodsWC.setOg_goods_price(arrayOrderGood.getJSONObject(j).getString("goods_price"));
                                    orderGoodsWC.setOg_goods_num(arrayOrderGood.getJSONObject(j).getString("goods_num"));
                                    orderGoodsWC.setOg_goods_image_url(arrayOrderGood.getJSONObject(j).getString("goods_image_url"));
                                    orderGoodsWC.setGoods_addTime(array.getJSONObject(i).getString("add_time"));
                                    orderGoodsWC.setGoods_reName(receiverInfo.getString("reciver_name"));
                                    orderGoodsWC.setGoods_reMob(receiverInfo.getString("mob_phone"));
                                    orderGoodsWC.setGoods_reAddress(receiverInfo.getString("address"));
                                    orderGoodsWCList.add(orderGoodsWC);
                                }

                            }

                            // A new adapter replaces any previous one on each success, built over
                            // the same two lists.
                            adapter = new WaitCOAdapter(getActivity(), orderWCList, orderGoodsWCList);
                            lv_waitco.setAdapter(adapter);

                            // The new object is overwritten by findFirst, which only tests whether
                            // the table has rows. Either branch leaves the table holding exactly
                            // this response's goods.
                            OrderGoodsWC orderGoodsWC = new OrderGoodsWC();
                            try {
                                orderGoodsWC = App.dbManager.findFirst(OrderGoodsWC.class);
                                if (orderGoodsWC == null) {
                                    App.dbManager.save(orderGoodsWCList);
                                } else {
                                    App.dbManager.delete(OrderGoodsWC.class);
                                    App.dbManager.save(orderGoodsWCList);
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
     * Opens OrderOrderActivity for the tapped order, with "waitCO" as the flag.
     */
    class LVOnClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), OrderOrderActivity.class);
            intent.putExtra("flag", "waitCO");
            // Indexes the order list by the row position, as the adapter shows one row per order.
            // The order id is sent under the key pay_snCo.
            intent.putExtra("pay_snCo", orderWCList.get(position).getOrder_id());
            startActivity(intent);
        }
    }
}
