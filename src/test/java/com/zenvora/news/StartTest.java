package com.zenvora.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.net.ServerSocket;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void launcherLooksUpGeoIpAndOpensHome() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.zenvora.news");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();

        assertEquals(Second_Screen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        StandIn.await(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.equals("onResponse: Germany@@@Loopback Telecom")));
    }

    @Test
    public void failedLookUpShowsItsErrorAndStillOpensHome() throws Exception {
        String proxyPort = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(Second_Screen.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.net."));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }
}
