/*
 * Binds product comments to rows showing the commenter's name, an indented comment text, a
 * formatted time and an avatar loaded by xUtils. The stored add time is read as seconds since the
 * epoch and formatted in the device's default time zone. Each getView call inflates a new row.
 */
package com.alnedex.gzgw.apapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.domain.Comment;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.x;

public class GoodsCommentAdapter extends BaseAdapter {
    public Context mContext;
    public List<Comment> mCommentList = new ArrayList<Comment>();
    public GoodsCommentAdapter(Context context,List<Comment> commentList){
        mContext = context;
        mCommentList = commentList;
    }
    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = (PercentRelativeLayout) View.inflate(mContext, R.layout.goodcommentlist_list_item, null);
        tv_gc_name = (TextView) convertView.findViewById(R.id.tv_gc_name);
        tv_gc_time = (TextView)convertView.findViewById(R.id.tv_gc_time);
        tv_gc_context = (TextView) convertView.findViewById(R.id.tv_gc_context);
        img_headIcon = (ImageView)convertView.findViewById(R.id.gc_headIcon);

        tv_gc_name.setText(mCommentList.get(position).getGeval_frommembername());
        // Two ideographic spaces and an ASCII space indent the first line of the comment.
        tv_gc_context.setText("\u3000\u3000 " +mCommentList.get(position).getGeval_content());

        //时间戳转换
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Long.valueOf throws NumberFormatException unless the add time is a plain integer string,
        // so every comment needs a numeric add time.
        long addTime = Long.valueOf(mCommentList.get(position).getGeval_addtime());
        // Seconds are scaled to the milliseconds Date expects: 1500000000 becomes 1500000000000.
        // The multiplication is done in long, so it does not overflow.
        Date date = new Date(addTime*1000);
        String timeText = formatter.format(date);
        tv_gc_time.setText(timeText);

        // The avatar URL is read straight from the public field rather than through a getter.
        x.image().bind(img_headIcon,mCommentList.get(position).geval_frommemberavatar);
        return convertView;
    }
    public TextView tv_gc_name,tv_gc_time,tv_gc_context;
    public ImageView img_headIcon;
}
