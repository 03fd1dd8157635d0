/*
 * Shows one order's details for one of four states chosen by the "flag" extra: unpaid, waiting to
 * be confirmed, waiting to be received, or completed. onCreate loads the order's goods from the
 * local xUtils database into the list for that state, and initUi fills the screen from that list.
 * initUi reads the same list that onCreate filled, so onCreate must fill it before calling initUi.
 * In the unpaid state, the cancel button confirms with a dialog, gathers the order ids and passes
 * them to cancelOrder, which posts a status change and deletes the local rows on success. The pay
 * button hands the pay_sn and total to the payment list screen.
 */
package com.alnedex.gzgw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.OrderGoods;
import com.alnedex.gzgw.domain.OrderGoodsCPO;
import com.alnedex.gzgw.domain.OrderGoodsWC;
import com.alnedex.gzgw.domain.OrderGoodsWRG;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Handles clicks for the cancel and pay layouts itself, while the back arrow gets its own
 * anonymous listener in each onCreate branch.
 */
public class OrderOrderActivity extends AppCompatActivity implements View.OnClickListener{

    @ViewInject(R.id.img_oo_ima1)
    public ImageView img_oo_ima1;//订单供应商的第一个商品的图片

    @ViewInject(R.id.img_oo_ima2)
    public ImageView img_oo_ima2;//订单供应商的第二个商品的图片

    @ViewInject(R.id.img_oo_ima3)
    public ImageView img_oo_ima3;//订单供应商的第三个商品的图片

    @ViewInject(R.id.img_oo_ima4)
    public ImageView img_oo_ima4;//订单供应商的第四个商品的图片

    @ViewInject(R.id.oo_paytime)
    public TextView oo_paytime;//下单时间

    @ViewInject(R.id.oo_payhowmuch)
    public TextView oo_payhowmuch;//订单总金额

    @ViewInject(R.id.ooder_paySN)
    public TextView ooder_paySN;//订单号

    @ViewInject(R.id.img_orderorder_back)
    public ImageView img_orderorder_back;//返回

    @ViewInject(R.id.layout_cancelOrder)
    public PercentRelativeLayout layout_cancelOrder;//取消订单
    @ViewInject(R.id.layout_payrightnow)
    public PercentRelativeLayout layout_payrightnow;//立即支付

    @ViewInject(R.id.oo_payname)
    public TextView oo_payname;//姓名

    @ViewInject(R.id.oo_payphone)
    public TextView oo_payphone;//电话
    @ViewInject(R.id.oo_payadress)
    public TextView oo_payadress;//地址

    /**
     * The first stored User row, or null when the lookup finds none or throws; cancelOrder reads
     * it again before sending.
     */
    User user = null;
    /**
     * Kept from getIntent() so initUi and the click handlers can read the same "flag", "pay_sn"
     * and "pay_snCo" extras.
     */
    Intent intent;

    /**
     * Rows for the unpaid state, matched on the pay_sn column; starts empty, so a failed query
     * leaves it empty.
     */
    List<OrderGoods> goodsList = new ArrayList<>();
    /**
     * Filled only by the cancel dialog, separate from goodsList, so a cancel always re-reads the
     * rows current at that moment.
     */
    List<OrderGoods> degoodsList = new ArrayList<>();

    /**
     * Rows for "waitCO", matched on or_order_Id against the "pay_snCo" extra, as are the next two
     * lists for "waitRG" and "compO".
     */
    List<OrderGoodsWC> goodsListWC = new ArrayList<>();
    List<OrderGoodsWRG> goodsListWRG = new ArrayList<>();
    List<OrderGoodsCPO> goodsListCPO = new ArrayList<>();

    /**
     * Expects a "flag" extra; if it is missing, getStringExtra returns null and the first equals
     * call throws. A flag matching none of the four values loads nothing, skips initUi and leaves
     * the back arrow without a listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_order);
        // Injection must follow setContentView, because the @ViewInject fields are looked up in
        // the layout just inflated.
        x.view().inject(this);
        try {
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        intent =getIntent();
        // Only this branch leaves the cancel and pay buttons visible. The other three branches
        // still attach the listeners but then hide both buttons.
        if(intent.getStringExtra("flag").equals("unPay")){
            try {
                // Every good of one unpaid payment shares a pay_sn, so this fetches all items paid
                // together.
                goodsList = App.dbManager.selector(OrderGoods.class).where("pay_sn","=",intent.getStringExtra("pay_sn")).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Hidden first; initUi shows it again only when the list has three or more goods.
            img_oo_ima4.setVisibility(View.GONE);
            layout_cancelOrder.setOnClickListener(this);
            layout_payrightnow.setOnClickListener(this);
            initUi();

            // Back only closes this screen and returns no result.
            img_orderorder_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderOrderActivity.this.finish();
                }
            });
        }else if(intent.getStringExtra("flag").equals("waitCO")){
            Log.d("flagWaiteCO",intent.getStringExtra("flag"));
            try {
                // These states key on the order id ("pay_snCo") instead of the pay_sn used by the
                // unpaid state.
                goodsListWC = App.dbManager.selector(OrderGoodsWC.class).where("or_order_Id", "=", intent.getStringExtra("pay_snCo")).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            Log.d("goodsListWCSize",goodsListWC.size()+"");
            img_oo_ima4.setVisibility(View.GONE);
            layout_cancelOrder.setOnClickListener(this);
            layout_payrightnow.setOnClickListener(this);
            initUi();

            img_orderorder_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderOrderActivity.this.finish();
                }
            });
            // Hidden after initUi, so nothing initUi does can bring them back in this state.
            layout_cancelOrder.setVisibility(View.GONE);
            layout_payrightnow.setVisibility(View.GONE);

        }else if(intent.getStringExtra("flag").equals("waitRG")){
            Log.d("flagWaiteCO",intent.getStringExtra("flag"));
            try {
                goodsListWRG = App.dbManager.selector(OrderGoodsWRG.class).where("or_order_Id", "=", intent.getStringExtra("pay_snCo")).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            Log.d("goodsListWCSize",goodsListWC.size()+"");
            img_oo_ima4.setVisibility(View.GONE);
            layout_cancelOrder.setOnClickListener(this);
            layout_payrightnow.setOnClickListener(this);
            initUi();

            img_orderorder_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderOrderActivity.this.finish();
                }
            });
            layout_cancelOrder.setVisibility(View.GONE);
            layout_payrightnow.setVisibility(View.GONE);

        }else if(intent.getStringExtra("flag").equals("compO")){
            Log.d("flagWaiteCO",intent.getStringExtra("flag"));
            try {
                goodsListCPO = App.dbManager.selector(OrderGoodsCPO.class).where("or_order_Id", "=", intent.getStringExtra("pay_snCo")).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            Log.d("goodsListWCSize",goodsListWC.size()+"");
            img_oo_ima4.setVisibility(View.GONE);
            layout_cancelOrder.setOnClickListener(this);
            layout_payrightnow.setOnClickListener(this);
            initUi();

            img_orderorder_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderOrderActivity.this.finish();
                }
            });
            layout_cancelOrder.setVisibility(View.GONE);
            layout_payrightnow.setVisibility(View.GONE);

        }

    }

    /**
     * Picks the list by the same flag as onCreate and fills the number, images, total, time and
     * recipient. Every branch reads item 0, so the chosen list must hold at least one row, or
     * get(0) throws IndexOutOfBoundsException.
     */
    public void initUi(){
        // Only three image slots exist, which is why both loops below stop at three.
        ImageView[] imageViews={img_oo_ima1,img_oo_ima2,img_oo_ima3};
        if(intent.getStringExtra("flag").equals("unPay")){
            ooder_paySN.setText("订单号："+intent.getStringExtra("pay_sn"));
            Log.d("paysn",intent.getStringExtra("pay_sn"));
            // With five goods, slots one to three are bound to goods 0–2 and img_oo_ima4 is shown.
            // With two goods, slots one and two are bound and img_oo_ima4 stays hidden.
            if(goodsList.size()>=3){
                img_oo_ima4.setVisibility(View.VISIBLE);
                for(int i=0;i<3;i++){
                    imageViews[i].setVisibility(View.VISIBLE);
                    x.image().bind(imageViews[i],goodsList.get(i).getOg_goods_image_url());
                    Log.d("owowonxsnaiodad",goodsList.get(i).getOg_goods_image_url());
                }
            }else{
                img_oo_ima4.setVisibility(View.GONE);
                for(int i=0;i<goodsList.size();i++){
                    imageViews[i].setVisibility(View.VISIBLE);
                    Log.d("owowonxsnaiodad",goodsList.get(i).getOg_goods_image_url());
                    x.image().bind(imageViews[i],goodsList.get(i).getOg_goods_image_url());
                }
            }
            // Price times quantity is summed over every good, as doubles parsed from strings, and
            // shown with two decimals. A non-numeric price throws NumberFormatException.
            Double allmount=0.0;
            for(int k=0;k<goodsList.size();k++){
                allmount = allmount+Double.valueOf(goodsList.get(k).getOg_goods_price())*Double.valueOf(goodsList.get(k).getOg_goods_num()); }
            // "#.00" always keeps two decimals but may drop the integer zero: a 12.5 × 2 plus 3 ×
            // 1 order prints "28.00元", while 0.5 prints ".50元".
            oo_payhowmuch.setText(new DecimalFormat("#.00").format(allmount)+"元");//订单总金额
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Log.d("LMLMLMLML",goodsList.get(0).getGoods_addTime());
            // The stored add time is read as seconds and multiplied by 1000 into the milliseconds
            // SimpleDateFormat expects, for example "1500000000" becomes 1500000000000. It is then
            // formatted in the device's default time zone.
            Long time=new Long(Long.valueOf(goodsList.get(0).getGoods_addTime())*1000);
            String payTime=format.format(time);
            oo_paytime.setText(payTime);

            // Name, phone and address come from the first row only, taken to be the same for every
            // row of the order.
            oo_payname.setText(goodsList.get(0).getGoods_reName());
            oo_payphone.setText(goodsList.get(0).getGoods_reMob());
            // Only the text before the first space is shown: "A B C" displays "A", and an empty
            // address displays an empty string.
            String[] address = goodsList.get(0).getGoods_reAddress().split(" ");
            oo_payadress.setText(address[0]);
        }else if(intent.getStringExtra("flag").equals("waitCO")){
            // From here the three remaining branches repeat the unpaid logic against their own
            // lists, differing only in the list read and the "pay_snCo" extra shown as the number.
            ooder_paySN.setText("订单号："+intent.getStringExtra("pay_snCo"));
            Log.d("paysn",intent.getStringExtra("pay_snCo"));
            if(goodsListWC.size()>=3){
                img_oo_ima4.setVisibility(View.VISIBLE);
                for(int i=0;i<3;i++){
                    imageViews[i].setVisibility(View.VISIBLE);
                    x.image().bind(imageViews[i],goodsListWC.get(i).getOg_goods_image_url());
                    Log.d("owowonxsnaiodad",goodsListWC.get(i).getOg_goods_image_url());
                }
            }else{
                img_oo_ima4.setVisibility(View.GONE);
                for(int i=0;i<goodsListWC.size();i++){
                    imageViews[i].setVisibility(View.VISIBLE);
                    Log.d("owowonxsnaiodad",goodsListWC.get(i).getOg_goods_image_url());
                    x.image().bind(imageViews[i],goodsListWC.get(i).getOg_goods_image_url());
                }
            }
            Double allmount=0.0;
            for(int k=0;k<goodsListWC.size();k++){
                allmount = allmount+Double.valueOf(goodsListWC.get(k).getOg_goods_price())*Double.valueOf(goodsListWC.get(k).getOg_goods_num()); }
            oo_payhowmuch.setText(new DecimalFormat("#.00").format(allmount)+"元");//订单总金额
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Log.d("LMLMLMLML",goodsListWC.get(0).getGoods_addTime());
            Long time=new Long(Long.valueOf(goodsListWC.get(0).getGoods_addTime())*1000);
            String payTime=format.format(time);
            oo_paytime.setText(payTime);

            oo_payname.setText(goodsListWC.get(0).getGoods_reName());
            oo_payphone.setText(goodsListWC.get(0).getGoods_reMob());
            String[] address = goodsListWC.get(0).getGoods_reAddress().split(" ");
            oo_payadress.setText(address[0]);
        }else if(intent.getStringExtra("flag").equals("waitRG")){
            ooder_paySN.setText("订单号："+intent.getStringExtra("pay_snCo"));
            Log.d("paysn",intent.getStringExtra("pay_snCo"));
            // Same rule as the unpaid branch: three or more rows bind the three slots and reveal
            // img_oo_ima4.
            if(goodsListWRG.size()>=3){
                img_oo_ima4.setVisibility(View.VISIBLE);
                for(int i=0;i<3;i++){
                    imageViews[i].setVisibility(View.VISIBLE);
                    x.image().bind(imageViews[i],goodsListWRG.get(i).getOg_goods_image_url());
                    Log.d("owowonxsnaiodad",goodsListWRG.get(i).getOg_goods_image_url());
                }
            }else{
                img_oo_ima4.setVisibility(View.GONE);
                for(int i=0;i<goodsListWRG.size();i++){
                    imageViews[i].setVisibility(View.VISIBLE);
                    Log.d("owowonxsnaiodad",goodsListWRG.get(i).getOg_goods_image_url());
                    x.image().bind(imageViews[i],goodsListWRG.get(i).getOg_goods_image_url());
                }
            }
            Double allmount=0.0;
            for(int k=0;k<goodsListWRG.size();k++){
                allmount = allmount+Double.valueOf(goodsListWRG.get(k).getOg_goods_price())*Double.valueOf(goodsListWRG.get(k).getOg_goods_num()); }
            oo_payhowmuch.setText(new DecimalFormat("#.00").format(allmount)+"元");//订单总金额
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Log.d("LMLMLMLML",goodsListWRG.get(0).getGoods_addTime());
            Long time=new Long(Long.valueOf(goodsListWRG.get(0).getGoods_addTime())*1000);
            String payTime=format.format(time);
            oo_paytime.setText(payTime);

            oo_payname.setText(goodsListWRG.get(0).getGoods_reName());
            oo_payphone.setText(goodsListWRG.get(0).getGoods_reMob());
            String[] address = goodsListWRG.get(0).getGoods_reAddress().split(" ");
            oo_payadress.setText(address[0]);
        }else if(intent.getStringExtra("flag").equals("compO")){
            ooder_paySN.setText("订单号："+intent.getStringExtra("pay_snCo"));
            Log.d("paysn",intent.getStringExtra("pay_snCo"));
            // Completed orders follow the same three-slot rule, reading goodsListCPO.
            if(goodsListCPO.size()>=3){
                img_oo_ima4.setVisibility(View.VISIBLE);
                for(int i=0;i<3;i++){
                    imageViews[i].setVisibility(View.VISIBLE);
                    x.image().bind(imageViews[i],goodsListCPO.get(i).getOg_goods_image_url());
                    Log.d("owowonxsnaiodad",goodsListCPO.get(i).getOg_goods_image_url());
                }
            }else{
                img_oo_ima4.setVisibility(View.GONE);
                for(int i=0;i<goodsListCPO.size();i++){
                    imageViews[i].setVisibility(View.VISIBLE);
                    Log.d("owowonxsnaiodad",goodsListCPO.get(i).getOg_goods_image_url());
                    x.image().bind(imageViews[i],goodsListCPO.get(i).getOg_goods_image_url());
                }
            }
            Double allmount=0.0;
            for(int k=0;k<goodsListCPO.size();k++){
                allmount = allmount+Double.valueOf(goodsListCPO.get(k).getOg_goods_price())*Double.valueOf(goodsListCPO.get(k).getOg_goods_num()); }
            oo_payhowmuch.setText(new DecimalFormat("#.00").format(allmount)+"元");//订单总金额
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Log.d("LMLMLMLML",goodsListCPO.get(0).getGoods_addTime());
            Long time=new Long(Long.valueOf(goodsListCPO.get(0).getGoods_addTime())*1000);
            String payTime=format.format(time);
            oo_paytime.setText(payTime);

            oo_payname.setText(goodsListCPO.get(0).getGoods_reName());
            oo_payphone.setText(goodsListCPO.get(0).getGoods_reMob());
            String[] address = goodsListCPO.get(0).getGoods_reAddress().split(" ");
            oo_payadress.setText(address[0]);
        }


    }
    /**
     * Cancel and pay both act on the "pay_sn" extra, so they only make sense in the "unPay" state,
     * the only one that shows them.
     */
    @Override
    public void onClick(View v) {
        // Both cases read "pay_sn", which in the states that hide these buttons may be absent from
        // the intent.
        switch (v.getId()) {
            case R.id.layout_cancelOrder:
                new AlertDialog.Builder(this).setTitle("温馨提示")
                        .setMessage("您确定取消此订单吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list is cleared and then replaced by a fresh query result;
                                // if the query throws, the cleared list stays empty and no ids are
                                // sent.
                                degoodsList.clear();
                                try {
                                    degoodsList = App.dbManager.selector(OrderGoods.class).where("pay_sn","=",intent.getStringExtra("pay_sn")).findAll();
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                String orderIds="";
                                for(int i=0;i<degoodsList.size();i++){
                                    // Each id is followed by a comma, so ids 11 and 12 build
                                    // "11,12,", and the substring below trims it to "11,12".
                                    orderIds=orderIds+degoodsList.get(i).getOr_order_Id()+",";
                                }
                                // With no rows (e.g. after a cancel), orderIds stays "" and the
                                // server answers that nothing can be cancelled.
                                Log.d("teybhiada",orderIds.substring(0,Math.max(0,orderIds.length()-1)));
                                cancelOrder(orderIds.substring(0,Math.max(0,orderIds.length()-1)),intent.getStringExtra("pay_sn"));
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                break;

            case R.id.layout_payrightnow:
                // The payment screen receives the pay_sn and the shown total without its unit, for
                // example "28.00元" becomes "28.00".
                Intent i = new Intent(this,PayMentListActivity.class);
                i.putExtra("pay_sn",intent.getStringExtra("pay_sn"));
                i.putExtra("order_amount",oo_payhowmuch.getText().toString().replace("元",""));
                startActivity(i);
                // Finishing here means back from the payment screen does not return to this order.
                this.finish();
                break;
        }
    }

   /**
    * Sends one state change setting order_status to "0" for the comma-separated OrderIds. Local
    * rows for paySn are deleted only when the reply has code 1, and the screen itself is not
    * closed or refreshed. Another code or a network error is shown as a toast.
    */
   public void cancelOrder(String OrderIds,final String paySn){

       // The user is read again here rather than reusing the value from onCreate, so a login or
       // logout since then is seen.
       try {
           user = App.dbManager.findFirst(User.class);
       } catch (DbException e) {
           e.printStackTrace();
       }

       // With no stored user, only a login prompt appears and no request is sent.
       if(user==null){
           Toast.makeText(this,"请先登录",Toast.LENGTH_SHORT).show();
       }else {
           // The method name is passed to NetUtils to build the request; token, ids and the "0"
           // status are added as body parameters and sent through xUtils' http get.
           RequestParams requestParams = NetUtils.getRequestParams("mk.orders.memberChangeOrderState.post");
           requestParams.addBodyParameter("token", user.getToken());
           requestParams.addBodyParameter("order_id", OrderIds);
           requestParams.addBodyParameter("order_status", "0");
           x.http().get(requestParams, new Callback.CommonCallback<String>() {
               @Override
               public void onSuccess(String result) {
                   Log.d("deleteOrderOrderSuccess", result);

                   try {
                       JSONObject o = new JSONObject(result);
                       // Any other code, an unparsable reply, or a network error leaves the local
                       // rows in place; the server's message or the network error is shown.
                       if (o.getInt("code") == 1) {
                           Toast.makeText(OrderOrderActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
                           try {
                               // The delete is keyed on paySn, so every good of that payment is
                               // removed in one call, matching the rows gathered for the ids.
                               App.dbManager.delete(OrderGoods.class, WhereBuilder.b("pay_sn", "=", paySn));
                           } catch (DbException e) {
                               e.printStackTrace();
                           }
                       } else {
                           // A reply without "msg", or one that is not JSON, throws JSONException,
                           // which is only printed, so no toast appears.
                           Toast.makeText(OrderOrderActivity.this, o.getString("msg"), Toast.LENGTH_SHORT).show();
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }

               @Override
               public void onError(Throwable ex, boolean isOnCallback) {
                   // Any transport failure gives the same generic network toast; the local rows
                   // stay untouched.
                   Toast.makeText(OrderOrderActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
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
}
