/*
 * Builds models straight from JSON and checks the rules the managers and screens rely on. These
 * cover which dates an event occurs on and what missing or null keys turn into. They also cover
 * how an organisation picks its main location, filters and groups categories, and reads feature
 * values. No sign-in is made. json swaps single quotes for double quotes so the literals stay
 * readable, and day parses local times.
 */
package com.veltedor.MyAppAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

// the rules the data layer's jobs rest on, through the models as the services fill them
@RunWith(RobolectricTestRunner.class)
public class DataLayerRulesTest {

    /**
     * every apostrophe becomes a double quote, so no value may contain one; FeatureJson's inner
     * quotes are written as \' so they turn into escaped \" inside the outer string.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    /**
     * parses at minute precision in the JVM's default time zone.
     */
    private static Date day(String yyyyMMddHHmm) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(yyyyMMddHHmm);
    }

    @Test
    public void eventOccurrencesOnADate() throws Exception {
        // three days, 10:00 on the 3rd to 16:00 on the 5th (UTC)
        Event multiDay = new Event(json("{'Id':1,'StartDateUTC':'2030-03-03T10:00:00','EndDateUTC':'2030-03-05T16:00:00'}"));
        assertTrue(multiDay.isMultiDay());
        assertTrue(multiDay.hasOccurrenceOnDate(day("2030-03-03 20:00"), true));
        assertFalse(multiDay.hasOccurrenceOnDate(day("2030-03-04 12:00"), true)); // only the start day is its date
        // for a date inside the span the start and end are the event's whole span, and past the
        // end there is none.
        assertEquals(multiDay.startDate, multiDay.startDateForSpecificDate(day("2030-03-04 12:00")));
        assertEquals(multiDay.endDate, multiDay.endDateForSpecificDate(day("2030-03-05 08:00")));
        assertNull(multiDay.startDateForSpecificDate(day("2030-03-06 12:00")));
        // 1:00 on the 5th counts as the end day, though it comes before the 16:00 end.
        assertTrue(multiDay.isEndDay(day("2030-03-05 01:00")));

        // weekly on two dates, two hours each, the second with its own RSVP link
        Event weekly = new Event(json("{'Id':2,'StartDateUTC':'2030-04-01T09:00:00','EndDateUTC':'2030-04-01T11:00:00','RSVPLink':'mailto:a@b.example',"
                + "'Recurrence':{'RecurrenceType':1,'Interval':1,'DaysOfWeekMask':2,'EndDateUTC':'2030-04-08T11:00:00',"
                + "'RecurrenceDateInfo':[{'DateUtc':'2030-04-01T09:00:00'},{'DateUtc':'2030-04-08T09:00:00','RSVPLink':'http://rsvp.example/8'}]}}"));
        // the second argument changes the answer for the same date: true matches the 8th, false
        // does not; the 2nd, between the two dates, never matches.
        assertTrue(weekly.hasOccurrenceOnDate(day("2030-04-08 15:00"), true));
        assertFalse(weekly.hasOccurrenceOnDate(day("2030-04-08 15:00"), false));
        assertFalse(weekly.hasOccurrenceOnDate(day("2030-04-02 15:00"), true));
        // the occurrence on the 8th lasts as long as the first: 11:00 - 9:00 = 2 hours.
        assertEquals(day("2030-04-08 11:00").getTime() - day("2030-04-08 09:00").getTime(),
                weekly.endDateForSpecificDate(day("2030-04-08 12:00")).getTime() - weekly.startDateForSpecificDate(day("2030-04-08 12:00")).getTime());
        // a date's own RSVP link wins; the 1st has none and falls back to the event-level link.
        assertEquals("http://rsvp.example/8", weekly.rsvpLinkForDate(day("2030-04-08 00:30")));
        assertEquals("mailto:a@b.example", weekly.rsvpLinkForDate(day("2030-04-01 00:30")));
        assertEquals("Occurs weekly on Monday", weekly.recurrenceText());

        // the day helpers the calendar list keys its days by
        Date start = ApiUtilities.startOfDay(day("2030-02-10 13:45"));
        assertEquals(day("2030-02-10 00:00"), start);
        assertEquals(day("2030-02-01 00:00"), ApiUtilities.startOfMonth(day("2030-02-10 13:45")));
        // endOfMonth of February 2030 falls on the 28th, so the 1st of March is a different date.
        assertTrue(ApiUtilities.datesHaveEqualDate(day("2030-02-28 23:59"), ApiUtilities.endOfMonth(start)));
        assertFalse(ApiUtilities.datesHaveEqualDate(day("2030-03-01 00:00"), ApiUtilities.endOfMonth(start)));
    }

    @Test
    public void missingKeysGiveEmptyValuesAndArrays() {
        // a null FirstName and a missing LastName both become empty strings, a missing Photo and
        // startDate stay null, and a missing id list becomes empty.
        Member member = new Member().deserialize(json("{'Id':7,'FirstName':null,'MemberInfo':{}}"));
        assertEquals("", member.firstName);
        assertEquals("", member.lastName);
        assertNull(member.photo);
        assertTrue(member.memberInfo.memberEventIds.isEmpty());
        assertNull(member.memberInfo.startDate);

        // arrays that are missing come back as lists the managers can add to
        Album album = new Album(json("{'Id':3,'IsFolder':'true'}"));
        // the string 'true' still reads as true for IsFolder.
        assertTrue(album.isFolder);
        // the empty list is mutable: adding null works and is counted.
        album.imageAssets.add(null);
        assertEquals(1, album.imageAssets.size());
        assertTrue(album.childAlbums.isEmpty());
        assertNull(album.getAlbumImage());

        // a token's claims fill the member instead of the profile keys
        Member fromToken = new Member(json("{'sid':'u-1','email':'ann@x.example','given_name':'Ann','Id':9}"), "a", "r");
        assertEquals("u-1", fromToken.userId);
        // the Id key is ignored on this path, so id stays 0, and the third argument becomes the
        // refresh token.
        assertEquals(0, fromToken.id);
        assertEquals("r", fromToken.refreshToken);
    }

    @Test
    public void collectionRulesAsTheModelsAndManagersUseThem() {
        // Main is picked by IsMainLocation though it comes second; Hidden lacks ShowInApp, so 3 of
        // the 4 categories remain.
        Organization organization = new Organization(json("{'Id':1,"
                + "'Locations':[{'Id':1,'Name':'Annex'},{'Id':2,'Name':'Main','IsMainLocation':true}],"
                + "'CategoryItems':[{'Id':1,'Name':'Red','CategoryItemType':1,'ShowInApp':true},{'Id':2,'Name':'Hidden','CategoryItemType':1},"
                + "{'Id':3,'Name':'Bus 4','CategoryItemType':3,'ShowInApp':true},{'Id':4,'Name':'Blue','CategoryItemType':1,'ShowInApp':true}],"
                + "'FeatureJson':'{\\'DisablePhotoShare\\':\\'true\\'}'}"));
        assertEquals("Main", organization.getMainLocation().name);
        assertEquals(3, organization.categories.size());
        Map<CategoryItem.CategoryItemType, List<CategoryItem>> byType = organization.getCategoriesByType();
        // of the three shown, two group under Group, and Bus 4 is alone under Bus.
        assertEquals(2, byType.get(CategoryItem.CategoryItemType.Group).size());
        assertEquals("Bus 4", byType.get(CategoryItem.CategoryItemType.Bus).get(0).name);
        // FeatureJson is a JSON string inside the JSON, parsed for getFeatureValue.
        assertEquals("true", organization.getFeatureValue("DisablePhotoShare"));
        // an organisation with no keys still gives an empty outOfAppDomains rather than null.
        assertTrue(new Organization(json("{}")).outOfAppDomains.isEmpty());

        // before the industries are loaded, none match
        assertTrue(IndustriesManager.getIndustriesForIds(Arrays.asList(1, 2)).isEmpty());
    }
}
