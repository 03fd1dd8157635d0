/*
 * Shows the stored member's orders in state "40" as a list and keeps a local copy of their goods
 * lines. When the view is created it loads the first stored User, and getOrderList then requests
 * up to 1000 orders from the server. A successful response becomes one OrderCPO per order and one
 * OrderGoodsCPO per goods line. Both lists are handed to a CptOrderdapter on lv_waitco, and the
 * OrderGoodsCPO table is rewritten to match. Tapping a row opens OrderOrderActivity for that
 * order, using the same orderCPOList the request callback filled.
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
import com.alnedex.gzgw.apapter.CptOrderdapter;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.OrderCPO;
import com.alnedex.gzgw.domain.OrderGoodsCPO;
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

public class ComplementOrderFragment extends Fragment {
   /**
    * Rebuilt only when a response has at least one order, so it stays null until then.
    */
   public CptOrderdapter adapter;
    /**
     * Holds one entry per goods line across all orders, each carrying its order's id, time, states
     * and receiver details.
     */
    public List<OrderGoodsCPO> orderGoodsCPOList=new ArrayList<>();
    /**
     * Holds one entry per order, in response order, and list row positions index into it.
     */
    public List<OrderCPO> orderCPOList=new ArrayList<>();
    public ListView lv_waitco;
    /**
     * This is the first User row in the local database. It stays null when none is stored or the
     * lookup fails, and getOrderList then shows only a toast.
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

        // "40" is the only order state this fragment ever requests.
        getOrderList("40");
        lv_waitco= (ListView) view.findViewById(R.id.lv_waitco);
        lv_waitco.setOnItemClickListener(new LVOnClickListener());
        return view;
    }

    /**
     * Sends an asynchronous GET, and all parsing, list and database work happens in onSuccess.
     * Without a stored user nothing is sent. The error, cancel and finish callbacks are empty, so
     * a failed request leaves the current list as it is.
     */
    public void getOrderList(String orderState){
        if (user == null) {
            Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams requestParams=NetUtils.getRequestParams("mk.orders.memberOrderList.get");
        requestParams.addBodyParameter("token",user.getToken());
        requestParams.addBodyParameter("order_state", orderState);
        // Fetches a single page of up to 1000 orders, and no later page is ever requested.
        requestParams.addBodyParameter("pagesize","1000");
        requestParams.addBodyParameter("curpage","1");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // With no Activity the fragment is detached, so the toast, adapter and database
                // work below is skipped.
                if (getActivity() == null) {
                    return;
                }
                Log.d("getCompleteUCCESS",result);
                // Both lists are emptied before parsing, so a repeat call does not append to the
                // previous result.
                orderGoodsCPOList.clear();
                orderCPOList.clear();
                JSONObject jsob;
                try {
                    jsob = new JSONObject(result);
                    // Any code other than 1 leaves both lists empty and the adapter untouched.
                    if (jsob.getInt("code")==1){
                        JSONArray array=jsob.getJSONObject("result").getJSONArray("items");
                        // An empty items array shows a toast only, and the adapter and database
                        // keep their previous contents.
                        if (array.length()==0){
                            Toast.makeText(getActivity(),"暂无数据",Toast.LENGTH_SHORT).show();
                        }else {
                            for (int i = 0; i < array.length(); i++) {
                                OrderCPO orderCPO=new OrderCPO();
                                // Each order must have order_goods and reciver_info. A missing key
                                // throws JSONException, which stops parsing with the lists partly
                                // filled and no adapter set.
                                JSONArray arrayOrderGood=array.getJSONObject(i).getJSONArray("order_goods");
                                JSONObject receiverInfo=array.getJSONObject(i).getJSONObject("reciver_info");

                                orderCPO.setOrder_id(array.getJSONObject(i).getString("order_id"));
                                orderCPO.setStore_name(array.getJSONObject(i).getString("store_name"));
                                orderCPO.setGoods_amount(array.getJSONObject(i).getString("order_amount"));
                                orderCPOList.add(orderCPO);

                                for (int j = 0; j <arrayOrderGood.length() ; j++) {
                                    OrderGoodsCPO orderGoodsCPO = new OrderGoodsCPO();
                                    // Every goods line takes its order's id as its integer id. For
                                    // example, order 57 with three goods gives three rows whose id
                                    // is 57.
                                    orderGoodsCPO.setId(Integer.valueOf(array.getJSONObject(i).getString("order_id")));
                                    orderGoodsCPO.setOr_order_Id(array.getJSONObject(i).getString("order_id"));
                                    orderGoodsCPO.setOg_goods_name(arrayOrderGood.getJSONObject(j).getString("goods_name"));
                                    orderGoodsCPO.setOg_goods_price(arrayOrderGood.getJSONObject(j).getString("goods_price"));
                                    orderGoodsCPO.setOg_goods_num(arrayOrderGood.getJSONObject(j).getString("goods_num"));
                                    orderGoodsCPO.setOg_goods_image_url(arrayOrderGood.getJSONObject(j).getString("goods_image_url"));
                                    orderGoodsCPO.setOr_order_goodsId(arrayOrderGood.getJSONObject(j).getString("goods_id"));
                                    orderGoodsCPO.setGoods_addTime(array.getJSONObject(i).getString("add_time"));
                                    orderGoodsCPO.setEvaluation_state(array.getJSONObject(i).getString("evaluation_state"));
                                    orderGoodsCPO.setOrder_state(array.getJSONObject(i).getString("order_state"));

                                    // Receiver details are copied from the order onto each of its
                                    // goods lines.
                                    orderGoodsCPO.setGoods_reName(receiverInfo.getString("reciver_name"));
                                    orderGoodsCPO.setGoods_reMob(receiverInfo.getString("mob_phone"));
                                    orderGoodsCPO.setGoods_reAddress(receiverInfo.getString("address"));
                                    orderGoodsCPOList.add(orderGoodsCPO);
                                }
                            }
                            // A new adapter is built from both lists on each response instead of
                            // notifying the previous one.
                            adapter=new CptOrderdapter(getActivity(),orderCPOList,orderGoodsCPOList);
                            lv_waitco.setAdapter(adapter);

                            OrderGoodsCPO org=new OrderGoodsCPO();
                            try {
                                 // The table ends up holding only this response's goods in either
                                 // branch, because any existing rows are deleted before the save.
                                 org = App.dbManager.findFirst(OrderGoodsCPO.class);
                                if (org==null){
                                    App.dbManager.save(orderGoodsCPOList);
                                }else {
                                    App.dbManager.delete(OrderGoodsCPO.class);
                                    App.dbManager.save(orderGoodsCPOList);
                                }
                            } catch (DbException e) {
                                // A database failure is only logged, and the list on screen has
                                // already been updated by then.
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * This listener is set on lv_waitco in onCreateView.
     */
    class LVOnClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is used as an index into orderCPOList (one row per order), and its order
            // id is passed under "pay_snCo" with the flag "compO".
            Intent intent=new Intent(getActivity(),OrderOrderActivity.class);
            intent.putExtra("flag","compO");
            intent.putExtra("pay_snCo",orderCPOList.get(position).getOrder_id());
            startActivity(intent);
        }
    }

}
