/*
 * Turns a list of stores into rows showing each store's banner, name and distance in kilometres;
 * it has no click handling and no state beyond the list it is given.
 */
package com.alnedex.gzgw.apapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.domain.Store;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.List;

import org.xutils.x;

public class ShopListAdapter extends BaseAdapter {

    public Context mContext;
    public List<Store> mStoreList;
    /**
     * Reassigned for every row built, so these fields hold the views of the last row only.
     */
    public TextView tv_shopName;
    public ImageView img_shopIcon;
    public TextView tv_shopDitance;

    public ShopListAdapter(Context context, List<Store> StoreList) {
        mContext = context;
        mStoreList = StoreList;
    }

    @Override
    public int getCount() {
        return mStoreList.size();
    }

    @Override
    public Object getItem(int position) {

        return mStoreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView.
        PercentRelativeLayout view = (PercentRelativeLayout) View.inflate(mContext, R.layout.shop_list_item, null);
        img_shopIcon = (ImageView) view.findViewById(R.id.img_shopIcon);
        tv_shopName = (TextView) view.findViewById(R.id.tv_shopName);
        tv_shopDitance = (TextView) view.findViewById(R.id.tv_shopDitance);

        tv_shopName.setText(mStoreList.get(position).getStore_name());
        // The distance is printed as given with a " km" suffix, so 2.5 shows as "2.5 km".
        tv_shopDitance.setText(mStoreList.get(position).getStore_distance()+" km");

        x.image().bind(img_shopIcon,mStoreList.get(position).getStore_banner());
        return view;
    }
}
