/*
 * Lists the reviews of one product, whose id arrives in the "goodsId" extra that
 * GoodInfoDetailActivity sets before starting this screen. onCreate injects the views, keeps the
 * intent and calls getCommentList, which requests up to 1000 reviews in a single page. Each JSON
 * item becomes a Comment, and the list goes to a new GoodsCommentAdapter on the ListView. The back
 * image just finishes the screen.
 */
package com.alnedex.gzgw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.apapter.GoodsCommentAdapter;
import com.alnedex.gzgw.domain.Comment;
import com.alnedex.gzgw.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GoodsCommentListActivity extends AppCompatActivity {
    @ViewInject(R.id.img_gc_back)
    public ImageView img_gc_back;
    @ViewInject(R.id.lv_goodComment)
    public ListView lv_goodComment;
    public GoodsCommentAdapter adapter;
    /**
     * Kept from onCreate so getCommentList can read the "goodsId" extra.
     */
    Intent intent=null;
    /**
     * Shared with the adapter built in the callback; cleared at the start of each response.
     */
    List<Comment > commentList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_comment_list);
        x.view().inject(this);
        intent=getIntent();
        getCommentList();
        img_gc_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void getCommentList(){
        Log.d("lnjknaodjoad",intent.getStringExtra("goodsId"));
        RequestParams requestParams = NetUtils.getRequestParams("mk.goods.goodsComments.get");
        requestParams.addBodyParameter("goods_id",intent.getStringExtra("goodsId"));
        // Page 1 with size 1000 fetches up to 1000 reviews in one response, and no further pages
        // are requested.
        requestParams.addBodyParameter("pagesize","1000");
        requestParams.addBodyParameter("curpage","1");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("getCommentList",result);
                commentList.clear();
                try {
                    JSONObject jsob=new JSONObject(result);
                    // Codes other than 1 and network errors (onError is empty) leave the list as
                    // it was, with no message.
                    if (jsob.getInt("code")==1){
                        JSONArray array=jsob.getJSONObject("result").getJSONArray("items");
                        // An empty items array shows a toast and sets no adapter, so the ListView
                        // stays blank.
                        if(array.length()==0){
                            Toast.makeText(GoodsCommentListActivity.this, "此商品暂无评价", Toast.LENGTH_SHORT).show();
                        }else {
                            for (int i=0;i<array.length();i++){
                                Comment comment=new Comment();
                                // getString throws when a field is missing, and the catch then
                                // drops the whole list, including the reviews already read, and
                                // shows an error message.
                                comment.setGeval_frommembername(array.getJSONObject(i).getString("geval_frommembername"));
                                comment.setGeval_frommemberavatar(array.getJSONObject(i).getString("geval_frommemberavatar"));
                                comment.setGeval_addtime(array.getJSONObject(i).getString("geval_addtime"));
                                comment.setGeval_content(array.getJSONObject(i).getString("geval_content"));
                                commentList.add(comment);
                            }
                            // A new adapter is built after the loop so it receives the complete
                            // list.
                            adapter=new GoodsCommentAdapter(GoodsCommentListActivity.this,commentList);
                            lv_goodComment.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(GoodsCommentListActivity.this, "系统错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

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
