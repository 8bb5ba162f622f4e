/*
 * Exercises the signed-in member through MembersManager, EventsManager, OrganizationManager,
 * AlbumService and the push and statistics managers. Each change is then checked in what ApiServer
 * has stored. Each test signs in first. me() loads the member through getMember, and later calls
 * read it back as the current member, so tests load before they change things, except where one
 * clears the cache on purpose. stored() and ApiServer.user read the server's records to confirm a
 * write reached them.
 */
package com.veltedor.MyAppAPI;

import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.firebase.iid.FirebaseInstanceId;
import com.veltedor.MyAppAPI.Managers.EventsManager;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.PushNotificationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Services.AlbumService;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

// the signed-in member's profile, settings, favourites and events through MembersManager and EventsManager
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * each test runs inside the rule TestHelper.api() returns.
     */
    @Rule
    public final TestRule api = TestHelper.api();

    @Before
    public void signInToTheClub() {
        // every test acts as this member of CLUB.
        signIn(ANN, ANN_PASSWORD, CLUB);
    }

    /**
     * loads the member with null as the first argument, which also gives getCurrentMember
     * something to return later.
     */
    private static Member me() {
        Got<Member> got = new Got<>();
        MembersManager.getMember(null, got);
        return got.value();
    }

    /**
     * the server's record of the member in CLUB, for checking what the writes stored.
     */
    private static JsonObject stored() {
        return ApiServer.member(ANN, CLUB);
    }

    @Test
    public void memberWithInfoAndIndustries() {
        Member me = me();
        assertEquals(101, me.id);
        assertEquals("Archer", me.lastName);
        assertEquals("RRC-0101", me.memberInfo.membershipNumber);
        assertEquals(new GregorianCalendar(2019, Calendar.APRIL, 1).getTime(), me.memberInfo.startDate);
        assertTrue(me.memberInfo.renewalDate.after(new Date()));
        assertTrue(me.memberInfo.canUploadMedia && me.memberInfo.shouldReceivePushNotifications && !me.memberInfo.shouldReceiveSmsNotifications);
        // 201 is the only event in the member's list here; addAndRemoveMyEvents changes that list.
        assertEquals(Arrays.asList(201), me.memberInfo.memberEventIds);
        assertEquals("Masters squad", me.memberInfo.categories.get(0).name);
        assertTrue(me.memberInfo.categories.get(1).isMemberCategory);
        assertEquals("Alfie", me.memberInfo.associatedMembers.get(0).firstName);
        assertTrue(me.photo.getAbsoluteUrlString(300, 300).endsWith("/images/ann-archer.png"));

        // makes the next industries call fail with a 500 status, which the collector reports as
        // responseCode.
        ApiServer.answerNext(500, "{}");
        Got<Industry> failed = new Got<>();
        IndustriesManager.getIndustries(failed);
        assertEquals(500, failed.error().responseCode);
        Got<Industry> industries = new Got<>(); // asked again, not an empty list kept from the failure
        IndustriesManager.getIndustries(industries);
        assertEquals(9, industries.list().size());
        // industry ids map to names joined by a comma and a space, read after the list above has
        // loaded.
        assertEquals("Education, Health Care", Industry.getStringFromList(me.professionalInfo.industryIds));
    }

    @Test
    public void updateBasicAndProfessionalInfo() {
        Member me = me();
        // edits on the loaded object are what updateBasicMember sends; the phone number lands in
        // the server's user record.
        me.phoneNumber = "555-0199";
        me.lastName = "Archer-Hale";
        GotJson basic = new GotJson();
        MembersManager.updateBasicMember(me, basic);
        assertNull(basic.error());
        assertEquals("555-0199", ApiServer.user(ANN).get("PhoneNumber").getAsString());

        // professionalInfo is edited in place and sent by its own call; reloading shows both
        // updates, including the last name from the first call.
        ProfessionalInfo info = me.professionalInfo;
        info.title = "Senior Physiotherapist";
        info.industryIds = Arrays.asList(7, 5);
        GotJson professional = new GotJson();
        MembersManager.updateProfessionalInfo(info, professional);
        assertNull(professional.error());
        Member updated = me();
        assertEquals("Archer-Hale", updated.lastName);
        assertEquals("Senior Physiotherapist", updated.professionalInfo.title);
        // the ids keep the order given, 7 then 5.
        assertEquals(Arrays.asList(7, 5), updated.professionalInfo.industryIds);

        // an id with no industry is refused with the server's message.
        info.industryIds = Arrays.asList(99);
        GotJson unknownIndustry = new GotJson();
        MembersManager.updateProfessionalInfo(info, unknownIndustry);
        assertEquals("There is no industry 99.", unknownIndustry.error().errorMessage);
    }

    @Test
    public void updateSettingsAndCategories() {
        me(); // the screens have the member loaded
        Got<Organization> org = new Got<>();
        OrganizationManager.getOrganization(false, null, org);
        List<CategoryItem> categories = org.value().categories;
        // marks categories 2 and 4 as the member's, and the stored CategoryIds become [2,4].
        for (CategoryItem category : categories) category.isMemberCategory = category.id == 2 || category.id == 4;
        GotJson saved = new GotJson();
        // the first flag is the directory listing: false here, so the directory below leaves the
        // member out; true in the second call stores it as true.
        MembersManager.updateSettings(false, true, false, true, false, categories, saved);
        assertNull(saved.error());

        JsonObject info = stored().getAsJsonObject("MemberInfo");
        assertEquals("[2,4]", info.get("CategoryIds").toString());
        assertFalse(info.get("ShouldDisplayInDirectory").getAsBoolean());
        assertTrue(info.get("ShouldReceiveSmsNotifications").getAsBoolean());
        // the cached current member is updated as well, including the order of its categories and
        // its social media flag.
        Member cached = MembersManager.getCurrentMember();
        assertEquals("Junior squad", cached.memberInfo.categories.get(0).name);
        assertFalse(cached.memberInfo.shouldViewSocialMedia);

        Got<Member> directory = new Got<>();
        OrganizationManager.getMembers(null, directory);
        for (Member member : directory.list()) assertNotEquals("Archer", member.lastName);

        MembersManager.clearCache(); // saved before the member is loaded again
        GotJson again = new GotJson();
        MembersManager.updateSettings(true, true, false, true, false, categories, again);
        assertNull(again.error());
        assertTrue(stored().getAsJsonObject("MemberInfo").get("ShouldDisplayInDirectory").getAsBoolean());
    }

    @Test
    public void favouritesAndProfilePhoto() {
        // adds 507 and removes 502, leaving 507 as the only stored favourite; AlbumService with -1
        // reads the favourites back as an album.
        GotJson added = new GotJson();
        MembersManager.addFavoriteImage(507, added);
        assertNull(added.error());
        GotJson removed = new GotJson();
        MembersManager.deleteFavoriteImage(502, removed);
        assertNull(removed.error());
        assertEquals("[507]", stored().get("Favorites").toString());
        GotAlbum favorites = new GotAlbum();
        AlbumService.getAlbumDetails(-1, favorites);
        assertEquals(507, favorites.value().imageAssets.get(0).id);
        GotJson unknown = new GotJson();
        // an id with no image is refused with the server's message.
        MembersManager.addFavoriteImage(999, unknown);
        assertEquals("There is no image 999.", unknown.error().errorMessage);

        // loads the member first; the returned asset then becomes the current member's photo
        // object itself.
        me();
        Got<ImageAsset> photo = new Got<>();
        MembersManager.updateProfilePhoto(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), photo);
        ImageAsset asset = photo.value();
        assertEquals(64, asset.images.get(0).width);
        // the blob path carries the member's id, 101.
        assertTrue(asset.images.get(0).url.contains("/blobs/101/"));
        assertNotNull(ApiServer.blob(asset.images.get(0).url));
        assertSame(asset, MembersManager.getCurrentMember().photo);
        // the new asset's id is written to the user's Photo.
        assertEquals(asset.id, ApiServer.user(ANN).getAsJsonObject("Photo").get("Id").getAsInt());
    }

    @Test
    public void addAndRemoveMyEvents() {
        // the events screen's window, 3 months back and 9 ahead, here in calendar months; by start
        // order index 1 is event 201 and index 2 is event 203.
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.MONTH, -3);
        to.add(Calendar.MONTH, 9);
        Got<Event> events = new Got<>();
        EventsManager.getEvents(from.getTime(), to.getTime(), null, events);
        Event regatta = events.list().get(1), camp = events.list().get(2);
        assertEquals("Lakeside training camp", camp.title);

        Got<Event> added = new Got<>();
        // the collector gets back the same Event object that was passed in.
        EventsManager.addToUserEvents(RuntimeEnvironment.getApplication(), camp, false, added);
        assertSame(camp, added.value());
        assertTrue(MembersManager.getCurrentMember().isUserEvent(camp));
        Got<Event> removed = new Got<>();
        // the traced list is [201] minus 201 plus 203 = [203], as the server stores it below.
        EventsManager.removeFromUserEvents(RuntimeEnvironment.getApplication(), regatta, false, removed);
        assertSame(regatta, removed.value());
        assertFalse(MembersManager.getCurrentMember().isUserEvent(regatta));
        assertEquals("[203]", stored().getAsJsonObject("MemberInfo").get("MyEvents").toString());
    }

    // the member that sign-in hands back is read from the token, without MemberInfo
    @Test
    public void theSignedInMemberWithoutInfoHasNoSettings() {
        assertTrue(signIn(ANN, ANN_PASSWORD, CLUB).getSettingsInfoAsPseudoEventCategories().isEmpty());
    }

    @Test
    public void pushTokenAndStatistics() {
        // signing in to the organisation registered the device's token and logged the login
        JsonArray registrations = ApiServer.recorded("PushRegistrations");
        // the token comes from FirebaseInstanceId, registered for the Android platform.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registrations.get(0).getAsJsonObject().get("Token").getAsString());
        assertEquals("Android", registrations.get(0).getAsJsonObject().get("Platform").getAsString());
        JsonObject login = ApiServer.recorded("Statistics").get(0).getAsJsonObject();
        assertEquals(StatisticsManager.ActionType.Login.getValue(), login.get("ActionType").getAsInt());
        // CustomData is stored as an object whose DeviceType is a string.
        assertEquals("{\"DeviceType\":\"2\"}", login.get("CustomData").toString());

        // the checks below read ApiServer only after drain(), so the token update and both
        // statistics entries are in place first.
        PushNotificationManager.updatePnsToken("new-token");
        StatisticsManager.logEvent(StatisticsManager.ActionType.ViewSelected, StatisticsManager.ViewType.Photos.getValue());
        StatisticsManager.logEvent(StatisticsManager.ActionType.MoreInfoSelected, StatisticsManager.MoreInfoType.Link.getValue(), "LinkId", "2");
        drain();
        assertEquals("new-token", registrations.get(1).getAsJsonObject().get("Token").getAsString());
        // index 2 counts the login at 0, the photos view at 1 and the link at 2; the entry carries
        // member id 101 and the LinkId pair as its CustomData.
        JsonObject link = ApiServer.recorded("Statistics").get(2).getAsJsonObject();
        assertEquals(101, link.get("MemberId").getAsInt());
        assertEquals(6, link.get("ActionType").getAsInt());
        assertEquals(6, link.get("Id").getAsInt());
        assertEquals("2", link.getAsJsonObject("CustomData").get("LinkId").getAsString());

        signIn(GUEST, GUEST_PASSWORD, CLUB); // guests get no push notifications
        // the count is still 2: the first sign-in's token and new-token.
        assertEquals(2, ApiServer.recorded("PushRegistrations").size());
    }
}
