/*
 * Feeds a fixed grid of ten shop categories, each cell pairing an icon from the drawable array
 * with the label at the same index in the name array. Nothing is loaded at runtime; the two arrays
 * are the whole data set.
 */
package com.alnedex.gzgw.apapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.gzgw.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class SYCategoryAdapter extends BaseAdapter {
    public Context context;
    public ImageView img_sh_category;
    public TextView tv_sh_name;
    /**
     * Paired by index with category_name: entry 0 is the icon for 便利店 and entry 9 the icon for 更多,
     * so a new category goes into both arrays at the same position.
     */
    public int[] category_img={R.drawable.bld,R.drawable.yytc,R.drawable.sswm,R.drawable.xhsg,R.drawable.zyam,R.drawable.jptj,R.drawable.cdys,R.drawable.czda,R.drawable.bmfw,R.drawable.gd};
    public String[] category_name={"便利店","营养套餐","熟食外卖","鲜花水果","中医按摩","精品推荐","产地预售","传真打印","便民服务","更多"};
    public SYCategoryAdapter(Context context) {
        this.context=context;
    }
    @Override
    public int getCount() {
        // The count comes from the icon array alone, so category_name needs at least as many
        // entries.
        return category_img.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the drawable resource id, boxed as an Integer, rather than the label.
        return category_img[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PercentRelativeLayout view2 = (PercentRelativeLayout) View.inflate(context,R.layout.sycategory_gd_item,null);
        img_sh_category = (ImageView) view2.findViewById(R.id.img_sh_category);
        tv_sh_name = (TextView) view2.findViewById(R.id.tv_sh_name);
        img_sh_category.setImageResource(category_img[i]);
        tv_sh_name.setText(category_name[i]);
        return view2;
    }
}
