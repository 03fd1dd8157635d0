/*
 * Lists unpaid orders grouped by payment number. Each row shows one group's number, up to three
 * goods images, a fourth marker image when there are three or more goods, and the group's total
 * price. Rows come from the map passed in, keyed by payment number; getCount uses the map's size
 * while getItem reads the separate order list. getView rebuilds the key list on each call to map a
 * position to a key. It then tags the delete icon with that key, so the click listener supplied by
 * the caller can tell which group was tapped.
 */
package com.alnedex.gzgw.apapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.domain.Order;
import com.alnedex.gzgw.domain.OrderGoods;
import com.alnedex.gzgw.domain.User;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.x;

public class UnPayOrderAdapter extends BaseAdapter {
    public Context mContext;
    public List<Order> mOrderList = new ArrayList<>();
    public TextView storeName;
    public TextView orderAmount;
    public ImageView deleteIcon;
    User user = null;
    public ImageView img_unor_ima1;
    public ImageView img_unor_ima2;

    public ImageView img_unor_ima3;
    public ImageView img_unor_ima4;

    /**
     * Row order follows the HashMap's iteration order, which is not sorted and can change as
     * entries are added or removed.
     */
    Map<String, List<OrderGoods>> mMap = new HashMap<>();
    /**
     * Shared by all rows and refilled from the map's keys in every getView.
     */
    List<String> pay_sn = new ArrayList<>();
    List<OrderGoods> degoodsList = new ArrayList<>();
    public View.OnClickListener mOnclicklistener;

    public UnPayOrderAdapter(Context context, List<Order> orderList, List<OrderGoods> orderGoodsList, Map<String, List<OrderGoods>> map,View.OnClickListener listener) {
        mContext = context;
        mOrderList = orderList;
        mMap = map;
        mOnclicklistener = listener;
    }

    @Override
    public int getCount() {
        // Row count is the number of payment groups in the map, not the size of the order list.
        return mMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes the order list, while rows are drawn from the map's keys.
        return mOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call; convertView is not reused.
        PercentRelativeLayout view = (PercentRelativeLayout) View.inflate(mContext, R.layout.unpayorder_list_item, null);
        Log.d("mOrderList", position + "");
        storeName = (TextView) view.findViewById(R.id.tv_unor_staoreName);
        deleteIcon = (ImageView) view.findViewById(R.id.img_unor_delete);

        img_unor_ima1 = (ImageView) view.findViewById(R.id.img_unor_ima1);
        img_unor_ima2 = (ImageView) view.findViewById(R.id.img_unro_ima2);
        img_unor_ima3 = (ImageView) view.findViewById(R.id.img_unor_ima3);
        img_unor_ima4 = (ImageView) view.findViewById(R.id.img_unor_ima4);

        orderAmount = (TextView) view.findViewById(R.id.tv_unor_amount);


        // The keys are read afresh on every call, so positions follow the map after a delete.
        pay_sn.clear();
        Set<String> keys = mMap.keySet();
        if (keys != null) {
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                pay_sn.add(iterator.next().toString());
            }
        }
        Log.d("pay_sn", pay_sn.get(position));


        List<OrderGoods> mOrderGoodsList = new ArrayList<>();

        // The goods for this row are the map entry under the key at the same position in pay_sn.
        mOrderGoodsList = mMap.get(pay_sn.get(position));

        // Only three image slots are filled. With 5 goods, slots 1 to 3 show the first three and
        // the fourth image is made visible; with 2 goods, slots 1 and 2 are filled and the fourth
        // is hidden.
        ImageView[] imgs = {img_unor_ima1, img_unor_ima2, img_unor_ima3};
        double allmount = 0.0;
        if (mOrderGoodsList.size() >= 3) {
            for (int i = 0; i < 3; i++) {
                // The label is written once per good looped, and the value from the last good
                // looped is what stays.
                storeName.setText("支付单号:" + mOrderGoodsList.get(i).getPay_sn());
                imgs[i].setVisibility(View.VISIBLE);
                x.image().bind(imgs[i], mOrderGoodsList.get(i).getOg_goods_image_url());
                img_unor_ima4.setVisibility(View.VISIBLE);

            }
        } else {
            for (int i = 0; i < mOrderGoodsList.size(); i++) {
                storeName.setText("支付单号:" + mOrderGoodsList.get(i).getPay_sn());
                imgs[i].setVisibility(View.VISIBLE);
                x.image().bind(imgs[i], mOrderGoodsList.get(i).getOg_goods_image_url());
                img_unor_ima4.setVisibility(View.GONE);

            }
        }
        // Every good of the group is added, price times quantity, also those whose images are not
        // shown. Prices and quantities must parse as doubles, or this line throws.
        for (int i = 0; i < mOrderGoodsList.size(); i++) {
            allmount += Double.valueOf(mOrderGoodsList.get(i).getOg_goods_price()) * Double.valueOf(mOrderGoodsList.get(i).getOg_goods_num());
        }

        // The "#.00" pattern keeps two decimals and drops a leading zero. Goods at 12.5 x 2 and 3
        // x 1 total 28 and show "28.00元", while 0.5 shows ".50元".
        orderAmount.setText(new DecimalFormat("#.00").format(allmount) + "元");

        // The payment number is stored under the delete icon's id as tag key, so a listener can
        // read it back with getTag(R.id.img_unor_delete).
        deleteIcon.setTag(R.id.img_unor_delete, pay_sn.get(position));
        deleteIcon.setOnClickListener(mOnclicklistener);
        return view;
    }
}
