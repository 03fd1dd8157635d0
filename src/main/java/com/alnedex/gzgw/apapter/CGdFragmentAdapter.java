/*
 * Adapts a list of Good items to product rows. Each getView call inflates a new row, loads the
 * goods image through the xUtils image binder and fills in the name, the jingle and a price text.
 * The goods list is kept by reference from the constructor, so changes to it need
 * notifyDataSetChanged.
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

import java.util.List;

import org.xutils.x;

public class CGdFragmentAdapter extends BaseAdapter {

    public Context context;

    public List<Good> mgoodsList ;
    public CGdFragmentAdapter (Context mContext, List<Good> mList){
        this.context = mContext;
        mgoodsList = mList;
    }

    @Override
    public int getCount() {
        return mgoodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mgoodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row is rebuilt on each call, and the view fields below are overwritten with the
        // newest row's views.
        convertView = (PercentRelativeLayout) View.inflate(context, R.layout.sycategory_gd_item,null);
        img_sh_category = (ImageView) convertView.findViewById(R.id.img_sh_category);
        tv_sh_name = (TextView) convertView.findViewById(R.id.tv_sh_name);
        tv_sh_intro = (TextView) convertView.findViewById(R.id.tv_sh_intro);
        tv_sh_prcie = (TextView) convertView.findViewById(R.id.tv_sh_prcie);

        // The image is bound asynchronously from the goods image URL as returned by the Good item.
        x.image().bind(img_sh_category,mgoodsList.get(position).getGoods_image_url());
        tv_sh_name.setText(mgoodsList.get(position).getGoods_name());
        tv_sh_intro.setText(mgoodsList.get(position).getGoods_jingle());
        // The price is concatenated unformatted between a currency sign and a per-portion suffix,
        // so a price of 12.5 gives "￥12.5/份".
        tv_sh_prcie.setText("￥"+mgoodsList.get(position).getGoods_price()+"/份");

        return convertView;
    }

    /**
     * Ten drawable ids, matched by index to the ten labels in category_name.
     */
    public int[] category_img = {R.drawable.bld,R.drawable.yytc,R.drawable.sswm,R.drawable.xhsg,
            R.drawable.zyam,R.drawable.jptj,R.drawable.cdys,R.drawable.czda,R.drawable.bmfw,
            R.drawable.gd};
    public String[] category_name = {"便利店","营养套餐","熟食外卖","鲜花水果","中医按摩","精品推荐",
            "产地预售","传真打印","便民服务","更多"};
    public ImageView img_sh_category;
    public TextView tv_sh_name;
    public TextView tv_sh_intro;
    public TextView tv_sh_prcie;

}
