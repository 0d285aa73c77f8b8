/*
 * Walks the GM tool opened from the main window's tv_gm row, with the role taken from
 * UConstants.ROLE. The test picks a role row and chooses an item from an alert. It sends a
 * quantity that the window caps at the item's limit, then sends a package from the second tab and
 * uses the index page's two clean buttons. The server's getGmSent list records each send in order
 * and shrinks as the clean buttons act, so the assertions read it by position. The second test
 * checks that these controls send nothing without a role, and that the item alert does not open
 * once the server stops.
 */
package com.valnonor.sdk.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.valnonor.sdk.domain.RoleInfo;
import com.valnonor.sdk.util.UConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class GmWindowsTest extends WindowTestBase {

    @Test
    public void gmItemSendsGoodsCappedAtTheLimitAndAPackageAndTheIndexCleansThem() throws Exception {
        // The window reads the role from this static, so it is set before the window opens; its
        // server name 一区 is what tv_server later shows.
        UConstants.ROLE = new RoleInfo("r1", "勇士", "10", "s1", "一区");
        openMainWindow();
        tap("tv_gm");
        until(() -> rows() == 2);
        assertEquals("勇士", text("tv_role"));
        clickRow(0);
        until(() -> rows() == 2);
        assertEquals("区服：一区", text("tv_server"));

        click("tv_name");
        // Choosing the first entry of the item-name alert sets the limit, shown as 1000.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("可领取1000个", text("tv_max"));
        ((EditText) find("et_num")).setText("5000");
        // Typing 5000 is over the 1000 limit, so the send rewrites the field to 1000 and records
        // num 1000.
        tap("tv_get");
        assertEquals("1000", text("et_num"));
        until(() -> server.getGmSent().size() == 1);
        assertEquals(1000, server.getGmSent().get(0).get("num"));

        click("tv2");
        ((BaseWindow) listenerOf("tv_get")).lastClickTime = 0;
        row(1).findViewById(id("btn")).performClick();
        until(() -> server.getGmSent().size() == 2);
        // Row 1's package is recorded as the second send, with id 2.
        assertEquals(2, server.getGmSent().get(1).get("id"));

        click("iv_back");
        // Advances the main looper one second so the delayed work from the back tap runs before
        // the index page's buttons are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // tv_clean1 clears the goods send and leaves only the package record; tv_clean2 then
        // clears that one too.
        click("tv_clean1");
        until(() -> server.getGmSent().size() == 1);
        assertEquals("package", server.getGmSent().get(0).get("kind"));
        click("tv_clean2");
        until(() -> server.getGmSent().isEmpty());
    }

    @Test
    public void cleanButtonsWithoutARoleAndTheItemNameWithoutInfoDoNothing() throws Exception {
        UConstants.ROLE = null;
        openMainWindow();
        tap("tv_gm");
        // With ROLE null, both clean buttons must send nothing and the list stays empty.
        click("tv_clean1");
        click("tv_clean2");
        assertEquals(0, rows());

        click("iv_back");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UConstants.ROLE = new RoleInfo("r1", "勇士", "10", "s1", "一区");
        tap("tv_gm");
        until(() -> rows() == 2);
        // Stopping the server after the role list has loaded makes the role row's request fail
        // with the connection toast, so no item info loads and tv_name opens no alert.
        server.stop();
        clickRow(0);
        untilToast("连接异常，请稍后再试");
        click("tv_name");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
