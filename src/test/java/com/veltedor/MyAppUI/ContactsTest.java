/*
 * Checks the Contacts tab for ANN in CLUB under Robolectric: the departments view, the member
 * directory with its letter sections and fast-scroll index, search, member details, and the dial,
 * mail and web intents with the statistics they record. Where a test needs different data, it
 * edits ApiServer's JSON before it calls openContacts. openContacts stores the signed-in tab bar
 * in the tabs field, which every helper reads. Helpers find rows by the exact text of their
 * nameTextView. The tall @Config matters because getChildAt only sees rows the ListView has
 * created.
 */
package com.veltedor.MyAppUI;

import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppUI.Contacts.MemberDetailFragment;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

// the Contacts tab, the member directory, its search, a member's details, and calling / mailing them
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough that every row of the seed's lists shows
public class ContactsTest {
    @Rule
    public final TestRule api = TestHelper.api();

    /**
     * Set by openContacts and replaced on each call. list(), row(), detail() and the menu helpers
     * read it, so they only work after openContacts.
     */
    private MainTabBarActivity tabs;

    @Test
    public void theContactsTabShowsTheDepartmentsWithTheirContacts() throws Exception {
        openContacts();
        String screen = screenText(tabs);
        assertTrue(screen, screen.contains("Organization\nMembers\nCoaching\nKim Kerr\nHead Coach\nCall\nEmail\nLL\nLee Lowe\nJunior Coach\nCall\nEmail\n"
                + "Membership Office\nMM\nMo Marsh\nMembership Secretary\nCall\nEmail\n"));
        // Kim Kerr's photo, loaded from the stand-in, covers her initials
        View kim = row("Kim Kerr");
        assertNotNull(((ImageView) kim.findViewById(R.id.profileImageView)).getDrawable());
        assertEquals(View.GONE, kim.findViewById(R.id.initialsTextView).getVisibility());
        // The search item is read from the shadow's options menu, which openContacts rebuilt for
        // the departments view.
        assertNull("no search in the departments", shadowOf(tabs).getOptionsMenu().findItem(R.id.search));
    }

    @Test
    public void theDirectoryGroupsTheMembersByLastNameWithTheirProfessionalInfo() throws Exception {
        openContacts();
        // Members switches the same list from departments to the directory. drain() lets the load
        // finish before the screen is read.
        tabs.findViewById(R.id.membersButton).performClick();
        drain();
        // Dan Dale keeps himself out of the directory
        String screen = screenText(tabs);
        assertTrue(screen, screen.contains("Organization\nMembers\nA\nAnn Archer\nPhysiotherapist\nRiverbank Physio\nEducation, Health Care\nCall\nEmail\n"
                + "B\nBen Brook\nSite Manager\nBrook Builders\nConstruction\nCall\nEmail\nC\nCC\nCarla Cole\nTeacher\nRiverside High School\nEducation\n"));
        assertFalse(screen.contains("Dan Dale"));
        // The adapter is the SectionIndexer. Positions count header rows: A header 0, Ann 1, B
        // header 2, Ben 3, C header 4. That gives 4 for section index 2.
        SectionIndexer index = (SectionIndexer) list().getAdapter();
        assertEquals(Arrays.asList("A", "B", "C"), Arrays.asList(index.getSections()));
        assertEquals(4, index.getPositionForSection(2));
        assertEquals("C", ((TextView) list().getChildAt(4).findViewById(R.id.textView)).getText().toString());
        // With six rows the index stays off; the next test adds rows until it turns on.
        assertFalse(list().isFastScrollEnabled());
    }

    @Test
    public void aDirectoryOfOverAHundredRowsGetsTheFastScrollIndex() throws Exception {
        // The members are added to Organizations[0], the club ANN opens, so they reach her
        // directory.
        JsonObject club = ApiServer.data().getAsJsonArray("Organizations").get(0).getAsJsonObject();
        for (int i = 0; i < 94; i++) { // the seed's 3 members and 3 letters, 94 more under Z: 101 rows
            // Each new member needs a Users entry and a club Members entry linked by UserId.
            // ShouldDisplayInDirectory is set true so each is listed. Ids from 9000 keep clear of
            // the seed's ids.
            ApiServer.data().getAsJsonArray("Users").add(JsonParser.parseString("{UserId:'z" + i + "',FirstName:'Zoe',LastName:'Zed" + i + "'}"));
            club.getAsJsonArray("Members").add(JsonParser.parseString("{Id:" + (9000 + i) + ",UserId:'z" + i + "',MemberInfo:{ShouldDisplayInDirectory:true}}"));
        }
        openContacts();
        tabs.findViewById(R.id.membersButton).performClick();
        drain();
        assertTrue(list().isFastScrollEnabled());
        SectionIndexer index = (SectionIndexer) list().getAdapter();
        assertEquals(Arrays.asList("A", "B", "C", "Z"), Arrays.asList(index.getSections()));
        // Z is section 3. Its header follows the six rows A header to Carla Cole (positions 0 to
        // 5), so it sits at 6.
        assertEquals(6, index.getPositionForSection(3));
        // the rows leave room on the right for the index
        assertTrue(((ViewGroup.MarginLayoutParams) row("Ann Archer").findViewById(R.id.listItemLayout).getLayoutParams()).rightMargin > 0);
    }

    @Test
    public void searchFindsMembersByNameTitleCompanyOrIndustry() throws Exception {
        SearchView search = openSearch();
        // Each pair is a query and the only name it should leave. "BROOK" shows that case is
        // ignored, and the others match a title, a company and an industry.
        for (String[] query : new String[][] {{"BROOK", "Ben Brook"}, {"teach", "Carla Cole"}, {"physio", "Ann Archer"}, {"construction", "Ben Brook"}}) {
            search.setQuery(query[0], false);
            drain();
            assertEquals(query[0], Arrays.asList(query[1]), names());
        }
        search.setQuery("education", false); // Ann's and Carla's industry
        drain();
        assertEquals(Arrays.asList("Ann Archer", "Carla Cole"), names());
        // A query that matches nobody replaces the rows with the No contacts text.
        search.setQuery("nobody", false);
        drain();
        assertTrue(screenText(tabs).contains("No contacts"));

        // closing the search brings back the whole directory and its buttons
        searchItem().collapseActionView();
        drain();
        assertEquals(Arrays.asList("Ann Archer", "Ben Brook", "Carla Cole"), names());
        assertFalse(screenText(tabs).contains("No contacts"));
        // The Organization and Members buttons are back at the top of the screen text once the
        // search is closed.
        assertTrue(screenText(tabs).startsWith("Organization\nMembers\n"));
    }

    @Test
    public void aMembersDetailsShowEverythingTheyShare() throws Exception {
        openContacts();
        tabs.findViewById(R.id.membersButton).performClick();
        drain();
        clickRow("Ann Archer");
        String screen = screenText(tabs);
        // The char casts place the exact code points the detail's rows hold into the expected
        // text. Business phone and website follow the personal ones.
        assertTrue(screen, screen.contains("Ann Archer\nTel\n555-0101\n@\nann.archer@mail.example\nPhysiotherapist\nRiverbank Physio\n" + (char) 0xf275
                + "\nEducation, Health Care\nTel\n555-0142\n" + (char) 0xf0ac + "\nhttp://riverbank-physio.example\n"));
        assertNotNull(((ImageView) detail().findViewById(R.id.profileImageView)).getDrawable());
    }

    @Test
    public void callingMailingAndOpeningAWebsiteHandOffToOtherAppsAndAreCounted() throws Exception {
        openContacts();
        // Lee Lowe is a department contact, so these hand-offs come from the departments view
        // before the directory is opened.
        row("Lee Lowe").findViewById(R.id.callButton).performClick();
        assertIntent(Intent.ACTION_DIAL, "tel:555-0111");
        row("Lee Lowe").findViewById(R.id.emailButton).performClick();
        assertIntent(Intent.ACTION_SENDTO, "mailto:juniors@riverside-rowing.example");

        tabs.findViewById(R.id.membersButton).performClick();
        drain();
        row("Ben Brook").findViewById(R.id.emailButton).performClick();
        assertIntent(Intent.ACTION_SENDTO, "mailto:ben.brook@mail.example");
        clickRow("Ann Archer");
        // The phone and website rows of the detail react to touch, so touch() dispatches an
        // ACTION_UP to them instead of calling performClick.
        touch(R.id.companyPhoneLayout);
        assertIntent(Intent.ACTION_DIAL, "tel:555-0142");
        touch(R.id.websiteLayout);
        assertIntent(Intent.ACTION_VIEW, "http://riverbank-physio.example");
        // drain() lets the statistics requests reach ApiServer before communications() reads them.
        drain();
        // ActionType 10 ContactCommunication / 9 MemberCommunication, the contact's or member's id, ContactType 1 phone 2 e-mail 3 website
        assertEquals(Arrays.asList("10 2 1", "10 2 2", "9 102 2", "9 101 1", "9 101 3"), communications());
    }

    @Test
    public void theDirectoryIsOfferedOnlyWhenTheProductAndTheOrganizationAllowIt() throws Exception {
        JsonObject club = ApiServer.data().getAsJsonArray("Organizations").get(0).getAsJsonObject();
        // The flag is stored as the string "False". With it, the whole buttonArea, and with it the
        // way into the directory, is hidden.
        club.getAsJsonObject("FeatureJson").addProperty("DisplayMemberList", "False");
        openContacts();
        assertEquals(View.GONE, tabs.findViewById(R.id.buttonArea).getVisibility());

        club.getAsJsonObject("FeatureJson").remove("DisplayMemberList"); // not set: allowed
        club.getAsJsonObject("Product").addProperty("FeatureFlags", 3);
        // openContacts runs after each change so a newly signed-in tab bar reads the edited
        // product.
        openContacts();
        assertEquals(View.GONE, tabs.findViewById(R.id.buttonArea).getVisibility());
        club.getAsJsonObject("Product").addProperty("FeatureFlags", 66);
        openContacts();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.buttonArea).getVisibility());

        // a product without professional info lists the members plainly and opens no details
        tabs.findViewById(R.id.membersButton).performClick();
        drain();
        // Under this product the rows have no title, company or industry lines, so each name is
        // followed directly by Call and Email.
        assertTrue(screenText(tabs).contains("A\nAnn Archer\nCall\nEmail\nB\nBen Brook\nCall\nEmail\n"));
        clickRow("Ann Archer");
        // A row tap attaches no MemberDetailFragment, so detail() finds none.
        assertNull(detail());
    }

    @Test
    public void aFailedLoadShowsNoContactsAndIsAskedForAgain() throws Exception {
        openContacts();
        // This sets ApiServer's answer to the next request, the Members load. The reload later in
        // the test gets the normal data.
        ApiServer.answerNext(500, "{\"Message\":\"An error has occurred.\"}");
        tabs.findViewById(R.id.membersButton).performClick();
        drain();
        assertTrue(screenText(tabs).contains("Members\nNo contacts\n"));
        // Going to Organization and back to Members asks for the members again, since the failed
        // load left nothing cached to show.
        tabs.findViewById(R.id.organizationButton).performClick();
        tabs.findViewById(R.id.membersButton).performClick();
        drain();
        assertEquals(Arrays.asList("Ann Archer", "Ben Brook", "Carla Cole"), names());
        assertFalse(screenText(tabs).contains("No contacts"));
    }

    @Test
    public void aSearchAfterAFailedLoadAsksForTheMembersAgain() throws Exception {
        openContacts();
        ApiServer.answerNext(500, "{\"Message\":\"An error has occurred.\"}");
        tabs.findViewById(R.id.membersButton).performClick();
        drain();
        // The menu is rebuilt so the directory's search item exists. Expanding it must fetch the
        // members the failed load missed.
        tabs.invalidateOptionsMenu();
        drain();
        searchItem().expandActionView();
        drain();
        assertEquals(Arrays.asList("Ann Archer", "Ben Brook", "Carla Cole"), names());
        ((SearchView) searchItem().getActionView()).setQuery("cole", false);
        drain();
        assertEquals(Arrays.asList("Carla Cole"), names());
    }

    @Test
    public void backFromAMemberFoundBySearchReturnsToTheSearch() throws Exception {
        SearchView search = openSearch();
        search.setQuery("cole", false);
        drain();
        clickRow("Carla Cole");
        // While the detail is shown the search item is hidden. Back must restore it expanded, with
        // its query and filtered list.
        assertFalse(searchItem().isVisible());
        assertTrue(screenText(tabs).contains("Carla Cole\nTel\n555-0103\n"));
        tabs.onBackPressed();
        drain();
        assertNull(detail());
        assertTrue(searchItem().isVisible() && searchItem().isActionViewExpanded());
        assertEquals("cole", ((SearchView) searchItem().getActionView()).getQuery().toString());
        assertEquals(Arrays.asList("Carla Cole"), names());
    }

    // Ann signs in and opens the Contacts tab
    private void openContacts() throws Exception {
        // Signs ANN in again and replaces tabs each time, so a test that edits the data calls it
        // again to pick up the change.
        tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        tabs.findViewById(R.id.navigation_contacts).performClick();
        drain();
        // Rebuilds the options menu so the shadow's menu matches the Contacts tab rather than the
        // tab shown first.
        tabs.invalidateOptionsMenu();
        drain();
    }

    // the directory's search, opened from the menu
    private SearchView openSearch() throws Exception {
        openContacts();
        tabs.findViewById(R.id.membersButton).performClick();
        drain();
        tabs.invalidateOptionsMenu();
        drain();
        searchItem().expandActionView();
        drain();
        return (SearchView) searchItem().getActionView();
    }

    private MenuItem searchItem() {
        return shadowOf(tabs).getOptionsMenu().findItem(R.id.search);
    }

    private ListView list() {
        return tabs.findViewById(R.id.listView);
    }

    // the names in the list's rows
    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Only created rows are read. Headers have no nameTextView and are skipped, so letters and
        // department names never appear in the result.
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView name = list().getChildAt(i).findViewById(R.id.nameTextView);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private View row(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView nameView = list().getChildAt(i).findViewById(R.id.nameTextView);
            if (nameView != null && nameView.getText().toString().equals(name)) return list().getChildAt(i);
        }
        // Fails the test, naming the person, when no created row has exactly that text.
        throw new AssertionError(name + " not in the list");
    }

    private void clickRow(String name) {
        View row = row(name);
        // performItemClick needs the adapter position and id. Both come from the list itself, so
        // header rows are counted as the adapter counts them.
        int position = list().getPositionForView(row);
        list().performItemClick(row, position, list().getItemIdAtPosition(position));
        drain();
    }

    // the view of the member's details shown over the list, or null
    private View detail() {
        // Returns the view of the first attached MemberDetailFragment, or null when none is
        // attached.
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments())
            if (fragment instanceof MemberDetailFragment) return fragment.getView();
        return null;
    }

    private void touch(int viewId) {
        // One ACTION_UP event with times 0 at position 0,0 and no meta state; no ACTION_DOWN comes
        // before it.
        tabs.findViewById(viewId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void assertIntent(String action, String data) {
        // getNextStartedActivity takes the intent off the queue, so successive calls check the
        // hand-offs in the order they were started.
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    // the statistics of calls, e-mails and website visits: "ActionType Id ContactType"
    private List<String> communications() {
        List<String> found = new ArrayList<>();
        // Keeps only the recorded Statistics entries with action type 9 or 10. Each becomes "type
        // id contactType", for example Ann's website visit as "9 101 3".
        for (JsonElement element : ApiServer.recorded("Statistics")) {
            JsonObject entry = element.getAsJsonObject();
            int type = entry.get("ActionType").getAsInt();
            if (type == 9 || type == 10)
                found.add(type + " " + entry.get("Id").getAsInt() + " " + entry.getAsJsonObject("CustomData").get("ContactType").getAsString());
        }
        return found;
    }
}
