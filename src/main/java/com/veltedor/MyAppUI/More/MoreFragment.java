/*
 * Builds the More tab: a list of menu rows plus buttons for switching account, logging out,
 * bundled help pages, feedback email and resetting help overlays. onCreateView binds views and
 * listeners, then loadOrganizationInfo fetches the organization, sponsors and links in a chain and
 * rebuilds the rows through updateItemList when data arrives. Row clicks are dispatched by item
 * id: ids 0 to 5 open in-app screens through transitionToFragment, and ids from BASE_LINK_ID
 * upward map back to entries in the shared links list. Pushed screens are added over
 * more_frame_placeholder with slide animations and a back stack entry.
 */
package com.veltedor.MyAppUI.More;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Link;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.BuildConfig;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Locations.LocationsFragment;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.Profile.ProfileFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Settings.CategoryTypesFragment;
import com.veltedor.MyAppUI.Settings.SettingsFragment;
import com.veltedor.MyAppUI.Sponsors.SponsorsFragment;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class MoreFragment extends TabBarFragment implements SettingsFragment.SettingsFragmentCallback {
    /**
     * Row ids: the fixed screens use 0 to 5, and each link row gets BASE_LINK_ID plus its index in
     * links, so the first link is 6 and the third is 8.
     */
    private static int ORG_INFO_ID = 0;
    private static int MY_PROFILE_ID = 1;
    private static int COMMUNICATION_SETTINGS_ID = 2;
    private static int CATEGORIES_ID = 3;
    private static int SPONSORS_ID = 4;
    private static int LOCATIONS_ID = 5;
    private static int BASE_LINK_ID = 6;

    private ListView listView;
    private Button switchAccountButton;
    private Button logOutButton;
    private Button faqButton;
    private Button privacyPolicyButton;
    private Button termsOfServiceButton;
    private Button sendFeedbackButton;
    private View helpOverlayArea;
    private Button resetHelpOverlaysButton;
    private TextView resetHelpOverlaysIcon;
    private LinearLayout bottomView;
    private View view;

    private MoreArrayAdapter adapter;

    /**
     * Latest fetched links. updateItemList turns them into rows and handleExternalLink indexes
     * back into them, so both must see the same list for row ids to match entries.
     */
    private List<Link> links;
    private List<Organization> organizations;
    private Member member;

    private View.OnClickListener onSwitchAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), WelcomeSelectActivity.class);
            // The clear-task and new-task flags start the selection screen as the only activity in
            // the task, so back cannot return to this account's screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(getString(R.string.intent_select_organization), new Gson().toJson(organizations));
            // Member and organization caches are cleared before leaving, so data for whichever
            // organization is chosen next is fetched anew.
            MembersManager.clearCache();
            OrganizationManager.clearCache();
            startActivity(intent);
        }
    };

    private View.OnClickListener onLogOutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The session is ended before the logged-out screen starts, with the same flags
            // clearing the task.
            LoginManager.logOut();
            Intent intent = new Intent(getActivity(), LoggedOutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    };

    private View.OnClickListener onFaqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchInternalHtml("FAQ.html");
        }
    };

    private View.OnClickListener onPrivacyPolicyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchInternalHtml("PrivacyPolicy.html");
        }
    };

    private View.OnClickListener onTermsOfServiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchInternalHtml("TermsOfService.html");
        }
    };

    private View.OnClickListener onSendFeedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email messages;
            // subject and body fill in the app name, and the body also carries the version and
            // build code.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.feedback_subject), AppContext.appName));
            emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.feedback_text), AppContext.appName + " 2.3.56 [" + BuildConfig.VERSION_CODE.toString() + "]"));
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener onResetHelpOverlaysClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the showcase library's records of sequences already shown, so overlays such
            // as the one in showHelpOverlay can appear again; the dialog only confirms.
            MaterialShowcaseView.resetAll(getActivity());
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.help_overlays_reset))
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Branches on the row's id rather than its position, because optional rows such as
            // profile, sponsors and locations shift positions.
            MoreArrayAdapter.MoreItem item = adapter.getItem(i);

            if (item.id == ORG_INFO_ID) {
                transitionToFragment(OrgInfoFragment.class, StatisticsManager.MoreInfoType.OrgInfo, null);
            } else if (item.id == MY_PROFILE_ID) {
                transitionToFragment(ProfileFragment.class, StatisticsManager.MoreInfoType.Profile, "profile");
            } else if (item.id == COMMUNICATION_SETTINGS_ID) {
                // This fragment becomes the settings screen's callback so settingsSaved reloads
                // the rows; showCategories is off because categories have their own row.
                SettingsFragment fragment = transitionToFragment(SettingsFragment.class, StatisticsManager.MoreInfoType.Settings, null);
                fragment.callback = MoreFragment.this;
                fragment.showCategories = false;
            } else if (item.id == CATEGORIES_ID) {
                transitionToFragment(CategoryTypesFragment.class, StatisticsManager.MoreInfoType.Settings, null);
            } else if (item.id == SPONSORS_ID) {
                transitionToFragment(SponsorsFragment.class, StatisticsManager.MoreInfoType.Sponsor, null);
            } else if (item.id == LOCATIONS_ID) {
                transitionToFragment(LocationsFragment.class, StatisticsManager.MoreInfoType.Location, null);
            } else if (item.id >= BASE_LINK_ID) {
                handleExternalLink(item);
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_more, container, false);

        listView = view.findViewById(R.id.listView);
        switchAccountButton = view.findViewById(R.id.switchAccountButton);
        logOutButton = view.findViewById(R.id.logoutButton);
        faqButton = view.findViewById(R.id.faqButton);
        privacyPolicyButton = view.findViewById(R.id.privacyPolicyButton);
        termsOfServiceButton = view.findViewById(R.id.termsOfServiceButton);
        sendFeedbackButton = view.findViewById(R.id.sendFeedbackButton);
        helpOverlayArea = view.findViewById(R.id.helpOverlayArea);
        resetHelpOverlaysButton = view.findViewById(R.id.resetHelpOverlaysButton);
        resetHelpOverlaysIcon = view.findViewById(R.id.resetHelpOverlaysIcon);
        bottomView = view.findViewById(R.id.bottomView);

        TextView versionInfoTextView = view.findViewById(R.id.versionInfoTextView);

        // Resource 0 is passed because the adapter inflates its own row layout in getView.
        adapter = new MoreArrayAdapter(getContext(), 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // The switch-account button starts hidden and is shown only when the organization list
        // comes back with more than one entry.
        setupSwitchAccountButton();
        logOutButton.setOnClickListener(onLogOutClickListener);
        faqButton.setOnClickListener(onFaqClickListener);
        privacyPolicyButton.setOnClickListener(onPrivacyPolicyClickListener);
        termsOfServiceButton.setOnClickListener(onTermsOfServiceClickListener);
        sendFeedbackButton.setOnClickListener(onSendFeedbackClickListener);
        resetHelpOverlaysButton.setOnClickListener(onResetHelpOverlaysClickListener);

        // The reset icon is a text glyph, so it needs the icon font's typeface to render.
        Typeface typeface = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");
        resetHelpOverlaysIcon.setTypeface(typeface);

        String versionText = "2.3.56 (" + BuildConfig.VERSION_CODE.toString() + ")";
        versionInfoTextView.setText(versionText);

        // With help overlays turned off there is nothing to reset, so the whole area is removed
        // from layout.
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            helpOverlayArea.setVisibility(View.GONE);
        }

        applyTheme();
        // Called last because its callbacks use listView, bottomView and the adapter set up above.
        loadOrganizationInfo();

        return view;
    }

    private void setupSwitchAccountButton() {
        switchAccountButton.setVisibility(View.GONE);
        switchAccountButton.setOnClickListener(onSwitchAccountClickListener);
        OrganizationManager.getOrganizations(new ApiServiceCollectionCallback<Organization>() {
            @Override
            public void result(List<Organization> theOrganizations, ApiServiceErrorInfo error) {
                // A null result becomes an empty list so the switch-account click always has a
                // list to serialize; an error or a single organization leaves the button hidden.
                organizations = theOrganizations != null ? theOrganizations : new ArrayList<Organization>();
                if (theOrganizations != null && theOrganizations.size() > 1) {
                    switchAccountButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Forwards back to an open profile screen (tagged "profile" by the item click), reloads
        // the rows when a settings screen is found, and hides the action bar unless a categories
        // screen is present. It always returns false, reporting the press as not consumed.
        ProfileFragment profileFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("profile");
        if (profileFragment != null) {
            profileFragment.onBackPressed();
        }
        SettingsFragment settingsFragment = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("Settings");
        if (settingsFragment != null) {
            loadOrganizationInfo();
        }
        Fragment categoriesFragment = getActivity().getSupportFragmentManager().findFragmentByTag("categoriesFragment");
        if (categoriesFragment == null) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.getSupportActionBar().hide();
        }

        return false;
    }

    /**
     * Colors the buttons and icon from the current theme; the log-out button gets the attention
     * color as its background.
     */
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        switchAccountButton.setTextColor(theme.mediumTextColor);
        faqButton.setTextColor(theme.accentColor);
        privacyPolicyButton.setTextColor(theme.accentColor);
        termsOfServiceButton.setTextColor(theme.accentColor);
        sendFeedbackButton.setTextColor(theme.accentColor);
        resetHelpOverlaysIcon.setTextColor(theme.accentColor);
        resetHelpOverlaysButton.setTextColor(theme.accentColor);

        ResourceHelper.setBackgroundColorForDrawable(logOutButton, theme.attentionColor);
    }

    private void loadOrganizationInfo() {
        // The current member is read again on every reload, including reloads after settings are
        // saved.
        member = MembersManager.getCurrentMember();
        // Two callbacks: the first rebuilds rows straight from the organization it is handed,
        // which may leave links from an earlier fetch. The second, on success, stores the
        // organization, requests sponsors and then links in turn, and rebuilds again once links
        // arrive.
        OrganizationManager.getOrganization(true, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization theOrganization, ApiServiceErrorInfo error) {
                updateItemList(error, theOrganization);
            }
        }, new ApiServiceCallback<Organization>() {
            @Override
            public void result(final Organization theOrganization, ApiServiceErrorInfo error) {
                if (theOrganization != null && error == null) {
                    OrganizationManager.setOrganization(theOrganization);
                    // The sponsor result is not read here; the request only has to finish before
                    // links are fetched, and links are fetched whether or not it failed.
                    OrganizationManager.getOrganizationSponsors(new ApiServiceCallback<Organization>() {
                        @Override
                        public void result(Organization sponsorsOrganization, ApiServiceErrorInfo error) {
                            OrganizationService.getLinks(new ApiServiceCollectionCallback<Link>() {
                                @Override
                                public void result(List<Link> theLinks, ApiServiceErrorInfo error) {
                                    // Links replace the shared list before the rebuild, so the new
                                    // link rows and handleExternalLink use the same entries. The
                                    // links error is what gets passed on, so a failed links
                                    // request hides the whole list.
                                    links = theLinks;
                                    updateItemList(error, theOrganization);
                                    // Runs only after this final rebuild, when the categories row
                                    // is sure to be in the adapter.
                                    showHelpOverlay();
                                }
                            });
                        }
                    });
                } else {
                    // A failed or empty organization response hides the list; the buttons below
                    // stay usable.
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void updateItemList(ApiServiceErrorInfo error, Organization theOrganization) {
        // Rows are built only with no error and an organization present; otherwise the list is
        // hidden.
        if (error == null && theOrganization != null) {
            Product product = OrganizationManager.product;
            List<MoreArrayAdapter.MoreItem> items = new ArrayList<>();

            items.add(new MoreArrayAdapter.MoreItem(ORG_INFO_ID, "\uE80C", ApiUtilities.capitalizeEachWord(getString(R.string.organization_type)) + " Info", "fonts/fontello.ttf"));
            // Organizations whose product type name is "Camps" get no profile row.
            if (!OrganizationManager.product.organizationTypeName.equals("Camps")) {
                items.add(new MoreArrayAdapter.MoreItem(MY_PROFILE_ID, "\uE806", getString(R.string.my_profile), "fonts/fontello.ttf"));
            }
            items.add(new MoreArrayAdapter.MoreItem(COMMUNICATION_SETTINGS_ID, "\uE803", getString(R.string.communication_settings), "fonts/fontello.ttf"));
            items.add(new MoreArrayAdapter.MoreItem(CATEGORIES_ID, "\uE803", "My " + ApiUtilities.capitalizeEachWord(getString(R.string.organization_type)) + " " + getString(R.string.settings), "fonts/fontello.ttf"));
            // The sponsors row needs the Sponsor bit set in the product's feature flags and at
            // least one sponsor category.
            if (product != null && (product.featureFlags & Product.Sponsor) != 0
                    && theOrganization.sponsorCategories.size() > 0) {
                items.add(new MoreArrayAdapter.MoreItem(SPONSORS_ID, "\uF006", getString(R.string.sponsors_and_partners), "fonts/fa-solid-900.ttf"));
            }
            if (!ApiUtilities.isCollectionNullOrEmpty(theOrganization.locations)) {
                items.add(new MoreArrayAdapter.MoreItem(LOCATIONS_ID, "\uE817", getString(R.string.locations), "fonts/fontello.ttf"));
            }
            if (links != null) {
                for (int i = 0; i < links.size(); i++) {
                    Link link = links.get(i);
                    // Link ids encode the index: the link at index 2 gets id 8, which
                    // handleExternalLink turns back into index 2.
                    items.add(new MoreArrayAdapter.MoreItem(BASE_LINK_ID + i, "\uF0AC", link.name, "fonts/fa-solid-900.ttf"));
                }
            }

            adapter.updateData(items);

            ViewGroup.LayoutParams linearLayoutParams = listView.getLayoutParams();
            ViewGroup.MarginLayoutParams listViewMarginLayoutParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            // The list is measured with no size limit, and that measured height plus one divider
            // is multiplied by the row count to estimate the full height.
            listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int totalHeight = (listView.getMeasuredHeight() + listView.getDividerHeight()) * adapter.getCount();
            bottomView.measure(0, 0);
            // Space left for the list is the root's height minus the list's top margin and the
            // measured bottom area.
            int availableHeight = view.getHeight() - listViewMarginLayoutParams.topMargin - bottomView.getMeasuredHeight();
            // A root with height 0 has not been laid out yet, so the full estimate is used.
            // Example: root 1000, top margin 20, bottom area 300 gives 680 available; an estimate
            // of 600 stays 600, while 900 is capped at 680.
            linearLayoutParams.height = view.getHeight() != 0 ? Math.min(totalHeight, availableHeight) : totalHeight;
            listView.setLayoutParams(linearLayoutParams);
            listView.requestLayout();
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Logs a MoreInfoSelected event with the type's value, creates the screen by reflection and
     * adds it over the placeholder, tagged with fragmentTag or else the fragment's own string,
     * with that string as its back stack name.
     */
    private <T extends Fragment> T transitionToFragment(Class<T> clazz, StatisticsManager.MoreInfoType moreInfoType, String fragmentTag) {
        if (moreInfoType == StatisticsManager.MoreInfoType.OrgInfo || moreInfoType == StatisticsManager.MoreInfoType.Profile ||
                moreInfoType == StatisticsManager.MoreInfoType.Settings) {
        } else if (moreInfoType == StatisticsManager.MoreInfoType.Sponsor) {
        }
        StatisticsManager.logEvent(StatisticsManager.ActionType.MoreInfoSelected, moreInfoType.getValue());

        try {
            // newInstance needs a public no-argument constructor; if creation or the transaction
            // throws, null is returned and nothing is shown.
            T fragment = clazz.newInstance();
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.more_frame_placeholder, fragment, fragmentTag == null ? fragment.toString() : fragmentTag)
                    .addToBackStack(fragment.toString()).commit();
            return fragment;
        } catch (Exception ex) {
            return null;
        }
    }

    private void handleExternalLink(MoreArrayAdapter.MoreItem item) {
        // Turns the row id back into a link index, e.g. id 8 into 2; the range check ignores ids
        // that no longer match the current links.
        int linkIndex = item.id - BASE_LINK_ID;
        if (links != null && linkIndex >= 0 && linkIndex < links.size()) {
            Link link = links.get(linkIndex);
            StatisticsManager
                    .logEvent(StatisticsManager.ActionType.MoreInfoSelected,
                            StatisticsManager.MoreInfoType.Link.getValue(),
                            "LinkId", String.valueOf(link.id));
            // Logs the link's id, then opens its URL either outside the app or in an in-app web
            // screen.
            openUrl(link.url);
        }
    }

    // SettingsFragmentCallback

    @Override
    public void settingsSaved() {
        // Saved settings can change what the organization returns, so the whole row list is
        // rebuilt.
        loadOrganizationInfo();
    }

    // End SettingsFragmentCallback

    private void launchInternalHtml(String filename) {
        WebFragment fragment = new WebFragment();
        // The android_asset path loads the page from the app's bundled assets rather than the
        // network.
        fragment.urlString = "file:///android_asset/" + filename;
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.more_frame_placeholder, fragment, fragment.toString())
                .addToBackStack(fragment.toString()).commit();
    }

    private void openUrl(String url) {
        // Open outside the app if the url leads out of the app, otherwise open it in-app
        if (OrganizationManager.isUrlOutOfApp(url)) {
            LauncherUtilities.openUrl(getActivity(), url);
        } else {
            WebFragment fragment = new WebFragment();
            fragment.urlString = url;
            // Added through this fragment's own fragment manager, while the other screens go
            // through the activity's support manager.
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.more_frame_placeholder, fragment, fragment.toString())
                    .addToBackStack(fragment.toString()).commit();
        }
    }

    /**
     * Help overlay
     */
    private void showHelpOverlay() {
        // Nothing is queued when help overlays are turned off.
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) return;

        final Handler handler = new Handler();
        // Posting defers the lookup to a later turn of the current thread's looper, giving the
        // list a chance to lay out the rows from updateData first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                // The fragment may have been detached before the post runs.
                if (activity == null) return;

                // getChildAt takes an index among the list's current child views and returns null
                // for -1 or any index out of range, in which case no overlay is shown.
                View settingsView = listView.getChildAt(adapter.indexOfItemWithId(CATEGORIES_ID));
                if (settingsView != null) {
                    // The sequence id lets the showcase library show this sequence once, until the
                    // reset button clears it.
                    MaterialShowcaseSequence showcaseSequence = new MaterialShowcaseSequence(activity, "MoreFragment");
                    showcaseSequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity,
                            settingsView.findViewById(R.id.textView), getString(R.string.overlay_text_settings_settings_menu_item)));
                    showcaseSequence.start();
                }
            }
        });
    }
}
