/*
 * Binds search results, a list of Good items, to rows. Each row shows an image loaded by xUtils,
 * the goods name and a price line. Each getView call inflates a new row and stores its views in
 * the public fields, which therefore refer to the last row built. The list is kept by reference,
 * so changes to it need notifyDataSetChanged.
 */
package com.alnedex.gzgw.apapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.domain.Good;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class FindGoodAdapter extends BaseAdapter {
    public Context mContext;
    public List<Good> mGoodList = new ArrayList<Good>();
    public FindGoodAdapter(Context context,List<Good> goodList){
        mContext = context;
        mGoodList = goodList;
    }

    @Override
    public int getCount() {
        return mGoodList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGoodList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = (PercentRelativeLayout) View.inflate(mContext, R.layout.searchgood_list_item, null);
        img_sg_icon = (ImageView) convertView.findViewById(R.id.img_sg_icon);
        tv__sg_name = (TextView) convertView.findViewById(R.id.tv__sg_name);
        tv_sg_price = (TextView) convertView.findViewById(R.id.tv_sg_price);

        // The goods image URL is bound asynchronously by the xUtils image loader.
        x.image().bind(img_sg_icon,mGoodList.get(position).getGoods_image_url());
        tv__sg_name.setText(mGoodList.get(position).getGoods_name());
        // The price is concatenated unformatted, so a price of 8 gives "单价：8 元".
        tv_sg_price.setText("单价："+mGoodList.get(position).getGoods_price()+" 元");


        return convertView;
    }
    public ImageView img_sg_icon;
    public TextView tv__sg_name,tv_sg_price;
}
