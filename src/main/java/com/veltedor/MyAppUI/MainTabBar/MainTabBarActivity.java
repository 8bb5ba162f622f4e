/*
 * Hosts the bottom tab bar and swaps one TabBarFragment into the content area for each selected
 * tab. Every selection goes through the navigation listener to switchTabs, whether it comes from a
 * tap, from restored state or from switchToPhotos. switchTabs notifies the old and new fragments,
 * clears the back stack, sets up the action bar and orientation, and logs a statistics event.
 * While resumed, the activity listens for local no-network and push-notification broadcasts and
 * shows an alert for each. It also passes activity results to twitterAuthClient and
 * FacebookService, and handles runtime permission requests for callers through PermissionsHelper.
 */
package com.veltedor.MyAppUI.MainTabBar;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Services.FacebookService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;
import com.veltedor.MyAppUI.Contacts.ContactsFragment;
import com.veltedor.MyAppUI.Events.EventsFragment;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.More.MoreFragment;
import com.veltedor.MyAppUI.News.NewsFragment;
import com.veltedor.MyAppUI.Photos.PhotosFragment;
import com.veltedor.MyAppUI.R;

public class MainTabBarActivity extends AppCompatActivityExtension implements PermissionsHelper.PermissionRequestHandler {
    private BottomNavigationView bottomNavigationView;
    /**
     * -1 means no tab has been shown yet. The value is saved as "LastTab" and is compared in
     * switchTabs so that reselecting the current tab is ignored.
     */
    private int currentTabId = -1;
    /**
     * Holds the fragment last built by switchTabs. It receives the visibility and back-press
     * callbacks, and it is null after a switch to an unknown id.
     */
    private TabBarFragment currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab_bar);

        // Get the bottom navigation view and setup event handler
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        // This must be set before the setSelectedItemId call below, because that selection reaches
        // switchTabs only through this listener.
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Fix icon size
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        // Resizes each item's icon view to a 32dp square. applyDimension converts dp to pixels,
        // for example 32dp at density 2.0 gives 64px, and the int cast drops any fraction.
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View iconView = menuView.getChildAt(i).findViewById(
                    com.google.android.material.R.id.icon);
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // set your height here
            layoutParams.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics);
            // set your width here
            layoutParams.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics);
            iconView.setLayoutParams(layoutParams);
        }

        // Themes the bars before the initial tab is selected. A fresh start opens News, and a
        // recreation reopens the tab stored under "LastTab".
        applyTheme();

        // Select a tab
        bottomNavigationView.setSelectedItemId(savedInstanceState == null ? R.id.navigation_news : savedInstanceState.getInt("LastTab"));
    }

    private BroadcastReceiver noNetworkReceiver;
    /**
     * Set when a NO_NETWORK broadcast schedules a dialog, and cleared only when that dialog is
     * confirmed or cancelled, so broadcasts arriving in between are dropped.
     */
    private Boolean showingNoNetworkAlert = false;
    private BroadcastReceiver pushNotificationReceiver;
    @Override
    protected void onResume() {
        super.onResume();

        // New receivers are built on every resume and unregistered in onPause, so alerts appear
        // only while this activity is in the foreground.
        noNetworkReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (showingNoNetworkAlert) return;
                showingNoNetworkAlert = true;

                // new Handler() binds to the looper of the thread running onReceive. Posting
                // defers building the dialog to a later message rather than doing it inside the
                // broadcast callback.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(MainTabBarActivity.this)
                                .setTitle(AppContext.appName)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        showingNoNetworkAlert = false;
                                    }
                                })
                                // closed with the back key or a tap outside it
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        showingNoNetworkAlert = false;
                                    }
                                })
                                .setIcon(R.mipmap.ic_launcher)
                                .setMessage("There is no network detected. Please check your internet connection.")
                                .show();
                    }
                };

                handler.post(runnable);
            }
        };

        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(noNetworkReceiver, new IntentFilter("NO_NETWORK"));


        pushNotificationReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String body = intent.getStringExtra("body");
                // A null or empty "body" extra produces no dialog. There is no guard flag here, so
                // each push with a body opens its own dialog.
                if (ApiUtilities.isStringNullOrEmpty(body)) return;

                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // A null listener allows the button to dismiss the dialog
                        // and take no further action.
                        new AlertDialog.Builder(MainTabBarActivity.this)
                                .setTitle(AppContext.appName)
                                .setPositiveButton(android.R.string.ok, null)
                                .setIcon(R.mipmap.ic_launcher)
                                .setMessage(body)
                                .show();
                    }
                };

                handler.post(runnable);
            }
        };

        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(pushNotificationReceiver, new IntentFilter("PushNotificationReceived"));

        // A launch intent carrying the push click action opens the notifications list only when
        // the current tab is News. On any other tab the action is simply discarded.
        if (getIntent().getAction() != null && getIntent().getAction().equals("push_notification_click_action")) {
            if (currentFragment instanceof NewsFragment) {
                ((NewsFragment) currentFragment).showNotificationsList();
            }
            // handled once, not again on a later resume
            getIntent().setAction(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(noNetworkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationReceiver);
    }

    private void applyTheme() {
        ApplicationTheme currentTheme = ThemeManager.currentTheme;
        setBarColorsForTheme(currentTheme);
        BottomNavigationViewHelper.setNavigationViewColorsForTheme(bottomNavigationView, currentTheme);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the selected menu item id, which onCreate reads back to reselect the tab after
        // recreation.
        outState.putInt("LastTab", currentTabId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each forward has its own try block, so an exception from twitterAuthClient does not stop
        // the FacebookService forward. Exceptions from both are discarded.
        try {
            AppContext.twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {}
        try {
            FacebookService.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {}
    }

    // region Permissions Handler Delegates
    private PermissionsHelper.PermissionRequestor permissionRequestor;
    /**
     * Saved when a system prompt is shown and read by onRequestPermissionsResult. A newer request
     * overwrites these values before the earlier result arrives.
     */
    private int requestPermissionRequestCode;
    private Object permissionData;
    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionsHelper.PermissionRequestor requestor, Object permissionData) {
        // Check if permissions are granted
        boolean granted = true;
        // The immediate callback happens only if every listed permission is already granted. If
        // even one is missing, the whole array goes to the system prompt.
        for (String p : permissions) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            requestor.permissionGranted(requestCode, permissionData);
        } else {
            // Request the permissions
            this.permissionRequestor = requestor;
            this.requestPermissionRequestCode = requestCode;
            this.permissionData = permissionData;
            // Calls the framework requestPermissions(String[], int) overload, not this method.
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored. The code and requestor are cleared so that
        // one request gives at most one callback. Only grantResults[0] decides the outcome, so an
        // empty array (as from a cancelled prompt) or a denial of the first permission gives no
        // callback.
        if (requestCode == requestPermissionRequestCode) {
            requestPermissionRequestCode = -1;
            PermissionsHelper.PermissionRequestor requestor = permissionRequestor;
            permissionRequestor = null;
            if (requestor != null && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Notify the permission requestor
                requestor.permissionGranted(requestCode, permissionData);
            }
        }
    }
    // endregion

    // region Handle switching between tabs
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning false leaves the tapped item unselected. switchTabs returns false for the
            // current tab and for an unknown id.
            return switchTabs(item.getItemId());
        }
    };

    private boolean switchTabs(int newTabId) {
        // Reselecting the shown tab does nothing, and this early return also skips the
        // desiredAlbumId reset below.
        if (currentTabId == newTabId) return false;

        TabBarFragment fragment = null;

        // The outgoing fragment is told it will be hidden before the back stack is cleared and
        // before the fragment is replaced.
        if (currentFragment != null) currentFragment.tabWillBeHidden();

        // Clear the back stack when switching away from this fragment.
        clearBackStack();

        currentFragment = null;

        // Default values
        boolean showActionBar = false;
        String tabName = "";

        // Each known id builds a new fragment, so nothing from the tab's previous fragment is
        // reused. Only News, Events and Contacts show the action bar.
        if (newTabId == R.id.navigation_news) {
            fragment = new NewsFragment();
            showActionBar = true;
            tabName = "News";
        }
        else if (newTabId == R.id.navigation_events) {
            fragment = new EventsFragment();
            showActionBar = true;
            tabName = "Events";
        }
        else if (newTabId == R.id.navigation_photos) {
            // The album id set by switchToPhotos is handed over before the fragment is attached.
            fragment = new PhotosFragment();
            ((PhotosFragment)fragment).initialAlbumId = desiredAlbumId;
            tabName = "Photos";
        }
        else if (newTabId == R.id.navigation_contacts) {
            fragment = new ContactsFragment();
            showActionBar = true;
            tabName = "Contacts";
        }
        else if (newTabId == R.id.navigation_more) {
            fragment = new MoreFragment();
            tabName = "More";

        }

        // Reset after every attempted switch, so a later plain tap on Photos starts with album 0
        // instead of a stale id.
        desiredAlbumId = 0;
        currentFragment = fragment;

        // An id with no matching branch leaves currentFragment null and currentTabId unchanged.
        if (fragment == null) return false;

        currentTabId = newTabId;

        ActionBar ab = getSupportActionBar();
        ab.setTitle(tabName);
        ab.setShowHideAnimationEnabled(false);
        if (showActionBar) {
            ab.show();
        } else {
            ab.hide();
        }

        // If this tab is the photos tab, allow rotation on phone, otherwise only portrait
        setRequestedOrientation(currentTabId == R.id.navigation_photos ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.content, fragment);
        // commit only schedules the replace, so tabBecameVisible below runs before the transaction
        // executes.
        fragmentTransaction.commit();

        fragment.tabBecameVisible();

        StatisticsManager.ViewType viewType;

        // Maps the tab name to its statistics view type; for example, "Photos" gives
        // ViewType.Photos. The default case shares the News branch, although every path reaching
        // this point has one of the five names.
        switch (tabName) {
            case "Events":
                viewType = StatisticsManager.ViewType.Events;
                break;
            case "More":
                viewType = StatisticsManager.ViewType.More;
                break;
            case "Contacts":
                viewType = StatisticsManager.ViewType.Contacts;
                break;
            case "Photos":
                viewType = StatisticsManager.ViewType.Photos;
                break;
            default:
            case "News":
                viewType = StatisticsManager.ViewType.News;
                break;
        }
        StatisticsManager.logEvent(StatisticsManager.ActionType.ViewSelected, viewType.getValue());

        return true;
    }

    /**
     * popBackStack only queues an asynchronous pop, so the count checked in the loop stays fixed
     * and the loop makes one call per entry present at the start.
     */
    private void clearBackStack(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        for(int i=0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }
    //endregion


    @Override
    public void onBackPressed() {
        // The fragment may consume the press first. With an empty back stack the press is
        // swallowed, so back never closes the activity. A fragment may also veto the pop;
        // otherwise super pops the top entry.
        if (currentFragment != null && currentFragment.onBackPressed()) return;
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            return;

        if (currentFragment != null && !currentFragment.allowBackPressed()) return;

        super.onBackPressed();

        // If a fragment is being displayed after a back press, it "became visible" in response to that go back.
        if (currentFragment != null) currentFragment.tabBecameVisible();
    }

    // Used by various controllers to switch to a different view and tab, or re-open a view and tab of the same type with
    // the desired parameters.
    public void switchToPhotos(int desiredAlbumId) {
        // Set desired parameters
        this.desiredAlbumId = desiredAlbumId;
        // Reopen the view
        bottomNavigationView.setSelectedItemId(R.id.navigation_photos);
    }
    /**
     * Album to open in the next PhotosFragment. It is non-zero only between a switchToPhotos call
     * and the next switchTabs run.
     */
    private int desiredAlbumId;
}
