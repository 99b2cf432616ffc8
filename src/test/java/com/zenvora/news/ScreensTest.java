package com.zenvora.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What every screen does, each reached from the app's start by taps, typing and back presses. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String ADDED = "Newspaper has been added to your favourite list";
    private static final String REMOVED = "Newspaper has been removed from your favourite list";

    @Rule
    public TestName test = new TestName();

    @Before
    public void setUp() throws Exception {
        Host.startStandIn();
        // Each test is a device of its own, so the stand-in's favourites don't carry over.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, test.getMethodName());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
    }

    /** The launcher, then one of the home screen's controls. */
    private static <T extends Activity> T fromHome(int controlId, Class<T> screen) {
        return tap(Host.follow(Host.launch()), controlId, screen);
    }

    private static <T extends Activity> T tap(Activity screen, int buttonId, Class<T> target) {
        screen.findViewById(buttonId).performClick();
        return opens(screen, target);
    }

    /** The screen that the last tap started, which must be of this class. */
    private static <T extends Activity> T opens(Activity from, Class<T> screen) {
        Activity next = Host.follow(from);
        assertEquals(screen, next.getClass());
        return screen.cast(next);
    }

    private static ActivityInternationalNews papersOf(String country) throws Exception {
        International international = fromHome(R.id.int_btn, International.class);
        ListView countries = shows(international, R.id.list1, R.id.text1, "Germany", "France", "India");
        row(countries, Arrays.asList("Germany", "France", "India").indexOf(country)).findViewById(R.id.text1).performClick();
        return opens(international, ActivityInternationalNews.class);
    }

    /** Waits for the list to show these names, in order, or for the no-data text when none. */
    private static ListView shows(Activity screen, int listId, int nameId, String... names) throws Exception {
        ListView list = screen.findViewById(listId);
        // The no-data text stands last beside the list: looked up by id, a row's text may come first.
        ViewGroup frame = (ViewGroup) list.getParent();
        TextView noData = (TextView) frame.getChildAt(frame.getChildCount() - 1);
        Host.await(() -> names.length == 0
                ? list.getAdapter() == null && noData.getVisibility() == View.VISIBLE
                : list.getAdapter() != null && list.getAdapter().getCount() == names.length
                        && noData.getVisibility() != View.VISIBLE
                        && name(list, names.length - 1, nameId).equals(names[names.length - 1]));
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], name(list, i, nameId));
        }
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(ListView list, int position, int nameId) {
        return ((TextView) row(list, position).findViewById(nameId)).getText().toString();
    }

    private static int art(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Waits until Glide has put the image host's file in place of the placeholder. */
    private static void loadsImage(ImageView view, int placeholder) throws Exception {
        Host.await(() -> art(view) != placeholder);
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void homeOpensTheThreeScreens() {
        Activity home = Host.follow(Host.launch());
        tap(home, R.id.nat_btn, National.class);
        tap(home, R.id.int_btn, International.class);
        tap(home, R.id.fav_btn, Favourites.class);
    }

    @Test
    public void nationalListsTheNetworkCountrysPapersWithLogoAndHeart() throws Exception {
        ListView list = shows(fromHome(R.id.nat_btn, National.class), R.id.list, R.id.text2,
                "Berlin Daily Herald", "Rhein Courier", "Munich Evening Post");
        View row = row(list, 1);
        assertEquals(R.drawable.white_heart, art(row.findViewById(R.id.nat1)));
        loadsImage(row.findViewById(R.id.nat), R.drawable.news_paper);
    }

    @Test
    public void nationalWithoutPapersForTheCountryShowsNoData() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("jp");
        shows(fromHome(R.id.nat_btn, National.class), R.id.list, R.id.text2);
    }

    @Test
    public void aRowOrItsNameOpensThePaperInWebview() throws Exception {
        National national = fromHome(R.id.nat_btn, National.class);
        ListView list = shows(national, R.id.list, R.id.text2, "Berlin Daily Herald", "Rhein Courier", "Munich Evening Post");
        row(list, 2).findViewById(R.id.text2).performClick();
        assertEquals("https://munich-post.example/", opens(national, Webview.class).getIntent().getStringExtra("url_link"));

        list.performItemClick(row(list, 1), 1, 1);
        Webview webview = opens(national, Webview.class);
        WebView page = webview.findViewById(R.id.webView);
        assertEquals("https://rhein-courier.example/", shadowOf(page).getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, "https://rhein-courier.example/");
        assertFalse(loading.isShowing());

        // A link followed inside the page brings the dialog back; back then steps to the front page.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://rhein-courier.example/sport"));
        assertTrue(loading.isShowing());
        shadowOf(page).pushEntryToHistory("https://rhein-courier.example/");
        shadowOf(page).pushEntryToHistory("https://rhein-courier.example/sport");
        pressBack(webview);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(webview.isFinishing());
        pressBack(webview);
        assertTrue(webview.isFinishing());
    }

    @Test
    public void webviewWithoutAUrlLoadsNothingAndKeepsTheDialog() {
        Webview webview = Robolectric.buildActivity(Webview.class).setup().get();
        assertNull(shadowOf((WebView) webview.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchFiltersAndCloseReloadsOnEveryListScreen() throws Exception {
        searchAndClose(fromHome(R.id.nat_btn, National.class), R.id.list, R.id.text2, "RHEIN", "Rhein Courier",
                "Berlin Daily Herald", "Rhein Courier", "Munich Evening Post");
        searchAndClose(fromHome(R.id.int_btn, International.class), R.id.list1, R.id.text1, "fra", "France",
                "Germany", "France", "India");
        searchAndClose(papersOf("France"), R.id.list2, R.id.text1, "lyon", "Lyon Gazette",
                "Paris Matin Express", "Lyon Gazette");
        markFavourite("Germany", 0);
        markFavourite("India", 1);
        searchAndClose(fromHome(R.id.fav_btn, Favourites.class), R.id.list2, R.id.text, "chron", "Mumbai Evening Chronicle",
                "Berlin Daily Herald", "Mumbai Evening Chronicle");
    }

    private void searchAndClose(Activity screen, int listId, int nameId, String query, String match, String... all)
            throws Exception {
        shows(screen, listId, nameId, all);
        SearchView search = screen.findViewById(R.id.search);
        search.setQuery(query, true);
        shows(screen, listId, nameId, match);
        search.setQuery("no such paper", true);
        shows(screen, listId, nameId);
        search.findViewById(screen.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
        assertEquals("", search.getQuery().toString());
        shows(screen, listId, nameId, all);
    }

    /** A white heart adds the paper, a red one removes it; the list reloads with the backend's state. */
    @Test
    public void heartsAddAndRemoveFavourites() throws Exception {
        toggleHeart(fromHome(R.id.nat_btn, National.class), R.id.list, R.id.text2, R.id.nat1,
                "Berlin Daily Herald", "Rhein Courier", "Munich Evening Post");
        toggleHeart(papersOf("France"), R.id.list2, R.id.text1, R.id.image, "Paris Matin Express", "Lyon Gazette");
    }

    private void toggleHeart(Activity screen, int listId, int nameId, int heartId, String... names) throws Exception {
        ListView list = shows(screen, listId, nameId, names);
        Object shown = list.getAdapter();
        row(list, 1).findViewById(heartId).performClick();
        Host.await(() -> list.getAdapter() != shown && art(row(list, 1).findViewById(heartId)) == R.drawable.red_heart);
        assertEquals(ADDED, ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.white_heart, art(row(list, 0).findViewById(heartId)));

        Object reloaded = list.getAdapter();
        row(list, 1).findViewById(heartId).performClick();
        Host.await(() -> list.getAdapter() != reloaded && art(row(list, 1).findViewById(heartId)) == R.drawable.white_heart);
        assertEquals(REMOVED, ShadowToast.getTextOfLatestToast());
    }

    private void markFavourite(String country, int position) throws Exception {
        ListView list = papersOf(country).findViewById(R.id.list2);
        Host.await(() -> list.getAdapter() != null);
        row(list, position).findViewById(R.id.image).performClick();
        Host.await(() -> ADDED.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** With the backend out of reach, each request stops the spinner and shows its error. */
    @Test
    public void failedRequestsStopTheSpinnerAndShowTheError() throws Exception {
        markFavourite("France", 1);
        ActivityInternationalNews papers = papersOf("France");
        ListView list = shows(papers, R.id.list2, R.id.text1, "Paris Matin Express", "Lyon Gazette");
        String tunnelPort = System.getProperty("https.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            for (int heart = 1; heart >= 0; heart--) {
                View paper = row(list, heart);
                fails(() -> {
                    paper.findViewById(R.id.image).performClick();
                    return papers;
                });
            }
            fails(() -> {
                ((SearchView) papers.findViewById(R.id.search)).setQuery("lyon", true);
                return papers;
            });
            fails(() -> {
                papers.findViewById(papers.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
                return papers;
            });
            fails(() -> fromHome(R.id.nat_btn, National.class));
            fails(() -> fromHome(R.id.int_btn, International.class));
            fails(() -> fromHome(R.id.fav_btn, Favourites.class));
        } finally {
            System.setProperty("https.proxyPort", tunnelPort);
        }
    }

    private static void fails(Callable<Activity> request) throws Exception {
        ShadowToast.reset();
        View spinner = request.call().findViewById(R.id.progressbar);
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null && spinner.getVisibility() != View.VISIBLE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.android.volley.NoConnectionError"));
    }

    @Test
    public void countriesListWithFlagsAndOpenTheirPapers() throws Exception {
        International international = fromHome(R.id.int_btn, International.class);
        ListView list = shows(international, R.id.list1, R.id.text1, "Germany", "France", "India");
        View france = row(list, 1);
        CircleImageView flag = france.findViewById(R.id.inter);
        loadsImage(flag, R.drawable.flag);
        // The circle view shows only the first frame of a cross-fade, which is the placeholder.
        assertTrue(flag.getDrawable() instanceof GlideBitmapDrawable);
        france.findViewById(R.id.text1).performClick();
        assertEquals("France", opens(international, ActivityInternationalNews.class).getIntent().getStringExtra("Name"));
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals("India", opens(international, ActivityInternationalNews.class).getIntent().getStringExtra("Name"));
    }

    @Test
    public void aCountrysPapersListWithLogoAndHeartAndOpen() throws Exception {
        ActivityInternationalNews papers = papersOf("France");
        ListView list = shows(papers, R.id.list2, R.id.text1, "Paris Matin Express", "Lyon Gazette");
        View row = row(list, 0);
        assertEquals(R.drawable.white_heart, art(row.findViewById(R.id.image)));
        loadsImage(row.findViewById(R.id.int_news), R.drawable.news_paper);
        list.performItemClick(row, 0, 0);
        assertEquals("https://paris-matin.example/", opens(papers, Webview.class).getIntent().getStringExtra("url_link"));
    }

    @Test
    public void favouritesListsThisDevicesPapersAndItsHeartRemovesOne() throws Exception {
        shows(fromHome(R.id.fav_btn, Favourites.class), R.id.list2, R.id.text);
        markFavourite("France", 1);
        Favourites favourites = fromHome(R.id.fav_btn, Favourites.class);
        ListView list = shows(favourites, R.id.list2, R.id.text, "Lyon Gazette");
        View row = row(list, 0);
        assertEquals(R.drawable.red_heart, art(row.findViewById(R.id.fav1)));
        loadsImage(row.findViewById(R.id.fav), R.drawable.news_paper);
        list.performItemClick(row, 0, 0);
        assertEquals("https://lyon-gazette.example/", opens(favourites, Webview.class).getIntent().getStringExtra("url_link"));

        row.findViewById(R.id.fav1).performClick();
        shows(favourites, R.id.list2, R.id.text);
        assertEquals(REMOVED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topButtonsAndBackMoveBetweenScreens() throws Exception {
        National national = fromHome(R.id.nat_btn, National.class);
        International international = tap(national, R.id.int_btn, International.class);
        tap(national, R.id.fav_btn, Favourites.class);
        tap(international, R.id.nat_btn, National.class);
        Favourites favourites = tap(international, R.id.fav_btn1, Favourites.class);
        ActivityInternationalNews papers = papersOf("India");
        tap(papers, R.id.fav_btn, Favourites.class);
        tap(papers, R.id.nat_bt, National.class);
        tap(favourites, R.id.nat_btn1, National.class);
        tap(favourites, R.id.int_btn1, International.class);

        for (Activity screen : new Activity[] {national, international, favourites}) {
            pressBack(screen);
            assertTrue(screen.isFinishing());
            Intent home = opens(screen, Second_Screen.class).getIntent();
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
