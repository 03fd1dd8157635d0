/*
 * Shows completed orders as rows. For each order it queries the local xUtils database for that
 * order's goods, shows up to three goods thumbnails plus an overflow image, and sets the comment
 * and status buttons from those goods. The delete icon opens a confirmation dialog, and its
 * positive button calls deleteOrder. deleteOrder posts the order id with the stored user's token
 * and, on a success code, removes that order from the list and refreshes it. Rows take their goods
 * from the database query rather than from the goods list given to the constructor.
 */
package com.alnedex.gzgw.apapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.activity.GoodCommentActivity;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.OrderCPO;
import com.alnedex.gzgw.domain.OrderGoodsCPO;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *已完成订单adapter
 */
public class CptOrderdapter extends BaseAdapter{
    public Context mContext;
    public List<OrderGoodsCPO> mOrderGoodsCPOList = new ArrayList<OrderGoodsCPO>();
    public List<OrderCPO> mOrderCPOList = new ArrayList<OrderCPO>();


    public CptOrderdapter(Context context ,List<OrderCPO> mOrderCPOlist,List<OrderGoodsCPO> orderGoodsCPO){
        mContext = context;
        mOrderCPOList = mOrderCPOlist;
        mOrderGoodsCPOList = orderGoodsCPO;
    }

    @Override
    public int getCount() {
        return mOrderCPOList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderCPOList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Every call inflates a fresh row, so the listeners below are always attached to new
        // views.
        convertView = (PercentRelativeLayout) View.inflate(mContext,R.layout.unpayorder_list_item, null);
        storeName = (TextView) convertView.findViewById(R.id.tv_unor_staoreName);
        deleteIcon = (ImageView) convertView.findViewById(R.id.img_unor_delete);
        img_unor_ima1 = (ImageView) convertView.findViewById(R.id.img_unor_ima1);
        img_unor_ima2 = (ImageView) convertView.findViewById(R.id.img_unro_ima2);
        img_unor_ima3 = (ImageView) convertView.findViewById(R.id.img_unor_ima3);
        img_unor_ima4 = (ImageView) convertView.findViewById(R.id.img_unor_ima4);

        orderAmount = (TextView) convertView.findViewById(R.id.tv_unor_amount);
        btn_confirmReceiveGood = (Button) convertView.findViewById(R.id.btn_confirmReceiveGood);
        btn_goComment = (Button) convertView.findViewById(R.id.btn_goComment);

        storeName.setText(mOrderCPOList.get(position).getStore_name());

        orderAmount.setText(mOrderCPOList.get(position).getGoods_amount());

        List<OrderGoodsCPO> orderGList = new ArrayList<OrderGoodsCPO>();
        try {
            // Selects the stored goods whose or_order_Id column equals this order's id.
            orderGList = App.dbManager.selector(OrderGoodsCPO.class).where("or_order_Id","=",mOrderCPOList.get(position).getOrder_id()).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // There are only three thumbnail slots; img_unor_ima4 is only toggled between visible and
        // gone and is never bound to an image.
        ImageView[] imgs = {img_unor_ima1,img_unor_ima2,img_unor_ima3};
        // With 5 goods the first three are bound and ima4 is shown, and with exactly 3 ima4 is
        // still shown because the test is >= 3. With 2 goods, slots 0 and 1 are bound and ima4 is
        // hidden. With 0 goods the loop never runs, so every slot keeps its layout visibility.
        if(orderGList.size()>= 3){
                for (int i = 0; i <3 ; i++) {
                    imgs[i].setVisibility(View.VISIBLE);
                    x.image().bind(imgs[i],orderGList.get(i).getOg_goods_image_url());
                    img_unor_ima4.setVisibility(View.VISIBLE);
                }

        }else{
            for (int i = 0; i <orderGList.size() ; i++) {
                imgs[i].setVisibility(View.VISIBLE);
                x.image().bind(imgs[i],orderGList.get(i).getOg_goods_image_url());
                img_unor_ima4.setVisibility(View.GONE);
            }
        }


        // Any good with evaluation_state "0" makes the comment button visible. The status button
        // ends with the text of the last good whose state is 40 or 21.
        for (int i = 0; i < orderGList.size(); i++) {
            //有未评价的商品则显示去评价按钮
            if(orderGList.get(i).getEvaluation_state().equals(""+0)){
                btn_goComment.setVisibility(View.VISIBLE);
                // These are final copies so the anonymous listener can read them. A later
                // unevaluated good replaces the listener, but the listener only reads the order
                // id, which all goods from this query share.
                final List<OrderGoodsCPO> finalOrderGList = orderGList;
                final int goodIndex = i;
                btn_goComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       //去评价界面
                        Intent intent = new Intent(mContext,GoodCommentActivity.class);
                        // Only the order id is passed to the comment screen.
                        intent.putExtra("orderId", finalOrderGList.get(goodIndex).getOr_order_Id());
                        mContext.startActivity(intent);
                    }
                });
            }
            //订单状态为40（订单完成）或21（已拒绝）时按钮可见
            if(orderGList.get(i).getOrder_state().equals("40")){
                btn_confirmReceiveGood.setVisibility(View.VISIBLE);
                btn_confirmReceiveGood.setText("已完成");
            }else if (orderGList.get(i).getOrder_state().equals("21")){
                btn_confirmReceiveGood.setVisibility(View.VISIBLE);
                btn_confirmReceiveGood.setText("已拒绝");
            }
        }

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除item
                new AlertDialog.Builder(mContext)
                        .setTitle("温馨提示")
                        .setMessage("您确定删除此订单吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               // position is captured when the row is built, and deleteOrder
                               // resolves it to an order only when the dialog is confirmed.
                               deleteOrder(mOrderCPOList.get(position).getOrder_id(), position);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
        return convertView;
    }


    public ImageView img_unor_ima1,img_unor_ima2,img_unor_ima3,img_unor_ima4,deleteIcon;
    public TextView storeName,orderAmount;
    public Button btn_confirmReceiveGood,btn_goComment;

    /**
     * Posts the order id for deletion. Only a response code of 1 removes the order at position (as
     * it was when the delete was confirmed) and refreshes the list. Other codes, parse failures
     * and network errors leave the list unchanged.
     */
    public void deleteOrder(String orderId, final int position){
        User user = null;
        final OrderCPO order = mOrderCPOList.get(position);
        try {
            // The token comes from the first User row in the local database.
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // NetUtils builds the request for the named API method, and the token and order_ids are
        // then added as body fields.
        RequestParams params = NetUtils.getRequestParams("mk.orders.orderDel.post");
        params.addBodyParameter("token",user.getToken());
        params.addBodyParameter("order_ids",orderId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("deleteOeder",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getInt("code") == 1){
                        Toast.makeText(mContext,"删除成功",Toast.LENGTH_SHORT).show();
                        // The order is removed itself, so an earlier delete that shifted the rows
                        // does not make this remove another one.
                        mOrderCPOList.remove(order);
                        notifyDataSetChanged();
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
