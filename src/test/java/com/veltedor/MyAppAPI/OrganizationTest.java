/*
 * Reads the organisation through OrganizationManager and PushNotificationService after signing in.
 * The checks cover locations, categories, theme, features, out-of-app URLs, images, sponsors, the
 * member directory, departments and recent notifications. organization(true) also leaves the
 * product in OrganizationManager's static field for the first test to read. imagesAndSponsors
 * loads the organisation before asking for its images and sponsors.
 */
package com.veltedor.MyAppAPI;

import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.SocialMediaAccount;
import com.veltedor.MyAppAPI.Models.SponsorCategory;
import com.veltedor.MyAppAPI.Services.PushNotificationService;
import com.veltedor.TestHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

// the organisation's data through OrganizationManager, signed in to the club
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {
    /**
     * each test runs inside the rule TestHelper.api() returns.
     */
    @Rule
    public final TestRule api = TestHelper.api();

    @Before
    public void signInToTheClub() {
        // every call below acts as a signed-in member of CLUB.
        signIn(ANN, ANN_PASSWORD, CLUB);
    }

    /**
     * loads the organisation, with null as the second argument; passing true is what the first
     * test does before reading OrganizationManager.product.
     */
    private static Organization organization(boolean includeProduct) {
        Got<Organization> got = new Got<>();
        OrganizationManager.getOrganization(includeProduct, null, got);
        return got.value();
    }

    @Test
    public void organizationWithItsProduct() {
        Organization org = organization(true);
        assertEquals("Riverside Rowing Club", org.name);
        assertEquals("Boathouse", org.getMainLocation().name);
        assertEquals("555-0100", org.getMainLocation().phoneNumber);
        assertEquals("6:00am - 9:00pm", org.getMainLocation().hours.get(0).timeText);
        assertEquals(5, org.categories.size()); // those shown in the app
        assertEquals(2, org.getCategoriesByType().get(CategoryItem.CategoryItemType.Group).size());
        assertEquals(SocialMediaAccount.SocialMediaAccountType.Facebook, org.socialMediaAccounts.get(0).accountType);
        assertEquals("https://www.instagram.com/riversiderowing", org.socialMediaAccounts.get(1).accountInfo);
        // theme colours are looked up by name.
        assertEquals("#E4572E", org.theme.colors.get("attention"));
        assertEquals("false", org.getFeatureValue("DisablePhotoShare"));
        assertEquals("true", org.getFeatureValue("DisplayMemberList"));
        // the social media URL counts as out of app, while the club's own site does not.
        assertTrue(OrganizationManager.isUrlOutOfApp("https://www.facebook.com/riversiderowing"));
        assertFalse(OrganizationManager.isUrlOutOfApp("http://riverside-rowing.example/handbook"));
        Product product = OrganizationManager.product;
        assertEquals("Club", product.organizationTypeName);
        // featureFlags is a bit set: exactly these three flags OR'd together.
        assertEquals(Product.ProfessionalInfo | Product.Sponsor | Product.DisplayMemberList, product.featureFlags);
    }

    @Test
    public void imagesAndSponsors() throws Exception {
        organization(false);
        Got<Organization> images = new Got<>();
        OrganizationManager.getOrganizationImages(images);
        Organization org = images.value();
        // the image URLs serve real images, with the bearer header the app's image loader sends
        for (String url : new String[] {org.logo.getAbsoluteUrlString(400, 400), org.photo.getAbsoluteUrlString(100, 100), org.welcomeImage.thumbnailUrl}) {
            // each request carries the access token from LocalCacheManager; ImageIO decodes the
            // response, which must be at least 100 pixels wide, with the URL as the failure
            // message.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("authorization", "Bearer " + LocalCacheManager.getAccessToken());
            BufferedImage image = ImageIO.read(connection.getInputStream());
            assertTrue(url, image.getWidth() >= 100);
        }
        assertTrue(org.logo.getAbsoluteUrlString(400, 400).endsWith("/images/riverside-logo.png"));

        Got<Organization> sponsors = new Got<>();
        OrganizationManager.getOrganizationSponsors(sponsors);
        List<SponsorCategory> categories = sponsors.value().sponsorCategories;
        // two sponsor categories, and only the first may show detailed info.
        assertEquals(2, categories.size());
        assertTrue(categories.get(0).canDisplayDetailedInfo);
        assertEquals("http://lakeside-boats.example", categories.get(0).sponsors.get(0).websiteUrl);
        assertNotNull(categories.get(0).sponsors.get(0).offerImage);
        assertFalse(categories.get(1).canDisplayDetailedInfo);
    }

    @Test
    public void memberDirectoryAndDepartments() {
        Got<Member> members = new Got<>();
        // null as the first argument; the names come back in the order checked.
        OrganizationManager.getMembers(null, members);
        List<String> names = new ArrayList<>();
        for (Member member : members.list()) names.add(member.fullName());
        assertEquals("[Ann Archer, Ben Brook, Carla Cole]", names.toString()); // Dan and the guest keep out of it
        assertEquals("Brook Builders", members.list.get(1).professionalInfo.companyName);

        GotDepartments departments = new GotDepartments();
        // the first department's contacts carry a name, an email and a photo.
        OrganizationManager.getDepartments(departments);
        Department coaching = departments.list().get(0);
        assertEquals("Coaching", coaching.name);
        assertEquals("Kim", coaching.contacts.get(0).firstName);
        assertEquals("coach@riverside-rowing.example", coaching.contacts.get(0).emailAddress);
        assertNotNull(coaching.contacts.get(0).photo);
    }

    @Test
    public void recentNotifications() {
        GotNotifications sent = new GotNotifications();
        // a count of 10 with false gives the 3 that were sent, newest first.
        PushNotificationService.getRecentNotifications(10, false, sent);
        assertEquals(3, sent.list().size());
        assertEquals("High water", sent.list.get(0).title);
        GotNotifications all = new GotNotifications();
        // true brings in scheduled ones too, and a count of 2 keeps only the first two.
        PushNotificationService.getRecentNotifications(2, true, all);
        List<Notification> latest = all.list();
        assertEquals(2, latest.size());
        assertEquals("Regatta week", latest.get(0).title); // scheduled for later
    }
}
