/*
 * Starts a MockWebServer before each test and publishes its base URL as the "server.url" system
 * property, then clears it and shuts the server down afterward. waitUntil lets tests drive the
 * Robolectric main looper until an asynchronous result arrives.
 */
package com.iflytek.cyber.car;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A local server for each test, reached by the app through "server.url". */
public class LocalServer extends ExternalResource {
    public final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws Throwable {
        server.start();
        // Set after start, since the URL carries the port chosen when the server starts.
        System.setProperty("server.url", server.url("/").toString());
    }

    @Override
    protected void after() {
        // Cleared first so no later test sees a stopped server's address.
        System.clearProperty("server.url");
        try {
            server.shutdown();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked before each pass, so the test fails once ten seconds have passed without the
            // condition.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs tasks posted to the main looper, such as callbacks; the short sleep lets other
            // threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
