/*
 * Shows the user's favourite stores as rows with banner, name, description and a delete icon, and
 * removes a favourite on the server when the icon is tapped. getView builds each row from the
 * store list held by the adapter. The icon's click calls deleteShop, which reads the signed-in
 * user from the local database and posts the delete request. On a success code the reply removes
 * that store from the same list and asks the list to redraw. The list passed to the constructor is
 * kept by reference, so the caller's list shrinks as well.
 */
package com.alnedex.gzgw.apapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.Store;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShopFavoritListAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * These view fields are reassigned on every getView call, so after a pass they point at the
     * last row built, not at any one row.
     */
    public ImageView shopf_img;
    public TextView shopf_shopName;
    public TextView shopf_shopDescribe;
    public ImageView imgBtn_delete;
    /**
     * The empty list is only a placeholder until the constructor replaces it with the caller's
     * list.
     */
    List<Store> mStoreList = new ArrayList<>();
    public ShopFavoritListAdapter(Context context,List<Store> storeList) {
        this.mContext = context;
        this.mStoreList = storeList;

    }

    @Override
    public int getCount() {
        return this.mStoreList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStoreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so scrolling builds
        // fresh views each time.
        PercentRelativeLayout view = (PercentRelativeLayout) View.inflate(mContext, R.layout.shopfavorite_list_item, null);
        shopf_img = (ImageView) view.findViewById(R.id.shopf_img);
        shopf_shopName = (TextView) view.findViewById(R.id.shopf_shopName);
        shopf_shopDescribe = (TextView) view.findViewById(R.id.shopf_shopDescribe);
        imgBtn_delete = (ImageView) view.findViewById(R.id.imgBtn_delete);

        // The xUtils image loader fetches the store's banner into the row's image view, so the
        // picture appears after the row is returned.
        x.image().bind(shopf_img, this.mStoreList.get(position).getStore_banner());
        shopf_shopName.setText(this.mStoreList.get(position).getStore_name());
        shopf_shopDescribe.setText(this.mStoreList.get(position).getStore_description());

        // The listener captures the row's position, and the store id is looked up only when the
        // icon is tapped.
        imgBtn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply removes the store at this position as it is now, so a list changed
                // in between does not remove a different store.
                deleteShop(mStoreList.get(position).getStore_id(),position);
            }
        });
        return view;
    }

    /**
     * Posts a store-favourite deletion for one id; only a reply code of 1 removes the store at the
     * given position (as it is when the delete is tapped) and refreshes the list.
     */
    public void deleteShop(String id,final int position) {
        User user = null;
        final Store store = mStoreList.get(position);
        try {
            // The first stored User supplies the token; a database error only prints the trace and
            // leaves user null.
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        String methodName = "mk.member_favorites.delBatchFavorites.post";
        RequestParams entity = NetUtils.getRequestParams(methodName);
        // Only the one store id is sent in fav_ids, with type fixed to store.
        entity.addBodyParameter("fav_ids", id);
        entity.addBodyParameter("token", user.getToken());
        entity.addBodyParameter("type", "store");
        // The post runs asynchronously, so the list changes only inside onSuccess and not by the
        // time deleteShop returns.
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsob = null;
                Log.d("deleteShop",result);
                try {
                    jsob = new JSONObject(result);
                    // Code 1 removes the row, 108 and 101 show only a toast, and any other code
                    // changes nothing. A reply that is not JSON or has no code lands in the
                    // JSONException catch and also changes nothing.
                    if(jsob.getInt("code") == 1){
                        // remove(Object) drops the first element equal to the captured store; if
                        // it is already gone, the list is left as it is.
                        mStoreList.remove(store);
                        notifyDataSetChanged();
                        Toast.makeText(mContext,"成功删除店铺",Toast.LENGTH_SHORT).show();
                    }else if(jsob.getInt("code") == 108){
                        Toast.makeText(mContext,"删除店铺失败",Toast.LENGTH_SHORT).show();
                    }else if(jsob.getInt("code") == 101){
                        Toast.makeText(mContext,"参数错误",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Errors, cancellation and completion are all ignored, so a failed request leaves the
            // row in place with no message.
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
