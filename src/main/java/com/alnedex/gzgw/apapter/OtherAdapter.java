/*
 * Binds a list of Good objects to list rows, each showing the good's image loaded from its URL,
 * its name and its unit price. The list passed to the constructor is kept by reference and read on
 * every getView call, and every call inflates a fresh row.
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

public class OtherAdapter extends BaseAdapter {
    public Context mContext;
    public ImageView img_gicon;
    public TextView tv_gName;
    public TextView tv_gPrice;
    /**
     * The constructor always replaces this empty list with its argument.
     */
    List<Good> mGoodsList = new ArrayList<Good>();
    public OtherAdapter(Context mContext, List<Good> goodsList) {
        this.mContext = mContext;
        this.mGoodsList = goodsList;
    }
    @Override
    public int getCount() {
        return mGoodsList.size();
    }

    @Override
    public Object getItem(int i) {
        return mGoodsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PercentRelativeLayout view2 = (PercentRelativeLayout) View.inflate(mContext,R.layout.other_list_item,null);
        img_gicon = (ImageView) view2.findViewById(R.id.img_gicon);
        tv_gName = (TextView) view2.findViewById(R.id.tv_gName);
        tv_gPrice = (TextView) view2.findViewById(R.id.tv_gPrice);
        x.image().bind(img_gicon,mGoodsList.get(i).getGoods_image_url());
        tv_gName.setText(mGoodsList.get(i).getGoods_name());
        // The price string is used exactly as returned, with no formatting: a price of 9.90 shows
        // as 单价：￥9.90 元.
        tv_gPrice.setText("单价：￥"+mGoodsList.get(i).getGoods_price()+" 元");
        return view2;
    }
}
