/*
 * Shows orders awaiting receipt, each row with the store name, amount in yuan, up to three goods
 * images and a confirm-receipt button. Tapping the button opens a confirmation dialog. "Yes" calls
 * confirmReceivceGoods, which reads the signed-in user from the local database and posts an
 * order-state change with status 40. On reply code 1 the order is removed from the adapter's list,
 * the list redraws, and a second dialog offers to open GoodCommentActivity for that order. Each
 * row's goods images come from the local database by order id.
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
import com.alnedex.gzgw.domain.OrderGoodsWRG;
import com.alnedex.gzgw.domain.OrderWRG;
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

public class WaitReceivceGoodsAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView, so these view fields refer to the last row built.
     */
    public TextView storeName;
    public TextView orderAmount;
    public ImageView deleteIcon;
    public ImageView img_unor_ima1;
    public ImageView img_unor_ima2;
    public ImageView img_unor_ima3;
    public ImageView img_unor_ima4;
    public Button btn_confirmReceiveGood;
    public Context mContext;
    /**
     * Kept from the constructor; rows query their goods from the database instead of reading this
     * list.
     */
    List<OrderGoodsWRG> mOrderGoodsWRGList = new ArrayList<>();
    List<OrderWRG> mOrderWRGList = new ArrayList<>();
    /**
     * Set on each confirm from the first stored User. A database error leaves the value from the
     * previous lookup in place.
     */
    User user = null;

    public WaitReceivceGoodsAdapter(Context context, List<OrderWRG> orderWRGList, List<OrderGoodsWRG> orderGoodsWRGList) {
        mContext = context;
        mOrderGoodsWRGList = orderGoodsWRGList;
        mOrderWRGList = orderWRGList;

    }

    @Override
    public int getCount() {
        // Row count is the size of the order list.
        return mOrderWRGList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderWRGList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Same row layout as the other order lists; a new row is inflated on each call and
        // convertView is not reused.
        PercentRelativeLayout view = (PercentRelativeLayout) View.inflate(mContext, R.layout.unpayorder_list_item, null);
        storeName = (TextView) view.findViewById(R.id.tv_unor_staoreName);
        deleteIcon = (ImageView) view.findViewById(R.id.img_unor_delete);

        img_unor_ima1 = (ImageView) view.findViewById(R.id.img_unor_ima1);
        img_unor_ima2 = (ImageView) view.findViewById(R.id.img_unro_ima2);
        img_unor_ima3 = (ImageView) view.findViewById(R.id.img_unor_ima3);
        img_unor_ima4 = (ImageView) view.findViewById(R.id.img_unor_ima4);

        orderAmount = (TextView) view.findViewById(R.id.tv_unor_amount);
        btn_confirmReceiveGood = (Button) view.findViewById(R.id.btn_confirmReceiveGood);

        // With no orders the row stays empty and only a toast is shown.
        if (mOrderWRGList.size() == 0) {
            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
        } else {
            // This screen shows the confirm button and hides the delete icon of the shared layout.
            btn_confirmReceiveGood.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
            storeName.setText(mOrderWRGList.get(position).getStore_name());

            // The stored amount gets "元" appended, so 59.00 shows as "59.00元".
            orderAmount.setText(mOrderWRGList.get(position).getGoods_amount()+"元");
            List<OrderGoodsWRG> orderGList = new ArrayList<>();
            try {
                // Goods rows whose or_order_Id equals this order's id. A database error prints the
                // trace and keeps the empty list, so no images are shown.
                orderGList = App.dbManager.selector(OrderGoodsWRG.class).where("or_order_Id", "=", mOrderWRGList.get(position).getOrder_id()).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Debug log of how many goods the query returned.
            Log.d("orderGListqqq", orderGList.size() + "");
            ImageView[] imgs = {img_unor_ima1, img_unor_ima2, img_unor_ima3};

            // Three or more goods fill all three slots and show the fourth marker image; fewer
            // goods fill that many slots and hide it.
            if (orderGList.size() >= 3) {
                for (int i = 0; i < 3; i++) {
                    imgs[i].setVisibility(View.VISIBLE);
                    x.image().bind(imgs[i], orderGList.get(i).getOg_goods_image_url());
                    img_unor_ima4.setVisibility(View.VISIBLE);
                }
            } else {

                for (int i = 0; i < orderGList.size(); i++) {
                    imgs[i].setVisibility(View.VISIBLE);
                    x.image().bind(imgs[i], orderGList.get(i).getOg_goods_image_url());
                    img_unor_ima4.setVisibility(View.GONE);
                }
            }

            // The listener captures the row position, and the order id is read only when "yes" is
            // pressed.
            btn_confirmReceiveGood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("是否确定收货？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The order now at this position is the one removed when the server
                            // replies, even if an earlier reply shifts the list in the meantime.
                            confirmReceivceGoods(mOrderWRGList.get(position).getOrder_id(), position);
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            });
        }
        return view;
    }

    /**
     * Sends the receipt confirmation for one order id, while position picks the OrderWRG object
     * that a success reply removes. Without a stored user it only shows a login toast and sends
     * nothing.
     */
    public void confirmReceivceGoods(final String OrderId, final int position) {
        final OrderWRG order = mOrderWRGList.get(position);
        try {
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (user == null) {
            Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            String methodName = "mk.orders.memberChangeOrderState.post";
            RequestParams entity = NetUtils.getRequestParams(methodName);
            entity.addBodyParameter("token", user.getToken());
            entity.addBodyParameter("order_id", OrderId);
            // Asks the server to move the order to status 40, authorised by the user's token.
            entity.addBodyParameter("order_status", "40");
            x.http().post(entity, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JSONObject jsob = null;
                    Log.d("ReceiveGoodsSuccess", result);
                    try {
                        jsob = new JSONObject(result);
                        // Only code 1 changes anything. Other codes, and replies that do not parse
                        // or lack a code, end silently.
                        if (jsob.getInt("code") == 1) {
                            mOrderWRGList.remove(order);
                            notifyDataSetChanged();
                            // The follow-up dialog is built on the adapter's context, so that
                            // context must be able to show dialogs.
                            new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("收获成功，是否现在就去评价？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(mContext, GoodCommentActivity.class);
                                    // The comment screen receives the order id under the extra key
                                    // "orderId".
                                    intent.putExtra("orderId", OrderId);
                                    mContext.startActivity(intent);
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Network errors and cancellation are ignored, so the order stays in the list with
                // no message.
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
}
