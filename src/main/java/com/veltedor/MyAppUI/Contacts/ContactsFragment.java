/*
 * Drives the contacts tab: a list that switches between organization contacts and members through
 * two buttons, plus a search action in the options menu. The current view mode lives in the
 * adapter, and switchToViewMode keeps the button colors, button visibility and options menu in
 * step with it. Expanding search remembers the previous mode, and collapsing restores it. Opening
 * a member's details stores any open query in previousSearchText and hides the search item, and
 * restoreSearch reapplies both when the tab becomes visible again. dataLoaded toggles the
 * empty-list message and fast scrolling from the adapter's count.
 */
package com.veltedor.MyAppUI.Contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.FastScrollHelper;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class ContactsFragment extends TabBarFragment {
    /**
     * Created in onCreateView with this fragment passed in. Every handler and dataLoaded rely on
     * it being set first.
     */
    private ContactsArrayAdapter adapter;
    private View buttonArea;
    private Button organizationButton;
    private Button membersButton;
    private ListView listView;
    private TextView messageTextView;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Non-null only between opening member details with the search field open and the next
     * tabBecameVisible, which consumes it.
     */
    private String previousSearchText = null;
    /**
     * View mode that was active when search expanded. It stays null until the first expand, which
     * is why collapse checks it.
     */
    private ContactsArrayAdapter.ViewMode preSearchViewMode;

    public ContactsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        buttonArea = view.findViewById(R.id.buttonArea);
        organizationButton = (Button) view.findViewById(R.id.organizationButton);
        membersButton = (Button)view.findViewById(R.id.membersButton);
        listView = (ListView)view.findViewById(R.id.listView);
        messageTextView = (TextView)view.findViewById(R.id.messageTextView);
        adapter = new ContactsArrayAdapter(getContext(), 0, this);
        listView.setAdapter(adapter);
        setupButtons();
        applyTheme();

        // Runs after setupButtons because the overlay is shown only if buttonArea is visible at
        // this moment.
        showHelpOverlay();
        return view;
    }

    private void applyTheme()
    {
        ApplicationTheme theme = ThemeManager.currentTheme;

        // Starting colors treat Organization as selected (dark), matching how switchToViewMode
        // colors the selected button.
        organizationButton.setTextColor(theme.lightTextColor);
        organizationButton.setBackgroundColor(theme.mainThemeDarkColor);
        membersButton.setTextColor(theme.lightTextColor);
        membersButton.setBackgroundColor(theme.mainThemeLightColor);
        FastScrollHelper.setFastScrollThumbColor(listView, theme.accentColor);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflate our menu from a resource file
        menuInflater.inflate(R.menu.search, menu);

        // Get the MenuItem for the action item
        searchMenuItem = menu.findItem(R.id.search);

        // Set the OnQueryTextListener which is invoked when a query is submitted,
        //or when the query text changes.
        searchView = (SearchView)searchMenuItem.getActionView();
        // IME_FLAG_NO_EXTRACT_UI is added to the existing options so the keyboard does not open a
        // full-screen extract editor, for example in landscape.
        int options = searchView.getImeOptions();
        searchView.setImeOptions(options | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering happens on every text change, so submit has nothing left to do.
                adapter.search(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so the SearchView's default action
                // does not run.
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing without a prior expand leaves the mode untouched.
                if (preSearchViewMode != null)
                    switchToViewMode(preSearchViewMode);
                return true; // Return true to collapse action view
            }

            public boolean onMenuItemActionExpand(MenuItem item) {
                // The mode is captured before switching, so collapsing returns to the tab that was
                // showing, such as Members.
                preSearchViewMode = adapter.getViewMode();
                switchToViewMode(ContactsArrayAdapter.ViewMode.Search);
                return true; // Return true to expand action view
            }
        });
    }


    @Override
    public void tabBecameVisible() {
        restoreSearch();
    }

    private void restoreSearch(){
        // searchMenuItem is null until onCreateOptionsMenu runs, so a tab shown earlier restores
        // nothing.
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(true);
            if (previousSearchText != null) {
                // The item is expanded before the query is set, so the restored text lands in a
                // visible field. Expanding also fires onMenuItemActionExpand, which switches the
                // adapter to Search mode.
                searchMenuItem.expandActionView();
                searchView.setQuery(previousSearchText, false);
                searchView.setIconified(false);
                previousSearchText = null; // restored, so no longer removed
            }
        }

    }

    private void setupButtons()
    {
        // The member buttons are hidden first. They appear only if the product has the
        // DisplayMemberList bit and the organization's "DisplayMemberList" value is missing or
        // equals "true" in any letter case: "TRUE" shows them, while "false" or a failed request
        // keeps them hidden.
        if (OrganizationManager.product  != null && (OrganizationManager.product.featureFlags & Product.DisplayMemberList) != 0)
        {
            buttonArea.setVisibility(View.GONE);
            OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
                @Override
                public void result(Organization organization, ApiServiceErrorInfo errorInfo) {
                    if (errorInfo == null && organization != null)
                    {
                        String value = organization.getFeatureValue("DisplayMemberList");
                        if (value == null || value.toLowerCase().equals("true"))
                            buttonArea.setVisibility(View.VISIBLE);
                    }
                }
            }, null);
        }
        else
            buttonArea.setVisibility(View.GONE);
        organizationButton.setText(ApiUtilities.capitalizeEachWord(AppContext.organizationType));
        membersButton.setText(ApiUtilities.capitalizeEachWord(getString(R.string.members)));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons and picks the mode by comparing the clicked
                // view with organizationButton.
                switchToViewMode(v == organizationButton ? ContactsArrayAdapter.ViewMode.Organization : ContactsArrayAdapter.ViewMode.Members);
            }
        };
        organizationButton.setOnClickListener(listener);
        membersButton.setOnClickListener(listener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Details open only from the Members or Search list and only with the
                // ProfessionalInfo feature bit set.
                if (adapter.getViewMode() != ContactsArrayAdapter.ViewMode.Members && adapter.getViewMode() != ContactsArrayAdapter.ViewMode.Search)
                    return;
                if ((OrganizationManager.product.featureFlags & Product.ProfessionalInfo) == 0)
                    return;
                ContactsContactListItem item = (ContactsContactListItem)view;
                // Rows configured from a Contact carry a null member, so tapping them does
                // nothing.
                if (item.member == null)
                    return;
                MemberDetailFragment fragment = new MemberDetailFragment();
                fragment.member = item.member;
                // The query is kept only while the search field is expanded, so restoreSearch
                // later knows whether to reopen it.
                previousSearchText = searchView != null && !searchView.isIconified() ? searchView.getQuery().toString() : null;
                if (previousSearchText != null)
                {
                    // Collapsing here fires the collapse listener, which switches back to
                    // preSearchViewMode before the detail fragment is added.
                    collapseSearch(view);
                }
                //now turn off the search menu.
                searchMenuItem.setVisible(false);
                MenuItemCompat.collapseActionView(searchMenuItem);
                searchMenuItem.setVisible(false);

                // Animations must be set before add() to apply to it
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left).add(R.id.fragment_container, fragment, fragment.toString()).addToBackStack(fragment.toString()).commit();
            }
        });
    }

    /**
     * The keyboard is hidden using the tapped view's window token before the action view
     * collapses.
     */
    private void collapseSearch(View view)
    {
        hideKeyboardFrom(getContext(), view);
        MenuItemCompat.collapseActionView(searchMenuItem);
    }

    private static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A request for the current mode returns early, which also skips the scroll back to the top.
     * Search hides both buttons and shows the message when no rows match. Organization turns the
     * options menu, and with it search, off, while Members turns it on; the selected button is
     * drawn dark.
     */
    private void switchToViewMode(ContactsArrayAdapter.ViewMode viewMode)
    {
        if (adapter.getViewMode() == viewMode)
            return;
        adapter.setViewMode(viewMode);

        listView.smoothScrollToPosition(0);
        ApplicationTheme theme = ThemeManager.currentTheme;
        if (viewMode == ContactsArrayAdapter.ViewMode.Search)
        {
            organizationButton.setVisibility(View.GONE);
            membersButton.setVisibility(View.GONE);
            // The count is read right after setViewMode, so it reflects the newly selected mode's
            // items.
            messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
        else
        {
            organizationButton.setVisibility(View.VISIBLE);
            membersButton.setVisibility(View.VISIBLE);
            if (viewMode == ContactsArrayAdapter.ViewMode.Organization)
            {
                organizationButton.setBackgroundColor(theme.mainThemeDarkColor);
                membersButton.setBackgroundColor(theme.mainThemeLightColor);
                setHasOptionsMenu(false);
            }
            else
            {
                organizationButton.setBackgroundColor(theme.mainThemeLightColor);
                membersButton.setBackgroundColor(theme.mainThemeDarkColor);
                setHasOptionsMenu(true);
            }
        }
    }

    public void dataLoaded() {
        // messageTextView is used before the null check, so this needs onCreateView to have run.
        messageTextView.setVisibility(adapter == null || adapter.getCount() == 0 ? View.VISIBLE: View.GONE);
        if (listView == null || adapter == null)
            return;

        // Fast scroll needs Members mode and more than 100 rows: 101 members turn it on, 100 do
        // not, and Search never does.
        boolean enableFastScroll = adapter.getViewMode() == ContactsArrayAdapter.ViewMode.Members && adapter.getCount() > 100;
        listView.setFastScrollEnabled(enableFastScroll);
        // The same flag goes to the adapter, so the extra right margin is switched on and off
        // together with fast scrolling.
        adapter.setExtraRightMargin(enableFastScroll);
    }

    private void showHelpOverlay()
    {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled())
            return;
        // The overlay points at membersButton, so it is skipped while the button area is hidden.
        if (buttonArea.getVisibility() != View.VISIBLE)
            return;
        // The "ContactsFragment" id lets the showcase library track this sequence separately from
        // other help overlays.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "ContactsFragment");
        sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), membersButton, String.format(getString(R.string.overlay_text_contacts_members_button), ApiUtilities.capitalizeEachWord(AppContext.organizationType))));
        sequence.start();

    }
}
