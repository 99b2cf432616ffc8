package com.zenvora.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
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

    /** A look-up that can't connect, then one that gets an error status (a rate limit). */
    @Test
    public void failedLookUpShowsItsErrorAndStillOpensHome() throws Exception {
        HttpServer limited = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        limited.createContext("/", exchange -> {
            exchange.sendResponseHeaders(429, -1);
            exchange.close();
        });
        limited.start();
        String proxyPort = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            failsWith("java.net.");
            System.setProperty("http.proxyPort", String.valueOf(limited.getAddress().getPort()));
            failsWith("retrofit2.HttpException: HTTP 429");
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
            limited.stop(0);
        }
    }

    private static void failsWith(String error) throws Exception {
        ShadowToast.reset();
        assertEquals(Second_Screen.class, Host.follow(Host.launch()).getClass());
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(error));
    }
}
