/*
 * Lets the user rate and comment on each good of one order, then submits the review. onCreate
 * reads the first stored User and the order's goods from the local database using the "orderId"
 * extra, fills the list through LVAdapter, and wires three store-rating bars whose values are kept
 * as strings. LVAdapter builds each row once and caches it in rows. publishComment later walks
 * those rows by position, keeps only goods with non-empty text, joins "goodsId|value," pairs into
 * score and comment strings, and posts them with the store ratings. On a reply with code 1 it
 * opens MyOrderActivity and closes.
 */
package com.alnedex.gzgw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.OrderGoodsCPO;
import com.alnedex.gzgw.domain.OrderGoodsWRG;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GoodCommentActivity extends AppCompatActivity {

    /*相关信息设置*/
    @ViewInject(R.id.lv_commentgoodList)
    public ListView lv_commentgoodList;
    /**
     * getView reassigns these row widgets for every row it inflates, so they point only at the
     * most recently built row; per-good values are read through rows instead.
     */
    public ImageView img_cg_icon;
    public TextView tv_cg_name,tv_cg_price;
    public EditText et_cg_comment;
    public RatingBar rating_good;
    @ViewInject(R.id.rating_1)
    public RatingBar rating_1;
    @ViewInject(R.id.rating_2)
    public RatingBar rating_2;
    @ViewInject(R.id.rating_3)
    public RatingBar rating_3;
    @ViewInject(R.id.btn_comment)
    public Button btn_comment;
    Intent intent;
    /**
     * Filled in onCreate from the local database (the to-receive table, else the completed tab's)
     * with the rows whose or_order_Id matches the extra. If the query throws, it stays empty.
     */
    List<OrderGoodsWRG> goodsList=new ArrayList<>();
    User user=null;//初始化

    /**
     * Filled together in publishComment, so entry k of each list belongs to the same good, which
     * the join loop relies on.
     */
    List<String> scoreList=new ArrayList<>();//评分组
    List<String> commentList=new ArrayList<>();//评论组
    /** Each good's row by position, made once, so typed text and ratings survive scrolling. */
    SparseArray<View> rows=new SparseArray<>();
    /**
     * Start as the bars' values in onCreate and follow the change listeners. String.valueOf on the
     * float gives text such as "4.0".
     */
    public String store_desccredit,store_servicecredit,store_deliverycredit;//店铺信用，服务态度，送货速度
    public String rat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_comment);
        // Binds the @ViewInject fields to views of the layout just set, so it must follow
        // setContentView and come before any use of those fields below.
        x.view().inject(this);
        intent=getIntent();
        try {
            // Its token is sent with the review in publishComment.
            user = App.dbManager.findFirst(User.class);
            Log.d("or_order_Id", intent.getStringExtra("orderId"));
            goodsList = App.dbManager.selector(OrderGoodsWRG.class).where("or_order_Id", "=", intent.getStringExtra("orderId")).
                    findAll();
            // An order reviewed from the completed tab is usually not in the to-receive table, which
            // that tab replaces on each load: its goods then come from the completed tab's table.
            if (goodsList == null || goodsList.isEmpty()) {
                goodsList = new ArrayList<>();
                // Copies only the id, name, price and image url, which are the only fields
                // LVAdapter and publishComment read.
                for (OrderGoodsCPO done : App.dbManager.selector(OrderGoodsCPO.class).where("or_order_Id", "=", intent.getStringExtra("orderId")).findAll()) {
                    OrderGoodsWRG good = new OrderGoodsWRG();
                    good.setOr_order_goodsId(done.getOr_order_goodsId());
                    good.setOg_goods_name(done.getOg_goods_name());
                    good.setOg_goods_price(done.getOg_goods_price());
                    good.setOg_goods_image_url(done.getOg_goods_image_url());
                    goodsList.add(good);
                }
            }
            Log.d("or_order_Id.size()", goodsList.size()+"");
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Set after goodsList is final; the adapter reads the field itself, so a later
        // reassignment would not be seen by the list.
        lv_commentgoodList.setAdapter(new LVAdapter());//填充上拉列表
/*整体信用评分赋值*/
        store_desccredit=String.valueOf(rating_1.getRating());
        store_servicecredit=String.valueOf(rating_2.getRating());
        store_deliverycredit=String.valueOf(rating_3.getRating());
        rating_1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                ratingBar.setRating(v);
                store_desccredit=String.valueOf(v);
            }
        });
        rating_2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                ratingBar.setRating(v);
                store_servicecredit=String.valueOf(v);
            }
        });
        rating_3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                ratingBar.setRating(v);
                store_deliverycredit=String.valueOf(v);
            }
        });


        btn_comment.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                publishComment();
            }
        });
    }

    /**
     * Builds the score and comment strings from the goods' rows, then posts them with the three
     * store ratings.
     */
    public void publishComment() {
        String itemScore="",itemComment="";

            // 每次提交前重新收集，避免重复提交时累加旧数据
            commentList.clear();
            scoreList.clear();
            // Rows are read by position from rows; a good whose row was never shown has no comment.
            for(int i=0;i<goodsList.size();i++){
                if(rows.get(i)==null) continue;
                itemComment=((EditText)rows.get(i).findViewById(R.id.et_cg_comment)).getText().toString();
                itemScore=String.valueOf(((RatingBar)rows.get(i).findViewById(R.id.rating_good)).getRating());
                // A good that was rated but left without text is skipped in both lists, so they
                // stay the same length and only commented goods are sent.
                if(!TextUtils.isEmpty(itemComment)){
                    commentList.add(goodsList.get(i).getOr_order_goodsId()+"|"+itemComment+",");
                    scoreList.add(goodsList.get(i).getOr_order_goodsId()+"|"+itemScore+",");
                }
            }
            String score="",comment="";//用于存放组合后的字符串

            // Joins the entries. For goods 11 and 12 rated 4.0 and 5.0 the result is
            // "11|4.0,12|5.0,", and substring then drops the last comma (if any).
            for(int i=0;i<commentList.size();i++){
                // Uses commentList's size for both lists, which is valid because every add above
                // appends to both.
                score+=scoreList.get(i);
                comment+=commentList.get(i);
            }
            // Math.max keeps substring from getting an end of -1 when no good was commented: ""
            // becomes substring(0,0), an empty string, instead of throwing.
            Log.d("score", score.substring(0,Math.max(0,score.length()-1)));
            Log.d("comment",comment.substring(0,Math.max(0,comment.length()-1)));

            /*请求参数*/
            RequestParams requestParams= NetUtils.getRequestParams("mk.orders.addEvaluates.post");
            requestParams.addBodyParameter("token",user.getToken());
            requestParams.addBodyParameter("order_id",intent.getStringExtra("orderId"));
            requestParams.addBodyParameter("store_desccredit",store_desccredit);
            requestParams.addBodyParameter("store_servicecredit",store_servicecredit);
            requestParams.addBodyParameter("store_deliverycredit",store_deliverycredit);
            requestParams.addBodyParameter("score",score.substring(0,Math.max(0,score.length()-1)));
            requestParams.addBodyParameter("comment",comment.substring(0,Math.max(0,comment.length()-1)));
            //        提交数据
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    Log.d("publishComment", s);
                    try {
                        JSONObject jsob=new JSONObject(s);
                        // Only code 1 counts as success; any other code leaves the screen open
                        // with no message, and a malformed body is only logged.
                        if(jsob.getInt("code")==1){
                            Toast.makeText(GoodCommentActivity.this,"评论成功",Toast.LENGTH_SHORT).show();
                            Intent in=new Intent(GoodCommentActivity.this,MyOrderActivity.class);
                            in.putExtra("currentId",3);
                            startActivity(in);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Network errors and cancellation are ignored, so the screen stays as it was and
                // the button can be pressed again.
                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });


    }

    //listview的adapter
    class LVAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Positions in the list map one-to-one onto goodsList indices, which is what lets
            // publishComment read rows.get(i) for goodsList.get(i).
            return goodsList.size();
        }

        @Override
        public Object getItem(int i) {
            return goodsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Returns the cached row and ignores the recycled view, so each position keeps its own
            // EditText and RatingBar; rows ends up holding one view per good that has been shown.
            if(rows.get(i)!=null) return rows.get(i);
            PercentRelativeLayout view_nums=(PercentRelativeLayout)View.inflate(GoodCommentActivity.this, R.layout.goodcomment_list_item,null);
            img_cg_icon=(ImageView)view_nums.findViewById(R.id.img_cg_icon);
            tv_cg_name=(TextView)view_nums.findViewById(R.id.tv_cg_name);
            tv_cg_price=(TextView)view_nums.findViewById(R.id.tv_cg_price);
            rating_good=(RatingBar)view_nums.findViewById(R.id.rating_good);
            et_cg_comment=(EditText)view_nums.findViewById(R.id.et_cg_comment);

            //填充对应的信息
            x.image().bind(img_cg_icon,goodsList.get(i).getOg_goods_image_url());
            tv_cg_name.setText(goodsList.get(i).getOg_goods_name());
            tv_cg_price.setText(goodsList.get(i).getOg_goods_price());
            // Sets the bar to the value passed to the listener. The value actually submitted is
            // read later from the row in publishComment, which rows keeps.
            rating_good.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    ratingBar.setRating(v);
                }
            });
            // Cached under the adapter position before returning, so later calls for i and
            // publishComment's lookup both get this same view.
            rows.put(i,view_nums);
            return view_nums;
        }
    }
}
