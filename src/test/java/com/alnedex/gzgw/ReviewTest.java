/*
 * Reviews are reached two ways. reviewOrderFour confirms receipt of order 4 on the to-receive tab
 * and accepts the follow-up dialog, while the third test presses the done tab's review button on
 * order 5. rate fills a row's rating bar and comment by list position, and newestReview opens a
 * good's review screen and reads its first row. After posting, the results are checked through the
 * server's goods comment API and on those screens. The checks include that a good left without a
 * comment has no reviews and that rows scrolled out of view on a short screen still post.
 */
package com.alnedex.gzgw;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alnedex.gzgw.activity.GoodCommentActivity;
import com.alnedex.gzgw.activity.GoodsCommentListActivity;
import com.alnedex.gzgw.activity.MyOrderActivity;
import com.alnedex.gzgw.fragment.ComplementOrderFragment;
import com.alnedex.gzgw.fragment.WaitRceviceGoodsFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.alnedex.gzgw.ConfirmOrderTest.orders;
import static com.alnedex.gzgw.MyOrdersTest.openOrders;
import static com.alnedex.gzgw.MyOrdersTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Review: after confirming receipt, each good's rating and comment and the store ratings are posted. */
@Config(qualifiers = "h1000dp")
public class ReviewTest extends AppTestBase {

    /** The to-receive tab: confirms receipt of order 4 (goods 18 and 16) and accepts the offer to review it. */
    private GoodCommentActivity reviewOrderFour() throws Exception {
        MyOrderActivity orders = openOrders(R.id.img_me_daishouhuo);
        WaitRceviceGoodsFragment toReceive = tab(orders, 2);
        waitFor(() -> toReceive.lv_wReGoods.getChildCount() > 0);
        toReceive.lv_wReGoods.getChildAt(0).findViewById(R.id.btn_confirmReceiveGood).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The confirmed order leaves the to-receive list, so the adapter empties once the server
        // has moved it.
        waitFor(() -> toReceive.lv_wReGoods.getAdapter().getCount() == 0);
        // Order 4's pay SN reads back state 40 after receipt is confirmed.
        assertEquals("40", orders(server, "830000000000000003").getJSONObject(0).getString("order_state"));
        // A second dialog offers to review, and accepting it starts the review screen from the
        // orders screen.
        confirm(DialogInterface.BUTTON_POSITIVE);
        GoodCommentActivity review = next(orders);
        // Idles the main looper so the review list has laid out its rows before callers count
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return review;
    }

    private static void rate(GoodCommentActivity review, int row, float stars, String comment) {
        // getChildAt takes an index among the visible rows, so the list position is shifted by the
        // first visible one, and the row must be on screen.
        View v = review.lv_commentgoodList.getChildAt(row - review.lv_commentgoodList.getFirstVisiblePosition());
        ((RatingBar) v.findViewById(R.id.rating_good)).setRating(stars);
        ((EditText) v.findViewById(R.id.et_cg_comment)).setText(comment);
    }

    /** The good's reviews screen, as the detail screen opens it. */
    private static GoodsCommentListActivity reviews(String goodsId) {
        // Only the goodsId extra is passed.
        return start(new Intent(RuntimeEnvironment.getApplication(), GoodsCommentListActivity.class)
                .putExtra("goodsId", goodsId));
    }

    /** The text of the newest review on the good's reviews screen. */
    private static String newestReview(String goodsId) {
        GoodsCommentListActivity list = reviews(goodsId);
        waitFor(() -> list.lv_goodComment.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return text(list.lv_goodComment.getChildAt(0), R.id.tv_gc_context);
    }

    @Test
    public void theReviewIsPostedTheDoneTabOpensAndTheGoodListsIt() throws Exception {
        GoodCommentActivity review = reviewOrderFour();
        assertEquals(2, review.lv_commentgoodList.getChildCount());
        assertEquals("鲜牛奶1L", text(review.lv_commentgoodList.getChildAt(0), R.id.tv_cg_name));
        rate(review, 0, 4, "牛奶很新鲜");
        rate(review, 1, 2, "");                         // left without a comment: not posted
        review.rating_1.setRating(5);
        review.rating_2.setRating(4);
        review.rating_3.setRating(3);
        click(review, R.id.btn_comment);
        waitForToast("评论成功");
        assertTrue(review.isFinishing());
        MyOrderActivity orders = next(review);
        // Page 3 of the orders screen is the done tab, and posting the review moves the screen
        // there.
        assertEquals(3, ((ViewPager) orders.findViewById(R.id.viewPager)).getCurrentItem());

        // Reads good 18's comments straight from the server API, where the newest item's
        // geval_scores holds the 4 stars given.
        JSONArray milk = api(server, "mk.goods.goodsComments.get", "goods_id", "18").getJSONObject("result")
                .getJSONArray("items");
        assertEquals("4", milk.getJSONObject(0).getString("geval_scores"));
        // endsWith is used because the shown text can carry more before the comment.
        assertTrue(newestReview("18").endsWith("牛奶很新鲜"));
        // Good 16 was rated but given no comment, so its screen reports that it has no reviews.
        reviews("16");
        waitForToast("此商品暂无评价");
    }

    @Test
    @Config(qualifiers = "h480dp")
    public void onAShortScreenEmptyThenScrolledReviewsAreKeptAndPosted() throws Exception {
        GoodCommentActivity review = reviewOrderFour();
        assertEquals(1, review.lv_commentgoodList.getChildCount());   // the second good is below
        click(review, R.id.btn_comment);                                // nothing typed yet
        // Settling gives an empty submit time to finish the screen, which must not happen.
        settle();
        assertFalse(review.isFinishing());
        rate(review, 0, 4, "牛奶很新鲜");
        // setSelection(1) scrolls the second good into view, and rate finds it at visible index 1
        // - 1 = 0.
        review.lv_commentgoodList.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        rate(review, 1, 2, "坚果有点潮");
        // Scrolling back reuses the row views, and both posted texts below show that the entered
        // values outlive that.
        review.lv_commentgoodList.setSelection(0);                     // back up to the first good
        shadowOf(Looper.getMainLooper()).idle();
        click(review, R.id.btn_comment);
        waitForToast("评论成功");
        assertTrue(newestReview("18").endsWith("牛奶很新鲜"));
        assertTrue(newestReview("16").endsWith("坚果有点潮"));
    }

    @Test
    public void theDoneTabsReviewListsTheOrdersGoodsWhileAnotherOrderWaits() throws Exception {
        MyOrderActivity orders = openOrders(R.id.img_me_yiwancheng);
        // The to-receive rows must be present before the done tab is read, so order 4 is still
        // waiting while order 5 is reviewed.
        WaitRceviceGoodsFragment toReceive = tab(orders, 2);          // order 4 fills the to-receive table
        waitFor(() -> toReceive.lv_wReGoods.getChildCount() > 0);
        ComplementOrderFragment done = tab(orders, 3);
        // Both done orders must be laid out, and child index 1 is order 5.
        waitFor(() -> done.lv_waitco != null && done.lv_waitco.getChildCount() == 2);
        done.lv_waitco.getChildAt(1).findViewById(R.id.btn_goComment).performClick();   // order 5
        GoodCommentActivity review = next(orders);
        shadowOf(Looper.getMainLooper()).idle();
        // The review screen lists order 5's two goods, not order 4's.
        assertEquals(2, review.lv_commentgoodList.getChildCount());
        assertEquals("阳光玫瑰葡萄", text(review.lv_commentgoodList.getChildAt(0), R.id.tv_cg_name));
        assertEquals("海南香蕉", text(review.lv_commentgoodList.getChildAt(1), R.id.tv_cg_name));
        rate(review, 0, 5, "葡萄很甜");
        rate(review, 1, 3, "香蕉还行");
        click(review, R.id.btn_comment);
        waitForToast("评论成功");
        // Good 9 receives the second row's comment.
        assertTrue(newestReview("9").endsWith("香蕉还行"));
    }
}
