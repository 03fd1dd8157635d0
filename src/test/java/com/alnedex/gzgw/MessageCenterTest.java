/*
 * Tests of the message center opened from the Me tab. rows() joins each row's title, body and time
 * from freshly built adapter views, and time() formats the expected timestamps the same way. The
 * test deletes a middle message, checks the server by reopening, then makes the reload after a
 * delete fail.
 */
package com.alnedex.gzgw;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.gzgw.activity.InfoCenterAcivity;

import org.junit.Test;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;

public class MessageCenterTest extends AppTestBase {

    private static InfoCenterAcivity open(MainActivity main) {
        meTab(main).layout_infoCenter.performClick();
        InfoCenterAcivity messages = next(main);
        waitFor(() -> messages.lv_infocenter.getAdapter() != null);
        return messages;
    }

    /** Each row's title, body and time, newest first. */
    private static String rows(InfoCenterAcivity messages) {
        ListView lv = messages.lv_infocenter;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Rows are built through getView with no view to reuse, so rows scrolled out of view
            // are read too.
            View v = lv.getAdapter().getView(i, null, lv);
            for (int id : new int[]{R.id.message_title, R.id.tv_message_body, R.id.tv_message_time}) {
                sb.append(((TextView) v.findViewById(id)).getText()).append('|');
            }
        }
        return sb.toString();
    }

    private static String time(long seconds) {
        // Epoch seconds times 1000 give the milliseconds the formatter takes, so 1718100000
        // becomes 1718100000000, shown in the default zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(seconds * 1000);
    }

    @Test
    public void messagesAreListedWithTheirTimesAndDeleted() {
        MainActivity main = login();
        InfoCenterAcivity messages = open(main);
        String third = "系统维护通知|本周四凌晨2:00-4:00系统维护，届时暂停下单。|" + time(1718100000) + "|";
        String second = "端午节配送安排|端午节期间配送时间调整为9:00-20:00。|" + time(1717500000) + "|";
        String first = "欢迎加入|欢迎使用社区便利店，新会员首单满20元立减5元。|" + time(1716900000) + "|";
        assertEquals(third + second + first, rows(messages));

        ListView lv = messages.lv_infocenter;
        // Row 1 is the middle message, so the first and third remain.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.img_deletea).performClick();
        waitForToast("消息删除成功");
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals(third + first, rows(messages));
        // Reopening the screen reloads from the server, which proves the delete was stored.
        assertEquals(third + first, rows(open(main)));

        server.failing = "mk.message.sysMessageList.get"; // the reload after the next delete fails
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.img_deletea).performClick();
        // The delete succeeds but the list cannot reload, so it ends up showing no rows.
        waitFor(() -> lv.getChildCount() == 0);
    }
}
