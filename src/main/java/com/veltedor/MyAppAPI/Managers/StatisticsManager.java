/*
 * Defines the numeric codes used for statistics and forwards logged events to StatisticsService.
 * Each enum holds an explicit int that getValue returns, so a code never depends on where a
 * constant sits in the list. ShareToType and ContentType also turn free-form strings into codes,
 * falling back to Unknown (0). logEvent adds a default id of -1 when the caller gives none.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Services.StatisticsService;
import com.veltedor.MyAppAPI.Utilities.AppContext;

// manager class that provides access to statistics logging
public class StatisticsManager {

    // properties ----------------------------------------------------------------------------------

    private static boolean isSessionStarted;

    // type stubs ----------------------------------------------------------------------------------

    public enum ActionType {
        /**
         * Action codes 1 to 13; an ActionType is the first argument of every logEvent call.
         */
        Login(1),
        ViewSelected(2),
        AlbumViewed(3),
        ContentShared(4),
        OrgInfoRequested(5),
        MoreInfoSelected(6),
        SponsorViewed(7),
        SponsorLinkViewed(8),
        MemberCommunication(9),
        ContactCommunication(10),
        UserRegistration(11),
        NewsItemViewed(12),
        EventViewed(13);

        /**
         * The explicit code is used, not ordinal(), so adding or reordering constants leaves
         * existing codes unchanged.
         */
        private int _value;
        ActionType(int value) { _value = value; }
        public   int getValue() { return _value; }
    }

    /**
     * Codes 1 to 8 for the screens that can be selected.
     */
    public enum ViewType {
        News(1),
        Events(2),
        Photos(3),
        Contacts(4),
        More(5),
        NotificationList(6),
        Facebook(7),
        Instagram(8);

        private int _value;
        ViewType(int value) { _value = value; }
        public   int getValue() { return _value; }
    }

    /**
     * Codes 1 to 4 for the kinds of organization info requested.
     */
    public enum OrgInfoType {
        WelcomeScreen(1),
        Website(2),
        Directions(3),
        Phone(4);

        private int _value;
        OrgInfoType(int value) { _value = value; }
        public   int getValue() { return _value; }
    }

    /**
     * Codes 1 to 6 for the items under the "more" area.
     */
    public enum MoreInfoType {
        OrgInfo(1),
        Profile(2),
        Settings(3),
        Sponsor(4),
        Location(5),
        Link(6);

        private int _value;
        MoreInfoType(int value) { _value = value; }
        public   int getValue() { return _value; }
    }

    /**
     * Unknown (0) is the fallback when a share target string matches no known pattern.
     */
    public enum ShareToType {
        Unknown(0),
        Email(1),
        Sms(2),
        PhotoLibrary(3),
        Twitter(4),
        Facebook(5);

        /**
         * Lowercases once, then tests substrings in a fixed order where the first match wins;
         * "com.google.android.gm" matches "android.gm" and gives Email, and "facebook message"
         * gives Sms because Sms is tested before Facebook. A null argument throws
         * NullPointerException.
         */
        public static ShareToType ShareToTypeFromString(String shareToType) {
            shareToType = shareToType.toLowerCase();
            if (shareToType.contains("email") || shareToType.contains("android.gm")) {
                return Email;
            }
            if (shareToType.contains("message") || shareToType.contains("mms")) {
                return Sms;
            }
            if (shareToType.contains("photo")) {
                return PhotoLibrary;
            }
            if (shareToType.contains("facebook")) {
                return Facebook;
            }
            if (shareToType.contains("twitter")) {
                return Twitter;
            }
            return Unknown;
        }

        private int _value;
        ShareToType(int value) { _value = value; }
        public   int getValue() { return _value; }
    }

    public enum ContentType {
        Unknown(0),
        News(1),
        Event(2),
        Photo(3),
        Facebook(4),
        Twitter(5),
        Instagram(6);

        /**
         * Uses whole-string matches that ignore case, not substrings: "NewsEvent" gives News and
         * "imageasset" gives Photo, but "news" gives Unknown. A null argument throws
         * NullPointerException.
         */
        public static ContentType ContentTypeFromString(String contentType) {
            if (contentType.equalsIgnoreCase("newsevent")) {
                return News;
            }
            if (contentType.equalsIgnoreCase("event")) {
                return Event;
            }
            if (contentType.equalsIgnoreCase("photo") || contentType.equalsIgnoreCase("imageasset")) {
                return Photo;
            }
            if (contentType.equalsIgnoreCase("facebook")) {
                return Facebook;
            }
            if (contentType.equalsIgnoreCase("twitter")) {
                return Twitter;
            }
            if (contentType.equalsIgnoreCase("instagram")) {
                return Instagram;
            }
            return Unknown;
        }

        private int _value;
        ContentType(int value) { _value = value; }
        public   int getValue() { return _value; }
    }

    /**
     * Codes 1 to 3 for how the user signed in.
     */
    public enum LoginType {
        Email(1),
        Facebook(2),
        Automatic(3);

        private int _value;
        LoginType(int value) { _value = value; }
        public   int getValue() { return _value; }
    }

    /**
     * Codes 1 and 2 for the client platform.
     */
    public enum DeviceType {
        iOS(1),
        Android(2);

        private int _value;
        DeviceType(int value) { _value = value; }
        public   int getValue() { return _value; }
    }

    /**
     * Codes 1 to 3 for the channel used to reach a contact.
     */
    public enum ContactType {
        Phone(1),
        Email(2),
        Website(3);

        private int _value;
        ContactType(int value) { _value = value; }
        public   int getValue() { return _value; }
    }

    // initializing --------------------------------------------------------------------------------

    // initialize the statistics manager
    public static void initializeStatistics(AppContext context) {
    }

    // logging -------------------------------------------------------------------------------------

    // logs the specified action type with various configurations of optional parameters
    public static void logEvent(ActionType actionType) {
        // -1 is the id sent when an event has no id, and custom is sent as an empty array.
        logEvent(actionType, -1);
    }
    /**
     * The custom varargs reach the service as one String array, which is empty when none are
     * given.
     */
    public static void logEvent(ActionType actionType, int id, String... custom) {
        StatisticsService.logEvent(actionType, id, custom);
    }
}
