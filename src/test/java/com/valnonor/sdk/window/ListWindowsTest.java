/*
 * Checks the main window's list and page rows against the server. Messages, strategies and trades
 * are paged as the list is scrolled to its end, and the recharge form is tried with preset and
 * typed amounts. The tests also cover two schedule tabs, claiming a finished task, and the web
 * window's handling of links. Paging relies on rows() leaving out the load-more footer and on
 * scrollToEnd idling the looper so the next page's request starts. Tests that stop the server
 * check the failure toast and footer text, and one starts a second server at a new base URL to
 * retry.
 */
package com.valnonor.sdk.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.server.UserCentreServer;

import org.junit.Test;

/** The main window's list and page rows: messages, recharge, schedule, guides, tasks, trades, web. */
public class ListWindowsTest extends WindowTestBase {

    @Test
    public void messagesArePagedAndARowOpensItsPage() throws Exception {
        openMainWindow();
        tap("tv_message");
        // The first page holds 10 messages and the second adds 5; a third scroll finds none and
        // toasts.
        until(() -> rows() == 10);
        scrollToEnd();
        until(() -> rows() == 15);
        scrollToEnd();
        untilToast("没有更多消息");
        // The last row, message 15, is laid out after the scrolls and opens the detail window,
        // whose WebView loads msg/15 under the base URL.
        clickRow(14);
        assertEquals("详情", text("tv_title"));
        WebView page = find("wv");
        assertEquals(UConstants.BASE_URL + "msg/15", shadowOf(page).getLastLoadedUrl());
        assertTrue(page(shadowOf(page).getLastLoadedUrl()).contains("<h1>消息15</h1>"));
    }

    @Test
    public void rechargeTakesPresetAndTypedAmountsAndAlipayAndWechatLeaveItUnpaid() throws Exception {
        UConstants.PTB_SWITCH = 1;
        openMainWindow();
        tap("tv_ptb_charge");
        // The amount starts at 10, the tv2 preset shows 500 coins, and typing 30 shows 300, so
        // each yuan here gives ten coins: 30 × 10 = 300.
        assertEquals("10", text("et"));
        click("tv2");
        assertEquals("500", text("tv_ptb"));
        ((EditText) find("et")).setText("30");
        assertEquals("300", text("tv_ptb"));
        assertEquals("30", text("tv_amount"));
        // PayTask's payV2 answers 6001 unless answerPaid(true) was called, so this payment fails;
        // the order string must still end with the typed 30.
        click("tv_alipay");
        untilToast("支付失败");
        assertTrue(PayTask.lastOrderInfo.endsWith("total_amount=30"));

        tap("tv_wechat");
        until(() -> find("wv") != null);
        WebView page = find("wv");
        String html = page(shadowOf(page).getLastLoadedUrl());
        assertTrue(html.contains("<p>30元</p>"));
        // Because the leading .* is greedy, the regex keeps the value of the last href in the
        // page.
        String link = html.replaceFirst("(?s).*href=\"([^\"]*)\".*", "$1");
        assertTrue(link.startsWith("weixin://"));
        shadowOf(activity.getApplication()).checkActivities(true); // no WeChat installed here
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        untilToast("请先安装微信");
        // The balance stays at the 100 the main window starts with, since neither payment went
        // through.
        assertEquals(100, server.getBalance());
    }

    @Test
    public void scheduleTabsListTheirOwnServers() throws Exception {
        openMainWindow();
        tap("tv_schedule");
        // Each tab lists seven servers; btn0 switches tabs, and the first row changes from S1服 to
        // S2服 while the count stays 7.
        until(() -> rows() == 7);
        assertEquals("S1服", rowText(0));
        click("btn0");
        until(() -> "S2服".equals(rowText(0)));
        assertEquals(7, rows());
    }

    @Test
    public void strategiesArePaged() throws Exception {
        openMainWindow();
        tap("tv_strategy");
        // After the first page the scroll must bring the total to eight rows, with 攻略7 at position
        // 6.
        until(() -> rows() >= 6);
        scrollToEnd();
        until(() -> rows() == 8);
        assertEquals("攻略7", rowText(6));
    }

    @Test
    public void finishedTaskRewardIsClaimed() throws Exception {
        openMainWindow();
        tap("tv_task");
        until(() -> rows() == 2);
        assertEquals("每日0点刷新任务", text("tv"));
        assertEquals("每日登录  可领取", rowText(0));
        // Tapping the finished task's row claims it, and the balance rises by 5, from 100 to 105.
        row(0).performClick();
        until(() -> "每日登录  已完成".equals(rowText(0)));
        assertEquals(105, server.getBalance());
        // With the server stopped, btn0's reload fails; the toast shows and the adapter's footer
        // reads 加载失败.
        server.stop();
        click("btn0");
        untilToast("连接异常，请稍后再试");
        assertEquals("加载失败", ((TaskWindow) listenerOf("btn0")).adapter.footer.getText().toString());
    }

    @Test
    public void tradesArePagedAndAFailedPageIsRetriedFromTheFooter() throws Exception {
        openMainWindow();
        tap("tv_trade");
        until(() -> rows() == 10);
        assertEquals("账号1", rowText(0));
        // The server stops before the scroll, so the second page's request fails and the footer
        // offers a retry.
        server.stop();
        scrollToEnd();
        untilToast("连接异常，请稍后再试");
        ListView lv = list("lv");
        // The footer is the last laid-out child of the list.
        TextView footer = (TextView) lv.getChildAt(lv.getChildCount() - 1);
        assertEquals("加载失败，点击重试", footer.getText().toString());

        // A new server at a new base URL lets the footer's retry add row 11, after which the
        // footer reports no more rows; the test stops this server itself, because teardown stops
        // only the field server.
        UserCentreServer again = new UserCentreServer();
        UConstants.setBaseUrl(again.start());
        footer.performClick();
        until(() -> rows() == 11);
        assertEquals("没有更多了", footer.getText().toString());
        again.stop();
    }

    @Test
    public void webWindowShowsItsTitleAndCopiesWancopyLinks() throws Exception {
        openMainWindow();
        click("tv_post");
        assertEquals("详情", text("tv_title"));
        WebView page = find("wv");
        assertEquals(UConstants.BASE_URL + "post/1", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "wancopy://?%E5%85%91%E6%8D%A2%E7%A0%81A1"));
        assertEquals("兑换码A1", clipboard());
        // A bare % that is not a valid escape is still copied as written.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "wancopy://?100%"));
        assertEquals("100%", clipboard());
    }
}
