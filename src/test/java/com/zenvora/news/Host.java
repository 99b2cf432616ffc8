package com.zenvora.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What the tests need of the host: the stubs/ stand-in, the launcher, started activities and replies. */
final class Host {
    private static boolean started;

    /** Starts the stand-in on the proxy ports that the build gives the test JVM. */
    static synchronized void startStandIn() throws IOException {
        if (!started) {
            try {
                StandInServer.start(Integer.getInteger("http.proxyPort"), Integer.getInteger("https.proxyPort"), Paths.get("stubs"));
            } catch (BindException alreadyServing) {
                // another test class loader started it in this JVM
            }
            started = true;
        }
    }

    /** Starts the manifest's launcher activity, as the device's home screen does. */
    static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.zenvora.news");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        return start(launcher.activityInfo.name, main);
    }

    /** Starts the activity that the screen asked for last, as the system does on startActivity. */
    static Activity follow(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return start(intent.getComponent().getClassName(), intent);
    }

    private static Activity start(String className, Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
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
