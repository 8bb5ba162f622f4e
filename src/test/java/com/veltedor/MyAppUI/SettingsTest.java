/*
 * tests of the More tab's Communication Settings and My Organization Settings screens for Ann in
 * the club, checking what each save writes into her membership record on ApiServer. Every edit
 * goes through pressEdit("Edit"), tick toggles, and pressEdit("Save"). settings() reads the five
 * Should flags back in a fixed order as one list string. A settings save also registers the push
 * token again; the tests see this by removing the recorded registration before they save.
 */
package com.veltedor.MyAppUI;

import static com.veltedor.MyAppUI.MoreTabs.*;
import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;

import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

// More tab: communication settings and category settings
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
public class SettingsTest {
    @Rule
    public final TestRule api = TestHelper.api();

    @Test
    public void communicationSettings() throws Exception {
        MainTabBarActivity tabs = more(ANN, ANN_PASSWORD);
        tapAndLeave(tabs, "Communication Settings");
        tap(tabs, "Communication Settings");
        // with the directory feature on, all five rows show, in this order
        shows(tabs, "Display in Directory\nReceive Push Notifications\nReceive Email Notifications\nReceive Text Messages\nView Social Media in Newsfeed\n");

        pressEdit(tabs, "Edit");
        // each tick flips one flag; the save below leaves directory and e-mail off and text
        // messages on
        tick(tabs, "Display in Directory");
        tick(tabs, "Receive Email Notifications");
        tick(tabs, "Receive Text Messages");
        // the registration from sign-in is removed, so whatever sits at index 0 after Save was
        // sent by this save and must carry AppContext.pnsTokenString
        ApiServer.recorded("PushRegistrations").remove(0);
        pressEdit(tabs, "Save");

        assertEquals("[false, true, false, true, true]", settings());
        // the categories are untouched by this screen and stay [1,3]
        assertEquals("[1,3]", ApiServer.member(ANN, CLUB).getAsJsonObject("MemberInfo").get("CategoryIds").toString());
        assertEquals(AppContext.pnsTokenString, ApiServer.recorded("PushRegistrations").get(0).getAsJsonObject().get("Token").getAsString());
        // after the save, the text-message row no longer shows
        assertFalse(screenText(tabs).contains("Receive Text Messages"));
    }

    @Test
    public void categorySettings() throws Exception {
        MainTabBarActivity tabs = more(ANN, ANN_PASSWORD);
        tap(tabs, "My Organization Settings");
        // each category group shows as its heading followed by the chosen names
        shows(tabs, "Session\nSaturday sculling\n", "Group\nMasters squad\n");

        tap(tabs, "Group");
        pressEdit(tabs, "Edit");
        // ticking Junior squad adds it and ticking Masters squad removes it, so CategoryIds go
        // from [1,3] to [2,3]
        tick(tabs, "Junior squad");
        tick(tabs, "Masters squad");
        pressEdit(tabs, "Save");
        assertEquals("[2,3]", ApiServer.member(ANN, CLUB).getAsJsonObject("MemberInfo").get("CategoryIds").toString());
        shows(tabs, "Group\nJunior squad\n");
    }

    // without the directory flag there are four settings, saved in their places; a failed save stays on the screen
    @Test
    public void fourSettingsAndAFailedSave() throws Exception {
        // with the club product's FeatureFlags set to 3, the directory row is left out and the
        // screen opens with a Settings heading instead
        club().getAsJsonObject("Product").addProperty("FeatureFlags", 3);
        MainTabBarActivity tabs = more(ANN, ANN_PASSWORD);
        tap(tabs, "Communication Settings");
        shows(tabs, "Settings\nReceive Push Notifications\n");
        pressEdit(tabs, "Edit");
        tick(tabs, "Receive Text Messages");
        ApiServer.recorded("PushRegistrations").remove(0);
        ApiServer.answerNext(500, "{\"Message\":\"The server is being updated.\"}");
        pressEdit(tabs, "Save");
        shows(tabs, "The server is being updated.");
        // the failed save registered no push token
        assertEquals(0, ApiServer.recorded("PushRegistrations").size());
        ShadowDialog.getLatestDialog().dismiss();

        // the screen stays in edit mode after the error, so Save can be pressed again without
        // pressing Edit
        pressEdit(tabs, "Save");
        // the four shown settings each land in their own field, with text messages now on
        assertEquals("[false, true, true, true, true]", settings());
    }

    @Test
    public void aGuestGetsNoEdit() throws Exception {
        MainTabBarActivity tabs = more(GUEST, GUEST_PASSWORD);
        tap(tabs, "Communication Settings");
        shows(tabs, "Receive Text Messages");
        // a guest sees the settings but gets no Edit item
        assertNull(editItem(tabs));
    }

    // Ann's five settings in the stand-in: directory, push, e-mail, text messages, social media
    private static String settings() {
        List<Boolean> flags = new ArrayList<>();
        // the member record is read again for each flag; "Should" plus "ReceiveSmsNotifications"
        // gives the ShouldReceiveSmsNotifications field, and the result reads like "[false, true,
        // false, true, true]"
        for (String flag : new String[] {"DisplayInDirectory", "ReceivePushNotifications", "ReceiveEmailNotifications", "ReceiveSmsNotifications", "ViewSocialMedia"})
            flags.add(ApiServer.member(ANN, CLUB).getAsJsonObject("MemberInfo").get("Should" + flag).getAsBoolean());
        return flags.toString();
    }
}
