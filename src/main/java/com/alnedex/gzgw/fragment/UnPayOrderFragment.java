/*
 * Shows the signed-in user's unpaid orders and lets the user delete them. getWZFOrder fetches the
 * order list for order_state "10", builds one Order per item and one OrderGoods per goods line,
 * groups the goods by pay_sn in map, binds a new UnPayOrderAdapter, and replaces the local
 * OrderGoods table with the fresh rows. The delete path reads that cached table: onClick confirms,
 * collects the order ids stored under the tapped pay_sn, and cancelOrder posts the state change
 * before dropping that pay_sn from the table and from map. Both onCreateView and onResume load the
 * list, so on first display two requests go out, and the later response rebuilds the lists.
 */
package com.alnedex.gzgw.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.activity.OrderOrderActivity;
import com.alnedex.gzgw.apapter.UnPayOrderAdapter;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.Order;
import com.alnedex.gzgw.domain.OrderGoods;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UnPayOrderFragment extends Fragment implements View.OnClickListener {
    /**
     * Loaded from the local database; its token goes with every request, and null means nobody is
     * logged in.
     */
    User user = null;
    /**
     * Holds one Order per item in the last successful response; it is cleared and refilled in
     * place, and the adapter is given this same list.
     */
    List<Order> orderList = new ArrayList<>();
    /**
     * Holds one entry per goods line across all orders, each carrying its order id, pay_sn,
     * receiver details and add time.
     */
    List<OrderGoods> orderGoodsList = new ArrayList<>();
    /**
     * Scratch list for the delete dialog, filled from the cached OrderGoods table by pay_sn.
     */
    List<OrderGoods> degoodsList = new ArrayList<>();
    public ListView lv_weizhifu;
    public UnPayOrderAdapter adapter;
    /**
     * Maps pay_sn to its goods; orders that share a pay_sn land in one list. The adapter receives
     * this same map, so cancelOrder's map.remove shows after notifyDataSetChanged.
     */
    Map<String, List<OrderGoods>> map = new HashMap<>();

    /**
     * Takes no arguments, because all data is fetched after the view is created.
     */
    public static UnPayOrderFragment newInstance() {
        UnPayOrderFragment fragment = new UnPayOrderFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reading, container, false);
        try {
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The request is sent before the ListView is bound. That works only because onSuccess runs
        // later, on the callback. If user is null (no row found or a DbException), getWZFOrder
        // only asks the user to log in.
        getWZFOrder("10");
        lv_weizhifu = (ListView) view.findViewById(R.id.lv_weizhifu);
        lv_weizhifu.setOnItemClickListener(new LVOnClickListener());
        return view;
    }

    @Override
    public void onClick(final View v) {//删除订单
        switch (v.getId()) {
            case R.id.img_unor_delete:
                new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("您确定删除此订单吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        degoodsList.clear();
                        try {
                            // Reads the local cache, not the server, so it finds rows only after a
                            // successful getWZFOrder has saved them.
                            degoodsList = App.dbManager.selector(OrderGoods.class).where("pay_sn", "=", v.getTag(R.id.img_unor_delete)).findAll();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // findAll gives null when the table does not exist yet.
                        if (degoodsList == null || degoodsList.isEmpty()) {
                            degoodsList = new ArrayList<>();
                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Joins the order ids of the cached rows. Example: order 101 with two
                        // goods and order 102 with one give "101,101,102,", sent as "101,101,102".
                        String s = "";
                        for (int i = 0; i < degoodsList.size(); i++) {
                            s += degoodsList.get(i).getOr_order_Id() + ",";
                        }
                        // The substring drops the trailing comma. The check above makes sure the
                        // cache had goods for this pay_sn, so s is never empty here.
                        Log.d("teybhiada", s.substring(0, s.length() - 1));
                        cancelOrder(s.substring(0, s.length() - 1), v.getTag(R.id.img_unor_delete) + "");
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns before any network call when user is null; otherwise the response is handled later
     * on the callback.
     */
    public void getWZFOrder(String order_wzf) {//取未支付
        if (user == null) {
            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams requestParams = NetUtils.getRequestParams("mk.orders.memberOrderList.get");
        requestParams.addBodyParameter("token", user.getToken());
        requestParams.addBodyParameter("order_state", order_wzf);
        // Requests a single page of up to 1000 orders, so later pages are never fetched.
        requestParams.addBodyParameter("pagesize", "1000");
        requestParams.addBodyParameter("curpage", "1");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // getActivity is null once the fragment is detached; returning here keeps the
                // toasts and adapter away from a null context.
                if (getActivity() == null) {
                    return;
                }
                Log.d("getWZFrr", result);
                // Clearing first stops repeated loads from appending duplicates. When code is not
                // 1 or items is empty, the lists stay cleared and the adapter is not rebuilt.
                orderList.clear();
                orderGoodsList.clear();
                map.clear();
                try {
                    JSONObject jsob = new JSONObject(result);
                    // Any other code, or a missing key that throws JSONException, ends parsing;
                    // orders added before the throw remain in the lists.
                    if (jsob.getInt("code") == 1) {
                        JSONArray array = jsob.getJSONObject("result").getJSONArray("items");
                        if (array.length() == 0) {
                            Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                        } else {
                            for (int i = 0; i < array.length(); i++) {
                                Order orderinfo = new Order();
                                JSONArray arrayOrderGood = array.getJSONObject(i).getJSONArray("order_goods");
                                JSONObject receiverInfo = array.getJSONObject(i).getJSONObject("reciver_info");
                                orderinfo.setOrder_id(array.getJSONObject(i).getString("order_id"));
                                orderinfo.setStore_name(array.getJSONObject(i).getString("store_name"));
                                orderinfo.setGoods_amount(array.getJSONObject(i).getString("order_amount"));
                                orderinfo.setGoods_pay_sn(array.getJSONObject(i).getString("pay_sn"));
                                orderList.add(orderinfo);
                                for (int j = 0; j < arrayOrderGood.length(); j++) {
                                    OrderGoods orderGood = new OrderGoods();
                                    // order_id must parse as an int; every goods line of one order
                                    // gets the same id.
                                    orderGood.setId(Integer.valueOf(array.getJSONObject(i).getString("order_id")));
                                    orderGood.setOr_order_Id(array.getJSONObject(i).getString("order_id"));
                                    orderGood.setOg_goods_name(arrayOrderGood.getJSONObject(j).getString("goods_name"));
                                    orderGood.setOg_goods_price(arrayOrderGood.getJSONObject(j).getString("goods_price"));
                                    orderGood.setOg_goods_num(arrayOrderGood.getJSONObject(j).getString("goods_num"));
                                    orderGood.setOg_goods_image_url(arrayOrderGood.getJSONObject(j).getString("goods_image_url"));
                                    orderGood.setPay_sn(array.getJSONObject(i).getString("pay_sn"));
                                    orderGood.setGoods_reAddress(receiverInfo.getString("address"));
                                    orderGood.setGoods_reName(receiverInfo.getString("reciver_name"));
                                    orderGood.setGoods_reMob(receiverInfo.getString("mob_phone"));
                                    orderGood.setGoods_addTime(array.getJSONObject(i).getString("add_time"));
                                    orderGoodsList.add(orderGood);
                                }

                            }
                            // Groups goods by pay_sn. Example: orders A and B both paid under P,
                            // with one and two goods, give map {P: [a1, b1, b2]}.
                            for (int i = 0; i < orderGoodsList.size(); i++) {
                                if (map.containsKey(orderGoodsList.get(i).getPay_sn())) {
                                    map.get(orderGoodsList.get(i).getPay_sn()).add(orderGoodsList.get(i));
                                } else {
                                    List<OrderGoods> ogs = new ArrayList<OrderGoods>();
                                    ogs.add(orderGoodsList.get(i));
                                    map.put(orderGoodsList.get(i).getPay_sn(), ogs);
                                }
                            }
                            Log.d("yyyyyyyy", map.size() + "");
                            // A new adapter is built on each success rather than notifying the old
                            // one.
                            lv_weizhifu.setAdapter(null);
                            adapter = null;
                            adapter = new UnPayOrderAdapter(getActivity(), orderList, orderGoodsList, map, UnPayOrderFragment.this);
                            lv_weizhifu.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            try {
                                // findFirst only tests whether the table has any row. Either
                                // branch leaves the table holding exactly this response's goods,
                                // which is what onClick reads later.
                                OrderGoods orderGoodsdb = App.dbManager.findFirst(OrderGoods.class);
                                if (orderGoodsdb == null) {
                                    App.dbManager.save(orderGoodsList);
                                } else {
                                    App.dbManager.delete(OrderGoods.class);
                                    App.dbManager.save(orderGoodsList);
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
     * Re-reads the user because a login or logout may have happened since the view was created.
     * OrderIds is the comma-joined list built in onClick.
     */
    public void cancelOrder(String OrderIds, final String paySn) {
        try {
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (user == null) {
            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams requestParams = NetUtils.getRequestParams("mk.orders.memberChangeOrderState.post");
            requestParams.addBodyParameter("token", user.getToken());
            requestParams.addBodyParameter("order_id", OrderIds);
            // Asks the server to set order_status to "0" for every listed id in one call; the
            // request goes out with x.http().get.
            requestParams.addBodyParameter("order_status", "0");
            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (getActivity() == null) {
                        return;
                    }
                    Log.d("deleteOrderSuccess", result);
                    try {
                        JSONObject jsob = new JSONObject(result);
                        // Only code 1 changes local state; other codes, network errors and
                        // cancellation leave the list and cache as they were.
                        if (jsob.getInt("code") == 1) {
                            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                            try {
                                // Removing the cached rows makes a second delete of the same
                                // pay_sn find nothing and show the failure toast.
                                App.dbManager.delete(OrderGoods.class, WhereBuilder.b("pay_sn", "=", paySn));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // Only the pay_sn group is removed; orderList and orderGoodsList keep
                            // their entries until the next load.
                            map.remove(paySn);
                            adapter.notifyDataSetChanged();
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
    }

    @Override
    public void onResume() {
        // Reloads each time the fragment resumes, for example after returning from
        // OrderOrderActivity; the request is sent before super.onResume.
        getWZFOrder("10");
        super.onResume();
    }

    /**
     * Gets the row's pay_sn from the displayed store-name text rather than from the adapter's
     * data.
     */
    class LVOnClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), OrderOrderActivity.class);
            TextView tv_unor_staoreName = (TextView) view.findViewById(R.id.tv_unor_staoreName);
            Log.d("pdasdasdas", tv_unor_staoreName.getText().toString());
            String str = tv_unor_staoreName.getText().toString();
            // Expects the store-name text to read "label:pay_sn". Text without a colon makes
            // parts[1] throw.
            String[] parts = str.split(":");
            Log.d("wwwwwd", parts[0]);
            Log.d("wwwwwd2", parts[1]);
            // Passes "unPay" as flag, with the parsed pay_sn, to OrderOrderActivity.
            intent.putExtra("flag", "unPay");
            intent.putExtra("pay_sn", parts[1]);
            startActivity(intent);
        }
    }

}
