/*
 * Binds payment methods to list rows. Each row shows the method's name; only the "alipay" code
 * also gets an icon and a fixed subtitle.
 */
package com.alnedex.gzgw.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.domain.PayInfo;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class PayListAdapter extends BaseAdapter {
    public Context mContext;
    public ImageView img_payment;
    /**
     * The constructor replaces this with the caller's list, so getCount and getView read whatever
     * that list holds at the time.
     */
    List<PayInfo> mPayList = new ArrayList<PayInfo>();
    public TextView tv_payWayName;
    public TextView tv_payWayIntroduct;
    public PayListAdapter(Context context,List<PayInfo> payInfoList){
        mContext =context;
        mPayList = payInfoList;
    }
    @Override
    public int getCount() {
        return mPayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused. The three view fields
        // are overwritten each time, so they point only at the row built last.
        PercentRelativeLayout view = (PercentRelativeLayout) View.inflate(mContext, R.layout.payment_list_item,null);
        img_payment = (ImageView)view.findViewById(R.id.img_payment);
        tv_payWayName = (TextView)view.findViewById(R.id.tv_payWayName);
        tv_payWayIntroduct = (TextView)view.findViewById(R.id.tv_payWayIntroduct);
        if ("alipay".equals(mPayList.get(position).getPayment_code())){
            img_payment.setImageResource(R.drawable.alipay);
            tv_payWayName.setText(mPayList.get(position).getPayment_name());
            tv_payWayIntroduct.setText("支付宝担保交易");
        }else {
            // Resource 0 clears the icon; the subtitle keeps its text from the layout.
            img_payment.setImageResource(0);
            tv_payWayName.setText(mPayList.get(position).getPayment_name());
        }
        return view;
    }
}
