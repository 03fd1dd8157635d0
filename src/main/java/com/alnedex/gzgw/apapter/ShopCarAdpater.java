/*
 * Regroups a flat list of cart goods into one list row per store, each row holding a select-all
 * box and one sub-row per good. The selection lives in the info map (cart id to quantity) and the
 * running total lives as text in the caller's total label; each good's checkbox listener updates
 * both, and the select-all box changes them only through those listeners. The caller's checkout
 * button sends the selected cart ids to the first order step, stores the returned goods locally,
 * and opens either order confirmation or address entry. A long press deletes a good on the server
 * and removes it from the local rows at once.
 */
package com.alnedex.gzgw.apapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.activity.AddressManager;
import com.alnedex.gzgw.activity.ConfirmOrderActivity;
import com.alnedex.gzgw.activity.GoodInfoDetailActivity;
import com.alnedex.gzgw.activity.LoginActivity2;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.GSI;
import com.alnedex.gzgw.domain.GoodsInShopCar;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShopCarAdpater extends BaseAdapter {
    public Context mContext;
    public TextView tv_shopCar_storeName;
    /**
     * Row order, with one entry per distinct store id, filled by initDate; getView's position
     * indexes this list, and deleting a store's last good removes its entry.
     */
    List<String> store_id = new ArrayList<String>();
    public CheckBox cbx_chooseAll;
    List<GSI> gsiList = new ArrayList<GSI>();
    /**
     * Store id mapped to that store's goods, built by initDate. Goods are reached as
     * data.get(store_id.get(position)).get(index), so removing a good shifts the indices of the
     * goods after it.
     */
    HashMap<String,List<GoodsInShopCar>> data = new HashMap<String, List<GoodsInShopCar>>();
    /**
     * Selected goods as cart id to quantity: allAmuount adds every good, getView reads it to tick
     * boxes, the goods' listeners add and remove entries, and downOrderFirst sends the contents.
     */
    Map<String,String> info=new HashMap<String, String>();
    public ImageView shopcar_goods_img;
    public TextView tv_shopcar_goodsName;
    public TextView tv_shopcar_guige;
    public TextView tv_shopcar_howmuch;
    public CheckBox rb_shopcar_choosegoods;
    public Button btn_first;
    List<GoodsInShopCar> mGoodsISCList;
    public TextView tv_AllMoney;
    /**
     * The pattern keeps two decimals and drops a leading zero, so 15.7 formats as 15.70 and 0.5 as
     * .50, which Double.valueOf still reads back as 0.5.
     */
    DecimalFormat df;
    List<Double> amount = new ArrayList<Double>();
    /**
     * Running sum for allAmuount; it starts at 0.0 and is only ever added to.
     */
    Double zongjia=0.0;

    User user=null;
    /**
     * Groups the goods by store, then marks every good selected and writes their summed total into
     * the caller's label, so the cart opens with everything ticked.
     */
    public ShopCarAdpater(Context mContext, List<GoodsInShopCar> mGoodsISCList, TextView tv_hejiMoney, Button btn_jiesuanRN) {
        this.mContext=mContext;
        this.mGoodsISCList=mGoodsISCList;
        this.tv_AllMoney=tv_hejiMoney;
        this.btn_first=btn_jiesuanRN;
        df = new DecimalFormat("#.00");
        initDate(mGoodsISCList);
        allAmuount();
    }

    @Override
    public int getCount() {
        // One row per store, not one per good.
        return store_id.size();
    }
    @Override
    public Object getItem(int position) {
        // Indexes the flat list given to the constructor with the row position; it does not look
        // through data or store_id.
        return mGoodsISCList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Holds one slot per good of this store, filled in the loop below; the select-all listener
        // captures this array, so it must exist before that listener is attached.
        final CheckBox[] ck=new CheckBox[data.get(store_id.get(position)).size()];
        PercentLinearLayout view = (PercentLinearLayout) View.inflate(mContext,R.layout.shopcar_list_item,null);
        tv_shopCar_storeName = (TextView) view.findViewById(R.id.tv_shopCar_storeName);
        cbx_chooseAll = (CheckBox) view.findViewById(R.id.cbx_chooseAll);

        Log.d("qwerqwer",data.size()+"||"+store_id.size()+"||"+position+"|"+data.get(store_id.get(position)).size());
        // The store name comes from the first good; every store still in store_id has at least one
        // good, because a store is removed from store_id when its last good is deleted.
        tv_shopCar_storeName.setText("商家："+data.get(store_id.get(position)).get(0).getStore_name());
        cbx_chooseAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches set every good's box. CompoundButton calls a listener only when
                // the state actually changes, so goods already in the new state are not counted
                // twice.
                if(isChecked){
                    Double zong  = Double.valueOf(tv_AllMoney.getText().toString());
                    Double storeSum = 0.0;

                    for (int t = 0; t < ck.length; t++) {
                        // Each setChecked here fires the good's own listener, which adjusts the
                        // total and the selection for that good.
                        ck[t].setChecked(true);
                        storeSum+=Double.valueOf(data.get(store_id.get(position)).get(t).getGoods_sum());
                    }



                }else{
                    Double zong  = Double.valueOf(tv_AllMoney.getText().toString());
                    Double storeSum = 0.0;

                    for (int t = 0; t < ck.length; t++) {
                        ck[t].setChecked(false);
                        Log.d("llll", data.get(store_id.get(position)).get(t).getGoods_sum());
                        storeSum+=Double.valueOf(data.get(store_id.get(position)).get(t).getGoods_sum());
                    }
                    Log.d("myd",storeSum+"||"+zong);
                }
            }
        });
        final PercentLinearLayout layout_shopCar_context = (PercentLinearLayout) view.findViewById(R.id.layout_shopCar_context);
        for (int i = 0; i <data.get(store_id.get(position)).size() ; i++) {
            Log.d("shangjiaId",""+data.get(store_id.get(position)).get(0).getStore_id());
            final int q=i;
            PercentRelativeLayout view_sunzi = (PercentRelativeLayout) View.inflate(mContext,R.layout.shopcar_el_bottom,null);
            rb_shopcar_choosegoods = (CheckBox) view_sunzi.findViewById(R.id.rb_shopcar_choosegoods);
            ck[i]=rb_shopcar_choosegoods;
            // The box is restored from info before its listener is attached, so rebuilding a row
            // does not add or subtract the good's sum a second time.
            ck[i].setChecked(info.containsKey(data.get(store_id.get(position)).get(i).getCart_id()));
            ck[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        // The total is parsed from the label and written back after each change,
                        // so the label is the only running total: with 15.70 shown and a goods sum
                        // of 3.25, ticking shows 18.95 and unticking from there shows 15.70 again.
                        double zong = Double.valueOf(tv_AllMoney.getText().toString());
                        Double m=zong+ Double.valueOf(data.get(store_id.get(position)).get(q).getGoods_sum());
                        tv_AllMoney.setText(df.format(m));
                        // Keyed by cart id, so ticking a good that is already present overwrites
                        // its quantity and does not add a second entry.
                        info.put(data.get(store_id.get(position)).get(q).getCart_id(),data.get(store_id.get(position)).get(q).getGoods_num());
                    }else{
                        Double zong = Double.valueOf(tv_AllMoney.getText().toString());
                        Double m=zong- Double.valueOf(data.get(store_id.get(position)).get(q).getGoods_sum());
                        tv_AllMoney.setText(df.format(m));
                        info.remove(data.get(store_id.get(position)).get(q).getCart_id());
                    }
                }
            });
            shopcar_goods_img = (ImageView) view_sunzi.findViewById(R.id.shopcar_goods_img);
            tv_shopcar_goodsName = (TextView) view_sunzi.findViewById(R.id.tv_shopcar_goodsName);
            tv_shopcar_guige = (TextView) view_sunzi.findViewById(R.id.tv_shopcar_guige);
            tv_shopcar_howmuch = (TextView) view_sunzi.findViewById(R.id.tv_shopcar_howmuch);

            x.image().bind(shopcar_goods_img,data.get(store_id.get(position)).get(i).getGoods_image_url());
            tv_shopcar_goodsName.setText(data.get(store_id.get(position)).get(i).getGoods_name());
            tv_shopcar_howmuch.setText("￥"+data.get(store_id.get(position)).get(i).getGoods_price());
            // The spec label shows the good's quantity string.
            tv_shopcar_guige.setText(data.get(store_id.get(position)).get(i).getGoods_num());


            view_sunzi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //详情页面
                    Intent intent = new Intent(mContext, GoodInfoDetailActivity.class);
                    // Opens the detail screen with the good's goods id as the goodId extra.
                    intent.putExtra("goodId", data.get(store_id.get(position)).get(q).getGoods_id());
                    mContext.startActivity(intent);
                }
            });

            view_sunzi.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("温馨提示")
                            .setMessage("您确定删除此商品吗？")
                            .setPositiveButton(
                                    "确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {


                                            //删除已在购物车的商品
                                            deleteGDInShopCar(data.get(store_id.get(position)).get(q).getCart_id());
                                            // Unticking takes the good out of the total and the
                                            // selection; a store left without goods loses its row.
                                            ck[q].setChecked(false);
                                            // Removal has to follow the untick above: the good's
                                            // listener looks up its sum and cart id by index q,
                                            // and once the list shifts that index points to
                                            // another good or to none. The local removal does not
                                            // wait for the server's reply to the delete request.
                                            data.get(store_id.get(position)).remove(q);
                                            // Removes by index, so every later store moves up one
                                            // row.
                                            if (data.get(store_id.get(position)).isEmpty()) store_id.remove(position);
                                            // Rebuilds all rows, so the new listeners capture the
                                            // shifted positions and indices of the goods that
                                            // remain.
                                            notifyDataSetChanged();
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                    return true;
                }
            });

            layout_shopCar_context.addView(view_sunzi);
        }

        //一次确认订单监听事件
        btn_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mmmmmmmm",info.size()+"||"+rb_shopcar_choosegoods.isChecked());
                // Checkout needs at least one selected good; downOrderFirst depends on info being
                // non-empty. Every getView call replaces this listener on the shared button, but
                // each version reads the same info map.
                if(info.size()<1){
                     Toast.makeText(mContext, "请至少选择一件商品", Toast.LENGTH_SHORT).show();
                }else{
                    downOrderFirst(info);
                }

            }
        });

        return view;
    }




    //初始化数据，重组数据
    public void initDate(List<GoodsInShopCar> l){
        // The first pass uses the map's keys to collect each distinct store id once; the values
        // are filled in below.
        for (int i = 0; i <l.size() ; i++) {
            data.put(l.get(i).getStore_id(),null);
        }

        // Rows follow HashMap key order rather than the order of the incoming list, so stores can
        // appear in any order.
        Set<String> key =data.keySet();
        Iterator<String> iterator =key.iterator();
        while (iterator.hasNext()){
            List<GoodsInShopCar> goods = new ArrayList<GoodsInShopCar>();
            String st_id=iterator.next();
            store_id.add(st_id);
            for (int i = 0; i <l.size() ; i++) {
                if(l.get(i).getStore_id().equals(st_id)){
                    goods.add(l.get(i));
                }
                Log.d("qunima",""+goods.size());
                // The same list object is put on every pass, so the key ends up holding the
                // store's full goods list.
                data.put(st_id,goods);
            }
    }
        Log.d("lolololol",""+data.size()+"||"+store_id.size()+"||");
        notifyDataSetChanged();
    }

    //计算全部购物车商品总金额
    public void allAmuount(){
        // Each call re-reads every good's sum and marks every good as selected in info.
        amount.clear();
        for (int i = 0; i <mGoodsISCList.size() ; i++) {
            amount.add(Double.valueOf(mGoodsISCList.get(i).getGoods_sum()));
            info.put(mGoodsISCList.get(i).getCart_id(),mGoodsISCList.get(i).getGoods_num());
        }
        Log.d("sizemap",""+info.size());

        for (int j = 0; j <amount.size() ; j++) {
            zongjia +=amount.get(j);
        }
        // Written with String.valueOf rather than df, so sums of 10.5 and 4.25 show as 14.75 and a
        // sum of 12 shows as 12.0; the goods' listeners parse either form.
        tv_AllMoney.setText(String.valueOf(zongjia));
    }

    //一次确认订单
    public void downOrderFirst(Map<String, String> info) {
        try {
            // A stored User row means the user is logged in; without one the login screen opens
            // and nothing is sent. If the lookup throws, user keeps whatever an earlier call
            // assigned.
            user = App.dbManager.findFirst(User.class);
            if(user==null){
                Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
                mContext.startActivity(new Intent(mContext, LoginActivity2.class));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(user==null){
            return;
        }
        final StringBuilder sb = new StringBuilder();

        // Joins the entries as cartId|quantity, each followed by a comma that every use strips
        // off: {12=2, 15=1} becomes 12|2,15|1, in HashMap order. With an empty map the substring
        // end would be -1 and would throw.
        for (Map.Entry<String, String> entry : info.entrySet()) {
            sb.append( entry.getKey()+"|"+entry.getValue()+",");
            Log.d("pkkkk",sb.toString().substring(0,sb.toString().length()-1));
        }
        Log.d("pkkkk1",sb.toString().substring(0,sb.toString().length()-1));
        RequestParams requestParams = NetUtils.getRequestParams("mk.orders.buyStep1.post");
        requestParams.addBodyParameter("token", user.getToken());
        requestParams.addBodyParameter("cart_ids", sb.toString().substring(0,sb.toString().length()-1));
        // The reply arrives later in this callback; sb is captured as it was at send time, while
        // the total label is read again when the reply arrives.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                    Log.d("firstSuccess", s);
                    // Cleared on each reply so that only this response's goods are saved.
                    gsiList.clear();
                   try {
                       JSONObject jsob = new JSONObject(s);
                       int code = jsob.getInt("code");
                       // Only code 1 is processed; other codes and network errors show a
                       // message.
                       if (code == 1) {
                           JSONObject jsob2 = jsob.getJSONObject("result");
                           JSONArray arry = jsob2.getJSONArray("store_cart_list");
                           for (int i = 0; i <arry.length() ; i++) {
                               JSONArray arryGood = arry.getJSONObject(i).getJSONArray("goods_list");
                               for (int k = 0; k < arryGood.length(); k++) {
                                   GSI gs = new GSI();
                                   // The cart id doubles as the row id, so it must parse as an
                                   // integer.
                                   gs.setId(Integer.valueOf(arryGood.getJSONObject(k).getString("cart_id")));
                                   gs.setCart_id(arryGood.getJSONObject(k).getString("cart_id"));
                                   gs.setGoods_image_url(arryGood.getJSONObject(k).getString("goods_image_url"));
                                   gs.setGoods_name(arryGood.getJSONObject(k).getString("goods_name"));
                                   gs.setGoods_num(arryGood.getJSONObject(k).getString("goods_num"));
                                   gs.setGoods_price(arryGood.getJSONObject(k).getString("goods_price"));
                                   gsiList.add(gs);
                               }
                           }
                           try {
                               // Replaces the stored GSI rows: when any exist they are all deleted
                               // before the new list is saved, so the table holds only the latest
                               // response's goods.
                               GSI g = App.dbManager.findFirst(GSI.class);
                               if(g==null){
                                   App.dbManager.save(gsiList);
                               }else{
                                   App.dbManager.delete(GSI.class);
                                   App.dbManager.save(gsiList);
                               }

                           } catch (DbException e) {
                               e.printStackTrace();
                           }
                           // optJSONObject gives null when address_info is missing or not an
                           // object, and the null check below then prompts for an address.
                           JSONObject jsobAddress = jsob2.optJSONObject("address_info");
                           if (jsobAddress!=null){
                               Log.d("jsobAddresscc", jsobAddress.getString("address_id"));
                           }
                           if (jsobAddress==null){
                               Toast.makeText(mContext,"您还没有收获地址，请填写收货地址",Toast.LENGTH_SHORT).show();
                               mContext.startActivity(new Intent(mContext,AddressManager.class));
                           }else {
                               // The address id, vat_hash and joined cart ids from this reply go
                               // to ConfirmOrderActivity both as intent extras and in shared
                               // preferences.
                               String addressId = jsobAddress.getString("address_id");
                               String vat_hash = jsob2.getString("vat_hash");

                               Intent i = new Intent(mContext, ConfirmOrderActivity.class);
                               i.putExtra("vat_hash", vat_hash);
                               i.putExtra("cart_ids", sb.toString().substring(0,sb.toString().length()-1));
                               i.putExtra("allPrice", tv_AllMoney.getText().toString());
                               mContext.startActivity(i);
                               SharedPreferences.Editor editor = App.sp.edit();
                               editor.putString("addressId", addressId);
                               editor.putString("vat_hash", vat_hash);
                               // The stored price is the live selected total, as is the allPrice
                               // extra passed in the intent.
                               editor.putString("allPrice", tv_AllMoney.getText().toString());
                               editor.putString("cart_ids", sb.toString().substring(0,sb.toString().length()-1));
                               // commit writes all four values synchronously.
                               editor.commit();
                           }

                       } else {
                           // For any other code the server's msg text is shown.
                           Toast.makeText(mContext, jsob.getString("msg"), Toast.LENGTH_SHORT).show();
                       }
                   } catch (JSONException e) {
                       // A malformed reply is only logged, and the user sees no message.
                       e.printStackTrace();
                   }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network failure shows a generic message and leaves the selection as it was.
                Toast.makeText(mContext, "网络连接错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });


    }

    //删除购物车中的商品
    public void deleteGDInShopCar(String id) {
        try {
            // Uses the same login check as downOrderFirst, so with no stored user no request is
            // sent.
            user = App.dbManager.findFirst(User.class);
            if(user==null){
                Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
                mContext.startActivity(new Intent(mContext, LoginActivity2.class));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(user==null){
            return;
        }
        RequestParams requestParams = NetUtils.getRequestParams("mk.carts.cartDel.post");
        requestParams.addBodyParameter("token", user.getToken());
        // Only the cart entry's id is sent; the quantity plays no part in deletion.
        requestParams.addBodyParameter("cart_id", id);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("deletGDInShopcar", s);
                try {
                    JSONObject jsob = new JSONObject(s);
                    int code = jsob.getInt("code");
                    // Only code 1 gives feedback; other codes and unparsable replies are silent,
                    // and the good already removed from the rows stays removed either way.
                    if (code == 1) {
                        Toast.makeText(mContext, "购物车商品删除成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network error only a message is shown; the dialog has already removed the
                // good from the rows.
                Toast.makeText(mContext, "购物车商品删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
