/*
 * Drives the news feed, the events calendar, the albums and photo uploads through their managers
 * and services, signed in as a club member before each test. Each call hands a collector from
 * TestHelper to a manager and reads what it received. Some results are also checked against what
 * ApiServer holds. The feed calls build on each other within one test (page 1, then 0, then -1),
 * so their order matters. The last test moves AsyncTask work onto a real thread to see which
 * thread the progress reports arrive on.
 */
package com.veltedor.MyAppAPI;

import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.EventsManager;
import com.veltedor.MyAppAPI.Managers.NewsEventsManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Models.RecurrenceInfo;
import com.veltedor.MyAppAPI.Services.ImageAssetService;
import com.veltedor.MyAppAPI.Services.UploadResponse;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import javax.imageio.ImageIO;

// the news feed, the events calendar and the photo albums, signed in to the club
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * milliseconds in a day, as a long so that day counts times DAY don't overflow int: 275 *
     * 86,400,000 is about 23.8 billion, far past int's 2.1 billion. Days here are fixed 24-hour
     * spans, not calendar days.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * each test runs inside the rule TestHelper.api() returns, so the sign-in below and every
     * manager call happen within it.
     */
    @Rule
    public final TestRule api = TestHelper.api();

    @Before
    public void signInToTheClub() {
        // the managers below act as this signed-in member of CLUB, so every test starts here.
        signIn(ANN, ANN_PASSWORD, CLUB);
    }

    /**
     * fetches events from now plus fromDays to now plus toDays, with null as the third argument,
     * and fails the test if the collector saw an error; events(-91, 275) spans 366 days around the
     * current time.
     */
    private static List<Event> events(int fromDays, int toDays) {
        Got<Event> got = new Got<>();
        EventsManager.getEvents(new Date(System.currentTimeMillis() + fromDays * DAY), new Date(System.currentTimeMillis() + toDays * DAY), null, got);
        List<Event> events = got.list();
        assertNull(got.error);
        return events;
    }

    private static Album album(int id) {
        Got<Album> got = new Got<>();
        AlbumManager.getAlbumDetails(id, got);
        return got.value();
    }

    @Test
    public void newsFeedPages() {
        Got<NewsEvent> later = new Got<>();
        NewsEventsManager.getFeed(1, null, later); // a later page first: the list starts with it
        // page 1 holds 6 items, which with page 0's 30 gives the 36 counted further down.
        assertEquals(6, later.list().size());

        Got<NewsEvent> first = new Got<>();
        NewsEventsManager.getFeed(0, null, first);
        List<NewsEvent> page = first.list();
        assertEquals(30, page.size());
        // each posted date is no later than the one before it, so the page runs newest first;
        // equal dates pass.
        for (int i = 1; i < page.size(); i++) assertFalse(page.get(i).postedDate.after(page.get(i - 1).postedDate));
        NewsEvent regatta = page.get(0);
        assertEquals(NewsEvent.NewsEventType.Event, regatta.newsFeedType);
        assertEquals("Spring regatta", regatta.title);
        assertEquals("Boathouse", regatta.orgLocation.name);
        // the first item is an event the member has added that hasn't started yet.
        assertTrue(regatta.isUserEvent && regatta.startDate.after(new Date()));

        Got<NewsEvent> next = new Got<>();
        // -1 asks for the next page; the collector then gets every item loaded so far: 30 from
        // page 0 plus 6 from page 1 = 36.
        NewsEventsManager.getFeed(-1, null, next);
        List<NewsEvent> all = next.list(); // the pages so far, together
        assertEquals(36, all.size());
        // gathers every feed type seen, so the comparison after the loop proves the 36 items cover
        // each value of NewsEventType.
        EnumSet<NewsEvent.NewsEventType> types = EnumSet.noneOf(NewsEvent.NewsEventType.class);
        for (NewsEvent item : all) {
            types.add(item.newsFeedType);
            if (item.newsFeedType == NewsEvent.NewsEventType.Twitter) assertTrue(item.photoURI.startsWith("https:") && !item.sourceURI.isEmpty());
            if (item.newsFeedType == NewsEvent.NewsEventType.Instagram) assertFalse(item.socialMediaId.isEmpty() || item.photoURI.isEmpty());
            if (item.pdf != null) assertEquals("Read the plan online", item.callToActionText);
        }
        assertEquals(EnumSet.allOf(NewsEvent.NewsEventType.class), types);
        // asking for a next page once the last one is in adds nothing: the total stays at 36.
        Got<NewsEvent> end = new Got<>();
        NewsEventsManager.getFeed(-1, null, end);
        assertEquals(36, end.list().size());
    }

    @Test
    public void eventsInTheCalendarsWindow() {
        List<Event> events = events(-91, 275); // the events screen's window: 3 months back, 9 ahead
        List<Integer> ids = new ArrayList<>();
        for (Event event : events) ids.add(event.id);
        assertEquals("[202, 201, 203, 205]", ids.toString()); // by start; not last season's dinner

        // event 202 repeats weekly, with 15 dated occurrences; consecutive starts are exactly 7 *
        // DAY = 604,800,000 ms apart.
        RecurrenceInfo weekly = events.get(0).recurrenceInfo;
        assertTrue(events.get(0).recurrenceText().startsWith("Occurs weekly on "));
        assertEquals(15, weekly.dateInfo.size());
        assertEquals(7 * DAY, weekly.dateInfo.get(3).startDate.getTime() - weekly.dateInfo.get(2).startDate.getTime());
        // the third occurrence's start; the end for that date is 90 minutes later, 90 * 60 * 1000
        // = 5,400,000 ms.
        Date third = weekly.dateInfo.get(2).startDate;
        assertTrue(events.get(0).hasOccurrenceOnDate(third, true));
        assertEquals(90 * 60 * 1000L, events.get(0).endDateForSpecificDate(third).getTime() - third.getTime());
        // events.get(2) is 203, which spans more than one day and carries its own location.
        assertTrue(events.get(2).isMultiDay());
        assertEquals("Lakeside Training Centre", events.get(2).orgLocation.name);
        assertEquals("http://riverside-rowing.example/files/agm-agenda.pdf", events.get(3).pdf.url);

        // ids is reused for the second window, 40 to 50 days ahead, so it is emptied first.
        ids.clear();
        for (Event event : events(40, 50)) ids.add(event.id);
        assertEquals("[202, 205]", ids.toString()); // the weekly training has occurrences then too
    }

    @Test
    public void albumsInFoldersAndFavourites() {
        // album 0 is the root folder; its children report their counts of sub-albums, photos and
        // videos, and one has a cover image.
        Album root = album(0);
        assertTrue(root.isFolder);
        assertEquals("Regattas", root.childAlbums.get(0).name);
        assertEquals(2, root.childAlbums.get(0).childAlbumCount);
        assertEquals(5, root.childAlbums.get(0).photoCount);
        assertEquals(1, root.childAlbums.get(0).videoCount);
        assertNotNull(root.childAlbums.get(1).getAlbumImage());
        // a sub-album is loaded by its own id to reach its children.
        assertEquals("Autumn head race", album(10).childAlbums.get(1).name);

        // album 11 is not a folder and holds four assets; the fourth is a video whose YouTube id
        // the asset reports.
        Album spring = album(11);
        assertFalse(spring.isFolder);
        assertEquals(4, spring.imageAssets.size());
        ImageAsset video = spring.imageAssets.get(3);
        assertEquals(ImageAsset.MediaAssetType.Video, video.assetType);
        assertEquals("Xq3f1aYbRr0", video.getYouTubeVideoId());
        assertEquals("Ann Archer", spring.imageAssets.get(0).getUserName());
        assertEquals("Crews at the start", spring.imageAssets.get(0).caption);
        // a 150x100 request gives the thumbnail URL; the 800x600 URL names a blob that ApiServer
        // holds.
        assertTrue(spring.imageAssets.get(0).getAbsoluteUrlString(150, 100).endsWith("-thumb.png"));
        assertNotNull(ApiServer.blob(spring.imageAssets.get(0).getAbsoluteUrlString(800, 600)));

        // favourites arrive through GotAlbum; image 502 is the only one, hence photoCount 1.
        GotAlbum favorites = new GotAlbum();
        AlbumManager.getFavorites(favorites);
        assertEquals(502, favorites.value().imageAssets.get(0).id);
        assertEquals(1, favorites.value.photoCount);

        // ApiServer answers the next request with status 500 and a Message body, and that message
        // reaches the collector's error.
        ApiServer.answerNext(500, "{\"Message\":\"Down for maintenance\"}");
        Got<Album> down = new Got<>();
        AlbumManager.getAlbumDetails(-1, down); // the favourites fail to load: the error reaches the screen
        assertEquals("Down for maintenance", down.error().errorMessage);
    }

    @Test
    public void uploadAPhotoToAnAlbum() throws Exception {
        // one upload and addImage later, album 21 holds 3 assets.
        Album openDay = album(21);
        Got<UploadResponse> upload = new Got<>();
        // the album id is passed as a string; progress ends at 100, and the stored blob decodes
        // back to the 120-pixel width.
        ImageAssetService.uploadImage(Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888), String.valueOf(openDay.id), upload);
        UploadResponse uploaded = upload.value();
        assertEquals(100, upload.progress);
        assertEquals(120, ImageIO.read(new ByteArrayInputStream(ApiServer.blob(uploaded.url))).getWidth()); // the JPEG the app sent

        Got<Album> added = new Got<>();
        // addImage attaches the uploaded URL with the bitmap's size; the asset also appears in
        // openDay, so the Album passed in is updated in place.
        AlbumManager.addImage(uploaded.url, uploaded.uploadBitmap.getWidth(), uploaded.uploadBitmap.getHeight(), openDay, added);
        assertEquals(3, added.value().imageAssets.size());
        ImageAsset asset = openDay.imageAssets.get(2);
        assertEquals(uploaded.url, asset.getAbsoluteUrlString(120, 90));
        assertEquals("Ann Archer", asset.getUserName());
        // cross-checks the server's stored data: album 21 under the first organisation lists 3
        // image assets, and loading it afresh agrees.
        JsonArray stored = ApiServer.data().getAsJsonArray("Organizations").get(0).getAsJsonObject().getAsJsonArray("Albums");
        for (JsonElement album : stored)
            if (album.getAsJsonObject().get("Id").getAsInt() == 21) assertEquals(3, album.getAsJsonObject().getAsJsonArray("ImageAssets").size());
        assertEquals(3, album(21).imageAssets.size());
    }

    @Test
    public void uploadProgressReachesTheMainThread() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start()); // as on a phone: the upload on a worker thread
        List<Thread> threads = new ArrayList<>();
        // records the thread each progress report arrives on before handing it on.
        Got<UploadResponse> upload = new Got<UploadResponse>() {
            @Override
            public void progress(int percentComplete) {
                threads.add(Thread.currentThread());
                super.progress(percentComplete);
            }
        };
        ImageAssetService.uploadImage(Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888), "21", upload);
        // the upload now finishes on another thread, so await polls until the collector has had
        // its one call; the test fails if that never happens.
        assertTrue(await(() -> upload.calls == 1));
        assertEquals(100, upload.progress);
        for (Thread thread : threads) assertSame(Looper.getMainLooper().getThread(), thread); // where the screens show it
    }
}
