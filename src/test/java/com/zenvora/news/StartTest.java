package com.zenvora.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.startStandIn();
    }

    @Test
    public void launcherLooksUpGeoIpAndOpensHome() throws Exception {
        assertEquals(Second_Screen.class, Host.follow(Host.launch()).getClass());
        Host.await(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.equals("onResponse: Germany@@@Loopback Telecom")));
    }

    @Test
    public void failedLookUpShowsItsErrorAndStillOpensHome() throws Exception {
        String proxyPort = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            assertEquals(Second_Screen.class, Host.follow(Host.launch()).getClass());
            Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.net."));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }
}
