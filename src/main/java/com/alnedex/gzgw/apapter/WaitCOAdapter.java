/*
 * Shows a list of orders, each with its store name, goods amount and up to three goods images. It
 * reuses the unpaid-order row layout with the delete icon hidden. Each row's goods are queried
 * from the local xUtils database by order id rather than read from the goods list given to the
 * constructor. Rows have no click handling.
 */
package com.alnedex.gzgw.apapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.OrderGoodsWC;
import com.alnedex.gzgw.domain.OrderWC;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

public class WaitCOAdapter extends BaseAdapter {
    public Context mContext;
    public List<OrderWC> mOrderWCList = new ArrayList<>();
    /**
     * Stored from the constructor, but rows take their goods from the database query instead.
     */
    public List<OrderGoodsWC> mOrderGoodsWCList = new ArrayList<>();
    public TextView storeName;
    public TextView orderAmount;
    public ImageView deleteIcon;
    /**
     * Like the other view fields, reassigned per row, so each holds the last row's view.
     */
    public ImageView img_unor_ima1;
    public ImageView img_unor_ima2;
    public ImageView img_unor_ima3;
    public ImageView img_unor_ima4;

    public WaitCOAdapter(Context context, List<OrderWC> orderWCList, List<OrderGoodsWC> orderGoodsWCList) {
        mContext = context;
        mOrderGoodsWCList = orderGoodsWCList;
        mOrderWCList = orderWCList;
    }

    @Override
    public int getCount() {
        // Row count comes from the order list alone.
        return mOrderWCList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderWCList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the same row layout as UnPayOrderAdapter and inflates a new row on each call.
        PercentRelativeLayout view = (PercentRelativeLayout) View.inflate(mContext, R.layout.unpayorder_list_item, null);
        storeName = (TextView) view.findViewById(R.id.tv_unor_staoreName);
        deleteIcon = (ImageView) view.findViewById(R.id.img_unor_delete);

        img_unor_ima1 = (ImageView) view.findViewById(R.id.img_unor_ima1);
        img_unor_ima2 = (ImageView) view.findViewById(R.id.img_unro_ima2);
        img_unor_ima3 = (ImageView) view.findViewById(R.id.img_unor_ima3);
        img_unor_ima4 = (ImageView) view.findViewById(R.id.img_unor_ima4);

        orderAmount = (TextView) view.findViewById(R.id.tv_unor_amount);

        // With an empty order list the row is returned without data and only a toast is shown.
        if (mOrderWCList.size() == 0) {
            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
        } else {
            // The layout's delete icon is hidden because this list offers no delete.
            deleteIcon.setVisibility(View.GONE);

            storeName.setText(mOrderWCList.get(position).getStore_name());

            // The amount is shown exactly as stored, with no currency suffix added.
            orderAmount.setText(mOrderWCList.get(position).getGoods_amount());
            List<OrderGoodsWC> orderGList = new ArrayList<>();
            try {
                // Goods are matched on the column or_order_Id equal to this order's id. On a
                // database error the trace is printed and the empty list stays, so no images are
                // shown.
                orderGList = App.dbManager.selector(OrderGoodsWC.class).where("or_order_Id", "=", mOrderWCList.get(position).getOrder_id()).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            ImageView[] imgs = {img_unor_ima1, img_unor_ima2, img_unor_ima3};

            // Three or more goods fill all three slots and show the fourth marker image; fewer
            // goods fill that many slots and hide the marker.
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
        }
        return view;
    }
}
