/*
 * Runs PelvitoSDK on channel 30001 and checks that login, account switch, role report and pay are
 * answered through TiantianSDK. setUp clears the hook and inits from a channel.properties naming
 * 30001. tearDown puts TiantianSDK's static pay answer back to false, so the next test starts from
 * unpaid.
 */
package com.pelvito.sdk.hook;

import static com.pelvito.sdk.ChannelTestSupport.*;
import static org.junit.Assert.*;

import com.pelvito.sdk.PelvitoSDK;
import com.tiantian.sdk.TiantianSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channel 30001: the SDK's calls go through TiantianAdapter to the channel's stand-in SDK. */
@RunWith(RobolectricTestRunner.class)
public class TiantianAdapterTest {
    private RecordingCallback callback;
    private PelvitoSDK sdk;

    @Before
    public void setUp() throws Exception {
        resetHook();
        callback = new RecordingCallback();
        sdk = PelvitoSDK.Init(activityWithChannelFile("channel_id=30001\n"), callback);
    }

    @After
    public void tearDown() {
        TiantianSDK.setPayAnswer(false);
    }

    @Test
    public void loginAndSwitchSignInTheDeviceGuest() throws Exception {
        sdk.login();
        // The login answer is delivered through the main looper, so the test waits for it.
        waitFor(() -> !callback.logins.isEmpty());
        JSONObject user = new JSONObject(callback.logins.get(0));
        assertFalse(user.getString("login_auth_key").isEmpty());

        sdk.switchAccount();
        waitFor(() -> !callback.switches.isEmpty());
        JSONObject again = new JSONObject(callback.switches.get(0));
        // Switching signs the same device guest in again, so user_sub_id is unchanged.
        assertEquals(user.getString("user_sub_id"), again.getString("user_sub_id"));
    }

    @Test
    public void roleReachesTheChannelSdk() throws Exception {
        sdk.setRoleData("r9", "hero", "12", "s3", "三区", null);
        // The role is read straight after the call with no wait, so it reaches TiantianSDK
        // synchronously.
        JSONObject role = TiantianSDK.getRole();
        assertEquals("r9", role.getString("role_id"));
        assertEquals("三区", role.getString("server_name"));
    }

    @Test
    public void payAnswersUnpaidUnlessTheBillingSaysPaid() throws Exception {
        sdk.login();
        waitFor(() -> !callback.logins.isEmpty());
        sdk.pay("r9", "hero", "s3", "6", "order-9");
        waitFor(() -> callback.pays.size() == 1);
        JSONObject unpaid = new JSONObject(callback.pays.get(0));
        // With the default answer the billing reports unpaid, yet order_id is still echoed back.
        assertFalse(unpaid.getBoolean("is_success"));
        assertEquals("order-9", unpaid.getString("order_id"));

        // Flips the static answer that tearDown restores.
        TiantianSDK.setPayAnswer(true);
        sdk.pay("r9", "hero", "s3", "6", "order-10");
        waitFor(() -> callback.pays.size() == 2);
        assertTrue(new JSONObject(callback.pays.get(1)).getBoolean("is_success"));
    }
}
