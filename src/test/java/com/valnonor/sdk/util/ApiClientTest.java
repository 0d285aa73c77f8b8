/*
 * Calls ApiClient against a local UserCentreServer and checks each answer both for its content and
 * for how it is delivered. Recorder keeps the result or failure, the thread it arrived on, and
 * whether await had already begun. await then runs the main looper until a callback arrives, and
 * asserts that it came on the main thread after the call returned. The tests cover a right and a
 * wrong password, a paged list and a dead connection.
 */
package com.valnonor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.server.UserCentreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final UserCentreServer server = new UserCentreServer();

    @Before
    public void startServer() throws Exception {
        UConstants.setBaseUrl(server.start());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Records what reached the callback and on which thread, and whether the call had returned. */
    static class Recorder<T> extends ApiCallback<T> {
        /**
         * Set true by await, which runs only after the request call has returned; done copies it,
         * so a callback fired inside the call would record false.
         */
        volatile boolean returned;
        T result;
        Exception failure;
        Thread thread;
        boolean afterReturn;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done();
        }

        @Override
        public void onFailure(Exception e) {
            this.failure = e;
            done();
        }

        private void done() {
            thread = Thread.currentThread();
            afterReturn = returned;
        }

        /** Runs the main looper until a callback arrived from the request's thread. */
        Recorder<T> await() throws InterruptedException {
            returned = true;
            // Up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round so
            // posted callbacks can run.
            for (int i = 0; i < 1000 && thread == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("no callback", thread);
            // every callback arrives on the main thread, after the call has returned
            assertSame(Looper.getMainLooper().getThread(), thread);
            assertTrue(afterReturn);
            return this;
        }
    }

    @Test
    public void loginWithRightPasswordReturnsCodeAndUserName() throws Exception {
        // The empty braces make an anonymous subclass, so Recorder's type argument is kept in its
        // generic superclass at runtime.
        Recorder<LoginResult> cb = new Recorder<LoginResult>() {};
        ApiClient.getInstance().login("player01", "123456", cb);
        LoginResult result = cb.await().result;
        assertEquals(1, result.getCode());
        assertEquals("player01", result.getUsername());
    }

    @Test
    public void loginWithWrongPasswordIsRefusedWithServerMessage() throws Exception {
        Recorder<LoginResult> cb = new Recorder<LoginResult>() {};
        ApiClient.getInstance().login("player01", "wrong", cb);
        LoginResult result = cb.await().result;
        assertEquals(0, result.getCode());
        // A refused login still arrives through onSuccess, with code 0 and the server's message.
        assertEquals("用户名或密码错误", result.getMsg());
    }

    @Test
    public void pagedListReturnsThePageAskedFor() throws Exception {
        Recorder<GiftResult> cb = new Recorder<GiftResult>() {};
        ApiClient.getInstance().getGiftList(2, cb);
        GiftResult result = cb.await().result;
        // Page 2 of 2 holds two entries, the first with id 11.
        assertEquals(2, result.getNow_page());
        assertEquals(2, result.getTotal_page());
        assertEquals(2, result.getLists().size());
        assertEquals(11, result.getLists().get(0).getId());
    }

    @Test
    public void failedConnectionReachesOnFailure() throws Exception {
        // Stopping the server before the call makes the connection fail; that failure must reach
        // onFailure, still on the main thread and after the call returned.
        server.stop();
        Recorder<GiftResult> cb = new Recorder<GiftResult>() {};
        ApiClient.getInstance().getGiftList(1, cb);
        assertNotNull(cb.await().failure);
    }
}
