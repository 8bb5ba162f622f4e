/*
 * Robolectric tests that drive the news tab of MainTabBarActivity against ApiServer, whose club
 * data a test can edit through club() before opening the tabs or between steps. The static helpers
 * scroll, tap and read the news ListView, pick options-menu items, and read ApiServer's most
 * recent Statistics record. Each test opens the tabs with openTabs, acts through these helpers,
 * and relies on drain() inside them so queued work has run before it asserts.
 */
package com.veltedor.MyAppUI;

import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.News.NewsInstagramView;
import com.veltedor.MyAppUI.News.NewsTwitterView;
import com.veltedor.MyAppUI.News.NewsView;
import com.veltedor.MyAppUI.News.NotificationsFragment;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;


// the news feed, a news item, tweets and Instagram posts, notifications, the organisation's social pages
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * JUnit needs a rule field to be public; the rule from TestHelper.api() wraps every test in
     * this class.
     */
    @Rule
    public final TestRule api = TestHelper.api();

    // the feed's row at the position, scrolled into view
    static View row(MainTabBarActivity tabs, int position) {
        // A ListView holds child views only for visible rows, so the row is first selected to
        // scroll it on screen.
        ListView list = tabs.findViewById(R.id.newsListView);
        list.setSelection(position);
        drain();
        // Children are indexed from the first visible row, so the position is offset by it; for
        // example, position 24 with row 20 first visible gives child 4.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Clicks through the list's own item-click path, passing the position as both position and id,
     * after row() has brought the row on screen.
     */
    static void open(MainTabBarActivity tabs, int position) {
        ((ListView) tabs.findViewById(R.id.newsListView)).performItemClick(row(tabs, position), position, position);
        drain();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no such view exists.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // pulls the feed down from its top
    static void pullFeed(MainTabBarActivity tabs) throws Exception {
        // Scrolling to row 0 first puts the list at its top, so the pull that follows refreshes
        // the feed instead of scrolling the list.
        row(tabs, 0);
        pullToRefresh((ViewGroup) tabs.findViewById(R.id.swipeRefreshLayout));
    }

    /**
     * Reads the menu from the Robolectric shadow; the result is null if the menu has no item with
     * that id.
     */
    static MenuItem item(MainTabBarActivity tabs, int id) {
        return shadowOf(tabs).getOptionsMenu().findItem(id);
    }

    static void select(MainTabBarActivity tabs, int id) {
        // Goes through onMenuItemSelected with the options-panel feature, the same entry point as
        // a tap on the menu, then drains the queued work.
        tabs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(tabs, id));
        drain();
    }

    static int bell(MainTabBarActivity tabs) {
        // Returns the resource id that the icon's drawable was created from, so tests can compare
        // it with R.drawable values.
        return shadowOf(item(tabs, R.id.menu_notifications_item).getIcon()).getCreatedFromResId();
    }

    static JsonObject lastStatistic() {
        JsonArray statistics = ApiServer.recorded("Statistics");
        // Reads the last of ApiServer's recorded Statistics entries; with none recorded, size() -
        // 1 is -1 and get throws.
        return statistics.get(statistics.size() - 1).getAsJsonObject();
    }

    /**
     * A null intent fails here with a NullPointerException instead of an assertion message.
     */
    static void assertViewed(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void theFeedShowsTheFirstPageEachTypeInItsRowTheNextPageNearTheEndAndNewNewsOnPull() throws Exception {
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        ListView list = tabs.findViewById(R.id.newsListView);
        // The first load holds 30 rows; the list grows only when the user scrolls near its end.
        assertEquals(30, list.getCount());
        assertEquals("Spring regatta", text(row(tabs, 0), R.id.titleTextView)); // an event
        assertEquals("Boathouse roof repairs finished", text(row(tabs, 1), R.id.titleTextView));
        assertTrue(row(tabs, 2) instanceof NewsView); // Facebook
        assertEquals("Three wins for the club today.", text((NewsTwitterView) row(tabs, 4), R.id.descriptionTextView));
        assertEquals("Our masters crew out at dusk.", text((NewsInstagramView) row(tabs, 7), R.id.descriptionTextView));
        // A standalone view is bound to a photo and then to no photo before any layout, to check
        // that the later binding wins and the view stays GONE once laid out.
        ImageAssetImageView image = new ImageAssetImageView(tabs); // bound to a photo, then to none, before its layout
        image.setAsset(((NewsEvent) list.getItemAtPosition(1)).photo, View.GONE);
        image.setAsset(null, View.GONE);
        image.layout(0, 0, 300, 200);
        assertEquals(View.GONE, image.getVisibility());

        row(tabs, 24); // within three rows of the end
        // Reaching row 24 of 30 loads the next page, so the count grows from 30 to 36.
        assertEquals(36, list.getCount());
        assertEquals("Spring regatta entries open", text(row(tabs, 35), R.id.titleTextView));

        // deepCopy keeps the edit off the existing item; the copy keeps the other fields of item 1
        // and gets a new Id and Title.
        JsonObject posted = club().getAsJsonArray("News").get(1).getAsJsonObject().deepCopy();
        posted.addProperty("Id", 399);
        posted.addProperty("Title", "Boat naming on Sunday");
        club().getAsJsonArray("News").add(posted);
        pullFeed(tabs);
        // A pull replaces the list with the first page again, so the 36 rows drop back to 30, and
        // the appended item shows at row 1 rather than at the end.
        assertEquals(30, list.getCount());
        assertEquals("Boat naming on Sunday", text(row(tabs, 1), R.id.titleTextView));
    }

    @Test
    public void noNewsItemsWhenTheFeedFailsOrIsEmpty() throws Exception {
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        // The active network is saved so it can be restored once the offline step is done.
        ConnectivityManager network = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the next-page request cannot succeed.
        shadowOf(network).setActiveNetworkInfo(null);
        row(tabs, 24); // the next page fails: the items shown stay
        assertEquals(30, ((ListView) tabs.findViewById(R.id.newsListView)).getCount());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.newsListView).getVisibility());
        assertFalse(screenText(tabs).contains("No news items"));
        shadowOf(network).setActiveNetworkInfo(online);

        // answerNext makes the next request fail with a 500, so the pull shows the empty message
        // and hides the list.
        ApiServer.answerNext(500, "{\"Message\":\"An error has occurred.\"}");
        pullFeed(tabs);
        assertTrue(screenText(tabs).contains("No news items"));
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.newsListView).getVisibility());

        // The queued failure was used by the previous pull, so this pull gets the normal answer
        // and the 30 rows come back.
        pullFeed(tabs);
        assertFalse(screenText(tabs).contains("No news items"));
        assertEquals(30, ((ListView) tabs.findViewById(R.id.newsListView)).getCount());

        // A successful but empty News array shows the same message as a failed load.
        club().add("News", new JsonArray());
        pullFeed(tabs);
        assertTrue(screenText(tabs).contains("No news items"));
    }

    @Test
    public void aNewsItemShowsItsDetailAndOpensItsLinks() throws Exception {
        // The long description is set before openTabs so the first load already contains the web
        // link and the mail address.
        club().getAsJsonArray("News").get(1).getAsJsonObject().addProperty("LongDescription",
                "Thanks to everyone who helped move the boats. Photos: http://riverside-rowing.example/roof, questions: boats@riverside-rowing.example");
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        TextView rowText = row(tabs, 1).findViewById(R.id.descriptionTextView);
        tapLink(rowText, "mailto:boats@riverside-rowing.example"); // in the feed's row
        // The row click that follows the link tap must not replace the mail intent that the link
        // started.
        rowText.performClick(); // the finger's tap clicks the text too
        assertViewed(shadowOf(tabs).getNextStartedActivity(), "mailto:boats@riverside-rowing.example");
        open(tabs, 1);
        String screen = screenText(tabs);
        assertTrue(screen, screen.contains("Boathouse roof repairs finished\n") && screen.contains("Thanks to everyone who helped move the boats."));
        tapLink(tabs.getSupportFragmentManager().findFragmentByTag("detailFragment").getView().findViewById(R.id.descriptionTextView),
                "mailto:boats@riverside-rowing.example"); // always out of the app
        assertViewed(shadowOf(tabs).getNextStartedActivity(), "mailto:boats@riverside-rowing.example");
        // An item with a photo shows its image view and hides the PDF button.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.pdfButton).getVisibility());
        // The statistic also carries the viewed item's Id, 301.
        assertEquals(12, lastStatistic().get("ActionType").getAsInt()); // NewsItemViewed
        assertEquals(301, lastStatistic().get("Id").getAsInt());
        tabs.onBackPressed();
        drain();

        // Row 16 has a PDF and no photo; its age text reads 2w.
        open(tabs, 16);
        assertTrue(screenText(tabs).contains("Winter training plan published\n2w\n"));
        assertEquals(View.GONE, tabs.findViewById(R.id.imageView).getVisibility());
        tabs.findViewById(R.id.pdfButton).performClick(); // docs.google.com is out of the app
        // The PDF's own address is URL-encoded into the url parameter of the viewer address.
        assertViewed(shadowOf(tabs).getNextStartedActivity(), "https://docs.google.com/gview?url=http%3A%2F%2Friverside-rowing.example%2Ffiles%2Fwinter-training-plan.pdf");
        // This call-to-action address is not in an out-of-app domain, so it loads in the app's
        // WebView and no activity is started.
        tabs.findViewById(R.id.callToActionButton).performClick();
        drain();
        assertNull(shadowOf(tabs).getNextStartedActivity());
        assertEquals("http://riverside-rowing.example/training", shadowOf((WebView) tabs.findViewById(R.id.webViewContent)).getLastLoadedUrl());
        // The first back leaves the web page, the second leaves the detail view.
        tabs.onBackPressed();
        tabs.onBackPressed();
        drain();

        open(tabs, 6);
        // A mailto call to action starts an ACTION_VIEW intent instead of loading in the WebView.
        tabs.findViewById(R.id.callToActionButton).performClick();
        assertViewed(shadowOf(tabs).getNextStartedActivity(), "mailto:volunteers@riverside-rowing.example?subject=Volunteer");
    }

    @Test
    public void aTweetOrAnInstagramPostOpensItsSourceOutsideTheApp() throws Exception {
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        // Opening a tweet row starts an ACTION_VIEW intent for its source.
        open(tabs, 4);
        assertViewed(shadowOf(tabs).getNextStartedActivity(), "https://twitter.com/riversiderowing/status/170304");
        open(tabs, 7);
        assertViewed(shadowOf(tabs).getNextStartedActivity(), "http://instagram.com/p/Cx306Rr/");
        // Neither tap adds a detail fragment.
        assertNull(tabs.getSupportFragmentManager().findFragmentByTag("detailFragment"));
    }

    // the headers Glide sends for the image URL, through the app's Glide module
    static Map<String, String> imageHeaders(String url) {
        // Takes the first model loader that Glide's registry offers for a String URL, builds its
        // load data at 100 by 100 pixels and reads the headers of the GlideUrl source key; any
        // other key type throws ClassCastException.
        ModelLoader<String, ?> loader = Glide.get(AppContext.context).getRegistry().getModelLoaders(url).get(0);
        return ((GlideUrl) loader.buildLoadData(url, 100, 100, new Options()).sourceKey).getHeaders();
    }

    @Test
    public void imagesGetTheAccessTokenOnlyFromTheAppsOwnApiHost() throws Exception {
        ListView list = openTabs(ANN, ANN_PASSWORD, CLUB).findViewById(R.id.newsListView);
        // The first URL comes from the photo asset of row 1, the second from the photoURI of the
        // Instagram row at 7.
        String own = ((NewsEvent) list.getItemAtPosition(1)).photo.getSourceUrlString(), instagram = ((NewsEvent) list.getItemAtPosition(7)).photoURI;
        // The key is looked up exactly as "authorization", with the Bearer prefix in front of the
        // cached access token.
        assertEquals("Bearer " + LocalCacheManager.getAccessToken(), imageHeaders(own).get("authorization"));
        assertNull(imageHeaders(instagram).get("authorization"));
    }

    @Test
    public void theBellShowsTheStarUntilTheRecentNotificationsAreOpened() throws Exception {
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        // The starred bell shows while there are notifications the member has not yet seen.
        assertEquals(R.drawable.bell_with_star, bell(tabs));
        select(tabs, R.id.menu_notifications_item);
        // Opening the list records a statistic with Id 6.
        assertEquals(6, lastStatistic().get("Id").getAsInt()); // ViewSelected NotificationList
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.news_fragment_container) instanceof NotificationsFragment);
        String screen = screenText(tabs);
        assertTrue(screen, screen.contains("Red flag: no junior outings today.\n") && screen.contains("Regatta entries close on Friday.\n")
                && screen.contains("The boathouse is closed on Monday for repairs.\n"));
        // A message that is only scheduled is left out of the list.
        assertFalse(screen.contains("Regatta week starts today")); // only scheduled
        // Once the list is open, the bell loses its star.
        assertEquals(R.drawable.bell, bell(tabs));

        // The pull asks ApiServer again; nothing is newer than what was seen, so the bell stays
        // plain.
        pullFeed(tabs); // asks the stand-in again: nothing newer than what was seen
        assertEquals(R.drawable.bell, bell(tabs));
    }

    @Test
    public void theOrganisationsFacebookAndInstagramPagesOpenOutsideTheApp() throws Exception {
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        select(tabs, R.id.menu_facebook_item);
        assertViewed(shadowOf(tabs).getNextStartedActivity(), "https://www.facebook.com/riversiderowing");
        // Each page opened records its own statistic Id: 7 for this page and 8 for the next.
        assertEquals(7, lastStatistic().get("Id").getAsInt());
        select(tabs, R.id.menu_instagram_item);
        assertViewed(shadowOf(tabs).getNextStartedActivity(), "https://www.instagram.com/riversiderowing");
        assertEquals(8, lastStatistic().get("Id").getAsInt());
    }

    @Test
    public void onlyTheOrganisationsAccountsShowAndAPageOutsideTheOutOfAppDomainsOpensInTheApp() throws Exception {
        // Both edits are made before openTabs so the first load of the organisation's data already
        // has them.
        club().getAsJsonArray("SocialMediaAccounts").remove(1); // no Instagram
        club().getAsJsonArray("OutOfAppDomains").remove(0); // facebook.com
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        // An account missing from SocialMediaAccounts hides its menu item.
        assertFalse(item(tabs, R.id.menu_instagram_item).isVisible());
        assertTrue(item(tabs, R.id.menu_facebook_item).isVisible());
        select(tabs, R.id.menu_facebook_item);
        // With its domain removed from OutOfAppDomains, the page starts no activity and loads in
        // the app's WebView.
        assertNull(shadowOf(tabs).getNextStartedActivity());
        assertEquals("https://www.facebook.com/riversiderowing", shadowOf((WebView) tabs.findViewById(R.id.webViewContent)).getLastLoadedUrl());
    }
}
