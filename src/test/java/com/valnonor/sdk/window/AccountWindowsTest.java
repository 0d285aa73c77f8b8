/*
 * Drives the main window's account rows from the floating button and checks each flow against the
 * server's answers. It covers listing and renaming a sub-account in a dialog, a cancellation form
 * that needs the disclaimer ticked, and claiming a coupon that then shows under the user's own
 * coupons. It also claims a gift whose row button then copies its code. Each test opens the main
 * window first and then waits with until or untilToast, because lists and toasts appear only after
 * the requests answer.
 */
package com.valnonor.sdk.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnonor.sdk.domain.GiftResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The main window's account rows: sub-accounts, cancellation, coupons and gifts. */
public class AccountWindowsTest extends WindowTestBase {

    @Test
    public void subAccountsAreListedAndRenamed() throws Exception {
        openMainWindow();
        tap("tv_accounts");
        // The list fills only after its request answers, so the test polls until the two
        // sub-account rows are laid out.
        until(() -> rows() == 2);
        assertEquals("小号1", rowText(0));
        // Tapping a row opens a rename dialog; the dialog closing and the row title changing are
        // checked in one wait, since both follow the rename's answer.
        clickRow(0);
        ((EditText) inDialog("et")).setText("大号");
        ((Button) inDialog("btn")).performClick();
        until(() -> !dialog().isShowing() && "大号".equals(rowText(0)));
    }

    @Test
    public void cancellationIsRefusedUntilTheDisclaimerIsTicked() throws Exception {
        openMainWindow();
        tap("tv_service");
        click("tv_cancellation");
        // The prompt names the signed-in user, whose name the base setup copies from the server
        // into UConstants.USERNAME.
        assertEquals("请输入player01的账号密码", text("tv_username"));
        ((EditText) find("et")).setText("123456");
        // With the disclaimer unticked, the submit's toast is read straight after the click, with
        // no wait.
        click("btn");
        assertEquals("请先阅读并同意免责声明", ShadowToast.getTextOfLatestToast());
        click("tv_check");
        click("btn");
        untilToast("已提交请等待审核");
    }

    @Test
    public void couponIsRedeemedAndThenListedInMyCoupons() throws Exception {
        openMainWindow();
        tap("tv_coupon");
        until(() -> rows() == 3);
        // Row 1 is the coupon claimed here; after the success toast the coupon dialog must be
        // closed.
        clickRow(1);
        untilToast("领取成功");
        assertFalse(dialog().isShowing());
        // tv_more switches to the user's own coupons, where only the one just claimed appears,
        // titled by its rule.
        click("tv_more");
        until(() -> rows() == 1);
        assertEquals("满20减2", rowText(0));
    }

    @Test
    public void claimedGiftGivesACodeThatASecondTapCopies() throws Exception {
        openMainWindow();
        tap("tv_gift");
        until(() -> rows() == 10);
        // The claim goes through the row's own button, not a click on the row.
        row(0).findViewById(id("btn")).performClick();
        untilToast("领取成功");
        // While the claim dialog shows, the first child in the layout that holds its text is a
        // progress bar.
        assertTrue(((ViewGroup) inDialog("tv").getParent()).getChildAt(0) instanceof ProgressBar);
        // The code is read from the list's data item rather than its view, and must carry the
        // GIFT1- prefix.
        GiftResult.ListsBean gift = (GiftResult.ListsBean) list("lv").getItemAtPosition(0);
        assertTrue(gift.getCode().startsWith("GIFT1-"));
        // Once claimed, the same button's label becomes 复制 (copy), and a second tap puts the
        // stored code on the clipboard.
        until(() -> "复制".equals(((TextView) row(0).findViewById(id("btn"))).getText().toString()));
        row(0).findViewById(id("btn")).performClick();
        assertEquals(gift.getCode(), clipboard());
    }
}
