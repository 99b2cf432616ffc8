package com.zenvora.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stubs/ stand-in on the proxy port the build gives the test JVM, and waits on replies. */
final class StandIn {
    private static boolean started;

    static synchronized void start() throws IOException {
        if (!started) {
            try {
                StandInServer.start(Integer.getInteger("http.proxyPort"), Paths.get("stubs"));
            } catch (BindException alreadyServing) {
                // another test class loader started it in this JVM
            }
            started = true;
        }
    }

    /** Runs the paused main looper until the condition holds, as replies arrive from the network threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out waiting for the stand-in's reply");
    }
}
