/*
 * Builds every API request URL by appending a fixed path to a base URL chosen from the cached
 * environment name. Organization-scoped URLs also insert the cached organization id. baseUrl and
 * organizationUrl read LocalCacheManager on every call and keep nothing here, so a change of
 * environment or organization applies to the next URL built. Query values are joined in as plain
 * strings with no URL encoding. Date ranges are written as UTC timestamps in DATE_AND_TIME_STRING.
 */
package com.veltedor.MyAppAPI;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Utilities.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ApiConstants {
    /**
     * The pattern has no milliseconds and no zone designator. utc() sets GMT on the formatter, so
     * the text is UTC even though it carries no 'Z'.
     */
    public static final String DATE_AND_TIME_STRING = "yyyy-MM-dd'T'HH:mm:ss";

    // URLs of the MyApp API services, on the base URL of the selected API environment
    public static class Services {

        // api environment -------------------------------------------------------------------------

        public static String getApiEnvironment() {
            // Together with the organization id, this value is the only state the URL builders
            // read.
            return LocalCacheManager.getApiEnvironment();
        }

        /**
         * The new environment applies from the next URL built, since baseUrl reads it again each
         * time.
         */
        public static void setApiEnvironment(String environment) {
            LocalCacheManager.setApiEnvironment(environment);
        }

        /**
         * Only the three exact names pick a non-production URL. Any other value, including a
         * misspelling or different letter case, falls to production. getApiEnvironment must not
         * return null, because switching on a null String throws NullPointerException.
         */
        static String baseUrl() {
            switch (getApiEnvironment()) {
                case "Staging":
                    return AppContext.getResourceString(R.string.api_url_staging);
                case "Test":
                    return AppContext.getResourceString(R.string.api_url_test);
                case "MacDebug":
                    return AppContext.getResourceString(R.string.api_url_mac_debug);
                default:
                    return AppContext.getResourceString(R.string.api_url_production);
            }
        }

        /**
         * A new formatter is made per call because SimpleDateFormat is not thread-safe. For
         * example, an instant at 15:30 local time in a UTC+2 zone gives a time part of
         * "T13:30:00".
         */
        private static String utc(Date date) {
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_AND_TIME_STRING);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            return formatter.format(date);
        }

        private static String organizationUrl() {
            // The paths are appended with no separator, so the resource base URLs must end with a
            // slash.
            return baseUrl() + "api/organizations/" + LocalCacheManager.getOrganizationId();
        }

        // login -----------------------------------------------------------------------------------

        public static String tokenUrl() { return baseUrl() + "token"; }
        /**
         * The platform is fixed to android, and the caller's version code is appended as is.
         */
        public static String checkVersionUrl(int versionCode) { return baseUrl() + "api/version?platform=android&versionCode=" + versionCode; }
        public static String registerUrl() { return baseUrl() + "api/account/register"; }
        public static String registerAndAddUrl() { return baseUrl() + "api/account/registerandadd"; }
        public static String forgotPasswordUrl() { return baseUrl() + "api/account/forgotpassword"; }

        // organization ----------------------------------------------------------------------------

        public static String tenantThemeUrl() { return baseUrl() + "api/theme"; }
        public static String allowsAuthorizationCodeUrl() { return baseUrl() + "api/account/allowsauthorizationcode"; }
        public static String organizationsUrl() { return baseUrl() + "api/organizations"; }
        /**
         * This is the bare organization URL, with no suffix.
         */
        public static String organizationDetailsUrl() { return organizationUrl(); }
        public static String productUrl() { return organizationUrl() + "/product"; }
        public static String organizationImagesUrl() { return organizationUrl() + "/images"; }
        public static String sponsorCategoriesUrl() { return organizationUrl() + "/sponsorcategories"; }
        public static String membersUrl() { return organizationUrl() + "/members"; }
        public static String departmentsUrl() { return organizationUrl() + "/departments"; }
        public static String linksUrl() { return organizationUrl() + "/links"; }
        public static String industriesUrl() { return baseUrl() + "api/industries"; }

        // member ----------------------------------------------------------------------------------

        public static String memberUrl() { return baseUrl() + "api/members/me"; }
        public static String professionalInfoUrl() { return memberUrl() + "/professionalinfo"; }
        public static String profilePhotoUrl() { return memberUrl() + "/photo"; }
        public static String settingsUrl() { return memberUrl() + "/settings"; }
        /**
         * For example, imageId 42 gives base + "api/members/me/favorites/42".
         */
        public static String favoriteImageUrl(int imageId) { return memberUrl() + "/favorites/" + imageId; }
        public static String updateUserEventsUrl(int eventId) { return memberUrl() + "/events/" + eventId; }

        // content ---------------------------------------------------------------------------------

        public static String newsFeedUrl(int page, int pageSize) { return organizationUrl() + "/newsfeed?page=" + page + "&pageSize=" + pageSize; }
        /**
         * Both ends are formatted by utc(). Their characters (digits, dashes, colons and 'T') are
         * appended unencoded.
         */
        public static String eventsFeedUrl(Date dateFrom, Date dateTo) { return organizationUrl() + "/events?from=" + utc(dateFrom) + "&to=" + utc(dateTo); }
        public static String albumURL(int albumId) { return organizationUrl() + "/albums/" + albumId; }
        public static String albumAddMediaUrl(int albumId) { return albumURL(albumId) + "/media"; }
        /**
         * This path sits under "blobs/", not "api/". ownerId and fileName are appended raw, so
         * they must not contain characters that need escaping.
         */
        public static String uploadImageUrl(String ownerId, String fileName) { return baseUrl() + "blobs/" + ownerId + "/" + fileName; }

        // notifications and statistics ------------------------------------------------------------

        public static String registerPnsTokenUrl() { return baseUrl() + "api/pushnotifications/register"; }
        /**
         * For example, count 10 with includeScheduled true gives
         * ".../notifications?count=10&includeScheduled=true".
         */
        public static String recentNotificationsUrl(int count, boolean includeScheduled) { return organizationUrl() + "/notifications?count=" + count + "&includeScheduled=" + includeScheduled; }
        public static String statisticsUrl() { return baseUrl() + "api/statistics"; }
    }
}
