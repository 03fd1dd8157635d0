/*
 * Lists favourited goods and lets each row delete its favourite on the server. A row's delete icon
 * calls deleteGoods with that favourite's fav_id and position. deleteGoods reads the token of the
 * first stored User and posts the id with type "goods". It handles the reply by code: 1 removes
 * the favourite and refreshes, while 108 and 101 only show a toast. Rows are rebuilt on each
 * getView call, and the list is shared with the caller by reference.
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
import com.alnedex.gzgw.domain.FavoriteGoods;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GoodFavoriteListAdapter extends BaseAdapter {

    public Context mContext;
    /**
     * getCount, getItem, getView and deleteGoods all read this list.
     */
    List<FavoriteGoods> mFavoriteGoodsList;
    public GoodFavoriteListAdapter(Context context,List<FavoriteGoods> mfavoriteList){
        mContext = context;
        mFavoriteGoodsList = mfavoriteList;
    }
    @Override
    public int getCount() {
        return mFavoriteGoodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFavoriteGoodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        convertView = (PercentRelativeLayout) View.inflate(mContext, R.layout.goodsfavorite_list_item, null);
        goodf_img = (ImageView) convertView.findViewById(R.id.goodf_img);
        goodf_goodName = (TextView) convertView.findViewById(R.id.goodf_goodName);
        goodf_goodDescribe = (TextView) convertView.findViewById(R.id.goodf_goodDescribe);
        goodImgBtn_delete = (ImageView)convertView.findViewById(R.id.goodImgBtn_delete);

        x.image().bind(goodf_img,mFavoriteGoodsList.get(position).getGoods_image_url());
        goodf_goodName.setText(mFavoriteGoodsList.get(position).getGoods_name());
        // The price is what appears in the description field.
        goodf_goodDescribe.setText(mFavoriteGoodsList.get(position).getGoods_price());


        goodImgBtn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is fixed when the row is built, and deleteGoods turns it into an object
                // before the request is sent.
                deleteGoods(mFavoriteGoodsList.get(position).getFav_id(),position);
            }
        });

        return convertView;
    }
    public ImageView goodf_img,goodImgBtn_delete;
    public TextView goodf_goodName,goodf_goodDescribe;


    /**
     * 删除商品收藏
     * @param id 收藏id
     * @param position
     */
    public void deleteGoods(String id,final int position){

        User user = null;
        // The favourite is captured before the post so the success callback removes it by
        // identity. If another delete finished first and shifted the rows, the index would no
        // longer point at it.
        final FavoriteGoods favorite = mFavoriteGoodsList.get(position);
        try {
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        RequestParams params = NetUtils.getRequestParams("mk.member_favorites.delBatchFavorites.post");
        params.addBodyParameter("token",user.getToken());
        // type marks the ids as goods favourites, and fav_ids carries the single id of this row.
        params.addBodyParameter("type","goods");
        params.addBodyParameter("fav_ids",id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Replies with any other code change nothing. A reply without a code field
                    // throws JSONException, which is caught and logged, and the list stays as it
                    // was.
                    if (jsonObject.getInt("code")==1){
                        mFavoriteGoodsList.remove(favorite);
                        notifyDataSetChanged();
                        Toast.makeText(mContext,"商品删除成功",Toast.LENGTH_SHORT).show();
                    }
                    if(jsonObject.getInt("code")==108){
                        Toast.makeText(mContext,"商品删除失败",Toast.LENGTH_SHORT).show();
                    }
                    if(jsonObject.getInt("code")==101){
                        Toast.makeText(mContext,"参数错误",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors and cancellation are not handled, so a failed request leaves the row
            // in place with no message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
