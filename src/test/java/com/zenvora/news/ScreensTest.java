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

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public TestName test = new TestName();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // Each test is a device of its own, so the stand-in's favourites don't carry over.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, test.getMethodName());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ActivityInternationalNews papersOf(String country) {
        return open(ActivityInternationalNews.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityInternationalNews.class).putExtra("Name", country));
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the list to show these names, in order, or for the no-data text when none. */
    private static ListView shows(Activity screen, int listId, int nameId, String... names) throws Exception {
        ListView list = screen.findViewById(listId);
        // The no-data text stands last beside the list: looked up by id, a row's text may come first.
        ViewGroup frame = (ViewGroup) list.getParent();
        TextView noData = (TextView) frame.getChildAt(frame.getChildCount() - 1);
        StandIn.await(() -> names.length == 0
                ? list.getAdapter() == null && noData.getVisibility() == View.VISIBLE
                : list.getAdapter() != null && list.getAdapter().getCount() == names.length
                        && noData.getVisibility() != View.VISIBLE
                        && ((TextView) row(list, names.length - 1).findViewById(nameId)).getText().toString()
                                .equals(names[names.length - 1]));
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(list, i).findViewById(nameId)).getText().toString());
        }
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static int art(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Waits until Glide has put the image host's file in place of the placeholder. */
    private static void loadsImage(ImageView view, int placeholder) throws Exception {
        StandIn.await(() -> art(view) != placeholder);
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void homeOpensTheThreeScreens() {
        Second_Screen home = open(Second_Screen.class, null);
        home.findViewById(R.id.nat_btn).performClick();
        assertEquals(National.class.getName(), className(next(home)));
        home.findViewById(R.id.int_btn).performClick();
        assertEquals(International.class.getName(), className(next(home)));
        home.findViewById(R.id.fav_btn).performClick();
        assertEquals(Favourites.class.getName(), className(next(home)));
    }

    @Test
    public void nationalListsTheNetworkCountrysPapersWithLogoAndHeart() throws Exception {
        ListView list = shows(open(National.class, null), R.id.list, R.id.text2,
                "Berlin Daily Herald", "Rhein Courier", "Munich Evening Post");
        View row = row(list, 1);
        assertEquals(R.drawable.white_heart, art(row.findViewById(R.id.nat1)));
        loadsImage(row.findViewById(R.id.nat), R.drawable.news_paper);
    }

    @Test
    public void nationalWithoutPapersForTheCountryShowsNoData() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("jp");
        shows(open(National.class, null), R.id.list, R.id.text2);
    }

    @Test
    public void aRowOrItsNameOpensThePaperInWebview() throws Exception {
        National national = open(National.class, null);
        ListView list = shows(national, R.id.list, R.id.text2, "Berlin Daily Herald", "Rhein Courier", "Munich Evening Post");
        list.performItemClick(row(list, 1), 1, 1);
        Intent read = next(national);
        assertEquals(Webview.class.getName(), className(read));
        assertEquals("https://rhein-courier.example/", read.getStringExtra("url_link"));
        row(list, 2).findViewById(R.id.text2).performClick();
        assertEquals("https://munich-post.example/", next(national).getStringExtra("url_link"));

        Webview webview = open(Webview.class, read);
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

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void webviewWithoutAUrlLoadsNothingAndKeepsTheDialog() {
        Webview webview = open(Webview.class, null);
        assertNull(shadowOf((WebView) webview.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchFiltersAndCloseReloadsOnEveryListScreen() throws Exception {
        searchAndClose(open(National.class, null), R.id.list, R.id.text2, "RHEIN", "Rhein Courier",
                "Berlin Daily Herald", "Rhein Courier", "Munich Evening Post");
        searchAndClose(open(International.class, null), R.id.list1, R.id.text1, "FRA", "France",
                "Germany", "France", "India");
        searchAndClose(papersOf("France"), R.id.list2, R.id.text1, "lyon", "Lyon Gazette",
                "Paris Matin Express", "Lyon Gazette");
        markFavourite("Germany", 0);
        markFavourite("India", 1);
        searchAndClose(open(Favourites.class, null), R.id.list2, R.id.text, "chron", "Mumbai Evening Chronicle",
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
        toggleHeart(open(National.class, null), R.id.list, R.id.text2, R.id.nat1,
                "Berlin Daily Herald", "Rhein Courier", "Munich Evening Post");
        toggleHeart(papersOf("France"), R.id.list2, R.id.text1, R.id.image, "Paris Matin Express", "Lyon Gazette");
    }

    private void toggleHeart(Activity screen, int listId, int nameId, int heartId, String... names) throws Exception {
        ListView list = shows(screen, listId, nameId, names);
        ListView before = list;
        Object firstAdapter = list.getAdapter();
        row(list, 1).findViewById(heartId).performClick();
        StandIn.await(() -> before.getAdapter() != firstAdapter && art(row(before, 1).findViewById(heartId)) == R.drawable.red_heart);
        assertEquals("Newspaper has been added to your favourite list", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.white_heart, art(row(list, 0).findViewById(heartId)));

        Object secondAdapter = list.getAdapter();
        row(list, 1).findViewById(heartId).performClick();
        StandIn.await(() -> before.getAdapter() != secondAdapter && art(row(before, 1).findViewById(heartId)) == R.drawable.white_heart);
        assertEquals("Newspaper has been removed from your favourite list", ShadowToast.getTextOfLatestToast());
    }

    private void markFavourite(String country, int position) throws Exception {
        ActivityInternationalNews papers = papersOf(country);
        ListView list = papers.findViewById(R.id.list2);
        StandIn.await(() -> list.getAdapter() != null);
        row(list, position).findViewById(R.id.image).performClick();
        StandIn.await(() -> "Newspaper has been added to your favourite list".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void countriesListWithFlagsAndOpenTheirPapers() throws Exception {
        International international = open(International.class, null);
        ListView list = shows(international, R.id.list1, R.id.text1, "Germany", "France", "India");
        View france = row(list, 1);
        CircleImageView flag = france.findViewById(R.id.inter);
        loadsImage(flag, R.drawable.flag);
        // The circle view shows only the first frame of a cross-fade, which is the placeholder.
        assertTrue(flag.getDrawable() instanceof GlideBitmapDrawable);
        france.findViewById(R.id.text1).performClick();
        Intent papers = next(international);
        assertEquals(ActivityInternationalNews.class.getName(), className(papers));
        assertEquals("France", papers.getStringExtra("Name"));
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals("India", next(international).getStringExtra("Name"));
    }

    @Test
    public void aCountrysPapersListWithLogoAndHeartAndOpen() throws Exception {
        ActivityInternationalNews papers = papersOf("France");
        ListView list = shows(papers, R.id.list2, R.id.text1, "Paris Matin Express", "Lyon Gazette");
        View row = row(list, 0);
        assertEquals(R.drawable.white_heart, art(row.findViewById(R.id.image)));
        loadsImage(row.findViewById(R.id.int_news), R.drawable.news_paper);
        list.performItemClick(row, 0, 0);
        assertEquals("https://paris-matin.example/", next(papers).getStringExtra("url_link"));
    }

    @Test
    public void favouritesListsThisDevicesPapersAndItsHeartRemovesOne() throws Exception {
        shows(open(Favourites.class, null), R.id.list2, R.id.text);
        markFavourite("France", 1);
        Favourites favourites = open(Favourites.class, null);
        ListView list = shows(favourites, R.id.list2, R.id.text, "Lyon Gazette");
        View row = row(list, 0);
        assertEquals(R.drawable.red_heart, art(row.findViewById(R.id.fav1)));
        loadsImage(row.findViewById(R.id.fav), R.drawable.news_paper);
        list.performItemClick(row, 0, 0);
        assertEquals("https://lyon-gazette.example/", next(favourites).getStringExtra("url_link"));

        row.findViewById(R.id.fav1).performClick();
        shows(favourites, R.id.list2, R.id.text);
        assertEquals("Newspaper has been removed from your favourite list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topButtonsAndBackMoveBetweenScreens() {
        National national = open(National.class, null);
        assertOpens(national, R.id.int_btn, International.class);
        assertOpens(national, R.id.fav_btn, Favourites.class);
        International international = open(International.class, null);
        assertOpens(international, R.id.nat_btn, National.class);
        assertOpens(international, R.id.fav_btn1, Favourites.class);
        ActivityInternationalNews papers = papersOf("India");
        assertOpens(papers, R.id.fav_btn, Favourites.class);
        assertOpens(papers, R.id.nat_bt, National.class);
        Favourites favourites = open(Favourites.class, null);
        assertOpens(favourites, R.id.nat_btn1, National.class);
        assertOpens(favourites, R.id.int_btn1, International.class);

        for (Activity screen : new Activity[] {national, international, favourites}) {
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            Intent home = next(screen);
            assertEquals(Second_Screen.class.getName(), className(home));
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    private static void assertOpens(Activity screen, int buttonId, Class<?> target) {
        screen.findViewById(buttonId).performClick();
        assertEquals(target.getName(), className(next(screen)));
    }
}
