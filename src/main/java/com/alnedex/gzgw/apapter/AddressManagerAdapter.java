/*
 * Binds a list of saved addresses to list rows. Each getView call inflates a fresh row and fills
 * in the name, phone and address from the AddressInfo at that position. It shows the default
 * marker only for entries whose default flag is "1". The list passed to the constructor is kept by
 * reference, so a caller that changes it must call notifyDataSetChanged.
 */
package com.alnedex.gzgw.apapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.domain.AddressInfo;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/** 地址管理的适配器
 */
public class AddressManagerAdapter extends BaseAdapter {
    public List<AddressInfo> adsInfoList = new ArrayList<>();
    public Context mContext;
    public AddressManagerAdapter(Context context,List<AddressInfo> list){
        mContext = context;
        adsInfoList = list;
    }
    @Override
    public int getCount() {
        return adsInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return adsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. The public view
        // fields below therefore always point at the most recently built row.
        convertView = (PercentRelativeLayout) View.inflate(mContext, R.layout.adsmadapter_list_item, null);
        adsm_rec_name = (TextView) convertView.findViewById(R.id.adsm_rec_name);
        adsm_rec_phonenumber = (TextView) convertView.findViewById(R.id.adsm_rec_phonenumber);
        //默认地址标记
        adsm_img_moren = (ImageView) convertView.findViewById(R.id.adsm_img_moren);
        // The marker is hidden first and only shown again below, so a row is marked only when
        // is_default is exactly "1".
        adsm_img_moren.setVisibility(View.GONE);
        adsm_rec_address = (TextView) convertView.findViewById(R.id.adsm_rec_address);
        adsm_rec_name.setText(adsInfoList.get(position).getTrue_name());
        adsm_rec_phonenumber.setText(adsInfoList.get(position).getMob_phone());
        adsm_rec_address.setText(adsInfoList.get(position).getAddress());
        // equals is called on the flag itself, so every entry needs a non-null is_default.
        if(adsInfoList.get(position).getIs_default().equals("1")){
            adsm_img_moren.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**获取addressmanger布局的控件*/
    public TextView adsm_rec_name,adsm_rec_phonenumber,adsm_rec_address;
    public ImageView adsm_img_moren;
}
