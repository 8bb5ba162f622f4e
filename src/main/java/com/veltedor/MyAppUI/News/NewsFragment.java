/*
 * Shows a paged feed of news items in a list, with pull-to-refresh, a notifications bell and
 * social media buttons in the options menu. onCreateView loads the first page, and the scroll
 * listener asks for more pages near the end of the list. Both loads finish in
 * handleLoadedNewsEvents, which clears isNextPageLoading and switches between the list and the
 * status view. Tapping a row opens a detail fragment, an external link or a web page; linkActive,
 * set when a link inside a row is tapped, makes the row tap that follows do nothing. Menu items
 * exist only after onCreateOptionsMenu, so updateNotifications waits for them, and the refresh
 * handler repeats both menu updates.
 */
package com.veltedor.MyAppUI.News;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.NewsEventsManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.SocialMediaAccount;
import com.veltedor.MyAppAPI.Services.PushNotificationService;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.Events.EventDetailFragment;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class NewsFragment extends TabBarFragment implements IClickableLinkHandler {

    /**
     * The status view and its text show loading progress or the empty-feed message in place of the
     * list.
     */
    private View statusView;
    private TextView statusTextView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView newsListView;
    private NewsArrayAdapter adapter;

    /**
     * True while a page request is in flight, and the scroll listener starts no new page while it
     * is set; the first-page load sets it too, so scrolling during that load asks for nothing.
     */
    private boolean isNextPageLoading = false;

    /**
     * Captured in onCreateOptionsMenu and compared by identity in onOptionsItemSelected; null
     * until the menu is built.
     */
    private MenuItem notificationItem;
    private MenuItem facebookItem;
    private MenuItem instagramItem;
    /**
     * Set from the organization's social media accounts in setupSocialMediaButtons and opened when
     * the matching menu item is tapped.
     */
    private String facebookUrl;
    private String instagramUrl;

    /**
     * Notifications from the last successful fetch; stays null until then, and the bell item does
     * nothing while it is null.
     */
    private List<Notification> notifications;
    /**
     * Set by showNotificationsList so that the next successful notifications fetch opens the list
     * instead of only updating the bell icon.
     */
    private Boolean goToNotificationsList = false;

    /**
     * Last totalItemCount and firstVisibleItem seen by onScroll, used to drop repeated calls with
     * the same values; -1 means nothing seen yet, so the first call always counts.
     */
    private int previousListItemCount = -1;
    private int previousFirstVisibleItem = -1;

    /**
     * Set when a link inside a row is tapped, so the item click the list delivers for that same
     * tap is ignored once.
     */
    private boolean linkActive = false;

    public NewsFragment() {}

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The row view's class decides what onItemClicked opens.
            onItemClicked(view);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // check for duplicate event
            Boolean duplicateEvent = previousListItemCount == totalItemCount && previousFirstVisibleItem == firstVisibleItem;
            if (duplicateEvent) {
                return;
            }
            // record last state
            previousFirstVisibleItem = firstVisibleItem;
            previousListItemCount = totalItemCount;

            // count one extra item past the visible range
            visibleItemCount = visibleItemCount + 1;

            // if near end of streamed content, load next page
            if (!isNextPageLoading && (firstVisibleItem + visibleItemCount) > (totalItemCount - 3) && totalItemCount >= (firstVisibleItem + visibleItemCount)) {
                // Example: firstVisibleItem 15, 4 visible rows (5 after the extra) and 22 items
                // gives 20 > 19 and 22 >= 20, so the next page loads; with 30 items, 20 > 27 fails
                // and nothing loads.
                loadNextPageNewsEvents();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        setHasOptionsMenu(true);

        statusView = view.findViewById(R.id.statusView);
        statusTextView = view.findViewById(R.id.statusTextView);
        progressBar = view.findViewById(R.id.progressBar);
        newsListView = view.findViewById(R.id.newsListView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // Pull-to-refresh reloads the first page and refreshes the bell and social buttons; the
        // spinner is stopped in the first-page callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPageNewsEvents();
                updateNotifications();
                setupSocialMediaButtons();
            }
        });

        // Starts empty and is filled by handleLoadedNewsEvents; the adapter gets this fragment as
        // its link handler, whose onLinkClicked sets linkActive.
        adapter = new NewsArrayAdapter(getContext(), 0, new ArrayList<NewsEvent>(), this);
        newsListView.setAdapter(adapter);
        newsListView.setOnItemClickListener(itemClickListener);
        // The scroll listener drives paging, so it must be attached for pages after the first to
        // load.
        newsListView.setOnScrollListener(scrollListener);

        statusTextView.setText(getResources().getString(R.string.loading_news));
        loadFirstPageNewsEvents();

        applyTheme();
        return view;
    }

    /**
     * Tints the status text and the progress spinner with the current theme's colors.
     */
    private void applyTheme()
    {
        ApplicationTheme theme = ThemeManager.currentTheme;
        statusTextView.setTextColor(theme.darkTextColor);
        progressBar.getIndeterminateDrawable().setColorFilter(theme.accentColor, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public boolean onBackPressed() {
        // Clears linkActive so that a stale flag from a link tap cannot swallow the next row tap.
        linkActive = false;
        super.onBackPressed();
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        // Only row detail fragments are added with this tag; web pages and the notifications list
        // use their toString tags and are not found here.
        Fragment fragment = supportFragmentManager.findFragmentByTag("detailFragment");
        if(fragment == null)
        {
            return false;
        }

        // Pops the top back-stack entry and reports the press as handled.
        supportFragmentManager.popBackStack();
        return true;
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        // Clearing first keeps repeated calls from adding duplicate items.
        menu.clear();
        inflater.inflate(R.menu.news_menu, menu);
        this.notificationItem = menu.findItem(R.id.menu_notifications_item);
        this.facebookItem = menu.findItem(R.id.menu_facebook_item);
        this.instagramItem = menu.findItem(R.id.menu_instagram_item);
        super.onCreateOptionsMenu (menu, inflater);

        // Called after the items are captured, since both methods read them.
        updateNotifications();
        setupSocialMediaButtons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item == this.notificationItem)
        {
            // No fetch has succeeded yet, so there is no list to show and the tap is consumed.
            if(this.notifications == null) {
                return true;
            }

            StatisticsManager.logEvent(StatisticsManager.ActionType.ViewSelected, StatisticsManager.ViewType.NotificationList.getValue());
            this.navigateToNotificationsList();
            super.onOptionsItemSelected(item);
            return true;
        }

        if(item == this.facebookItem)
        {
            StatisticsManager.logEvent(StatisticsManager.ActionType.ViewSelected, StatisticsManager.ViewType.Facebook.getValue());
            this.openUrl(this.facebookUrl);
            super.onOptionsItemSelected(item);
            return true;
        }

        if(item == this.instagramItem)
        {
            StatisticsManager.logEvent(StatisticsManager.ActionType.ViewSelected, StatisticsManager.ViewType.Instagram.getValue());
            this.openUrl(this.instagramUrl);
            super.onOptionsItemSelected(item);
            return true;
        }

        return true;
    }

    //region Navigation helpers

    private void openUrl(String url)
    {
        // URLs the organization manager marks as out of app go to the launcher; the rest open in a
        // WebFragment added to the back stack over news_fragment_container.
        if(OrganizationManager.isUrlOutOfApp(url))
        {
            LauncherUtilities.openUrl(this.getActivity(), url);
            return;
        }

        WebFragment webFragment = new WebFragment();
        webFragment.urlString = url;
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.news_fragment_container, webFragment, webFragment.toString())
                .addToBackStack(webFragment.toString())
                .commit();
    }

    //endregion

    //region News Events

    private void loadFirstPageNewsEvents()
    {
        // Keeps the scroll listener from asking for another page while the first one is loading.
        isNextPageLoading = true;
        // Resetting the last seen scroll state makes the first onScroll after the reload count
        // even if its numbers match the old ones.
        previousListItemCount = -1;
        previousFirstVisibleItem = -1;
        statusView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // The callback shows the help overlay and stops the pull-to-refresh spinner whether the
        // load succeeded or failed.
        NewsEventsManager.getFeed(0, null, new ApiServiceCollectionCallback<NewsEvent>() {
            @Override
            public void result(List<NewsEvent> result, ApiServiceErrorInfo error) {
                handleLoadedNewsEvents(result, error);
                showHelpOverlay();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadNextPageNewsEvents() {
        isNextPageLoading = true;
        statusTextView.setText(getResources().getString(R.string.loading_more_news));
        statusView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        NewsEventsManager.getFeed(-1, null, new ApiServiceCollectionCallback<NewsEvent>() {
            @Override
            public void result(List<NewsEvent> result, ApiServiceErrorInfo error) {
                // a next page that fails leaves the items already shown
                if (error != null) {
                    // Clearing the flag lets a later scroll try the next page again.
                    isNextPageLoading = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    statusView.setVisibility(View.INVISIBLE);
                    return;
                }
                handleLoadedNewsEvents(result, error);
            }
        });
    }

    /**
     * An error, or an adapter left with no items, shows the no-news text and hides the list while
     * the status view stays visible; otherwise the status view is hidden and the list is shown.
     */
    private void handleLoadedNewsEvents(List<NewsEvent> results, ApiServiceErrorInfo error)
    {
        isNextPageLoading = false;
        adapter.updateData(results);
        progressBar.setVisibility(View.INVISIBLE);
        if (error != null || adapter.getCount() == 0) {
            statusTextView.setText(getResources().getString(R.string.no_news_items));
            newsListView.setVisibility(View.INVISIBLE);
        } else {
            statusView.setVisibility(View.INVISIBLE);
            newsListView.setVisibility(View.VISIBLE);
        }
    }

    //endregion

    //region Notifications

    private void updateNotifications()
    {
        // The menu is not built yet; onCreateOptionsMenu calls this again once it is.
        if(this.notificationItem == null)
        {
            return;
        }

        // A failed fetch leaves the bell icon and the stored list unchanged.
        PushNotificationService.getRecentNotifications(10, false, new ApiServiceCollectionCallback<Notification>() {
            @Override
            public void result(List<Notification> results, ApiServiceErrorInfo error) {
                if(error != null)
                {
                    return; //todo handle error appropriately
                }

                notifications = results;
                // A pending request from showNotificationsList opens the list now and is cleared,
                // so it fires only once.
                if(goToNotificationsList) {
                    goToNotificationsList = false;
                    notificationItem.setIcon(R.drawable.bell);
                    navigateToNotificationsList();
                    return;
                }

                final Date previousDate = LocalCacheManager.getNotificationViewedDate();
                // Counts notifications dated after the stored viewed date; if 3 fetched items are
                // newer, the bell gets a star, and with 0 it stays plain.
                int newItemsCount = CollectionUtilities.count(notifications, new CollectionUtilities.Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification n) {
                        return n.date.after(previousDate);
                    }
                });

                notificationItem.setIcon(newItemsCount == 0 ? R.drawable.bell : R.drawable.bell_with_star);
            }
        });
    }

    //endregion

    //region Social Media

    private void setupSocialMediaButtons()
    {
        // When the organization lists accounts, both buttons are hidden and then shown only for
        // the types present; with two accounts of one type, the later account's URL is kept.
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization result, ApiServiceErrorInfo error) {
                if(result.socialMediaAccounts == null) {
                    return; //todo handle error appropriately
                }

                facebookItem.setVisible(false);
                instagramItem.setVisible(false);
                for (SocialMediaAccount account : result.socialMediaAccounts) {
                    if(account.accountType == SocialMediaAccount.SocialMediaAccountType.Facebook)
                    {
                        facebookItem.setVisible(true);
                        facebookUrl = account.accountInfo;
                    }
                    if(account.accountType == SocialMediaAccount.SocialMediaAccountType.Instagram)
                    {
                        instagramItem.setVisible(true);
                        instagramUrl = account.accountInfo;
                    }
                }
            }
        }, null);
    }

    //endregion

    private void showHelpOverlay() {
        if(HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        // build the help overlays on a later pass of the message loop
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read inside the runnable because the fragment may have been detached since the
                // post.
                FragmentActivity activity = getActivity();
                if(activity == null) {
                    return; //handle defensively
                }

                // show overlays for tab bar buttons
                MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, "NewsFragment");
                // Each tab button gets a circle overlay in tab-bar order; four of the texts are
                // format strings filled with the organization type.
                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, activity.findViewById(R.id.navigation_news), String.format(getString(R.string.overlay_text_news_tab), AppContext.organizationType)));
                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, activity.findViewById(R.id.navigation_events), getString(R.string.overlay_text_events_tab)));
                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, activity.findViewById(R.id.navigation_photos), String.format(getString(R.string.overlay_text_photos_tab), AppContext.organizationType)));
                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, activity.findViewById(R.id.navigation_contacts), String.format(getString(R.string.overlay_text_contacts_tab), AppContext.organizationType)));
                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, activity.findViewById(R.id.navigation_more), String.format(getString(R.string.overlay_text_more_tab), AppContext.organizationType)));

                // show overlay for first news item
                if (newsListView.getChildCount() > 0) {
                    // Points at the mainText of the first row now on screen; skipped when the list
                    // has no rows, as after an empty or failed load.
                    sequence.addSequenceItem(HelpOverlayUtilities.createRectangleHelpOverlay(activity, newsListView.getChildAt(0).findViewById(R.id.mainText), getString(R.string.overlay_text_tap_to_open_details)));
                }

                sequence.start();
            }
        });
    }


    /**
     * Only sets a flag; the list opens on the next successful updateNotifications, such as when
     * the menu is built or on a pull-to-refresh.
     */
    public void showNotificationsList()
    {
        goToNotificationsList = true;
    }

    /**
     * Hands the stored list to the new fragment and marks notifications as viewed, which changes
     * the date that later bell counts compare against.
     */
    private void navigateToNotificationsList()
    {
        NotificationsFragment notificationsFragment = new NotificationsFragment();
        notificationsFragment.notifications = this.notifications;
        LocalCacheManager.setNotificationsViewed();
        this.notificationItem.setIcon(R.drawable.bell);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.news_fragment_container, notificationsFragment, notificationsFragment.toString())
                .addToBackStack(notificationsFragment.toString())
                .commit();
    }

    @Override
    public void onLinkClicked(String link) {
        // Set before opening the link so that onItemClicked ignores the row click from this same
        // tap.
        linkActive = true;
        openUrl(link);
    }

    public void onItemClicked(View view) {
        // abort the click that comes with a tap on a link
        if(linkActive) {
            linkActive = false;
            return;
        }

        // open the tweet's source link
        if(view instanceof NewsTwitterView) {
            NewsTwitterView twitterView = (NewsTwitterView) view;
            NewsEvent newsEvent = twitterView.newsEvent;
            // A tweet without a source URI opens nothing.
            if(newsEvent.sourceURI != null) {
                LauncherUtilities.openUrl(getActivity(), Uri.parse(newsEvent.sourceURI));
            }
        }

        // open the instagram post link
        if (view instanceof NewsInstagramView) {
            NewsInstagramView instagramView = (NewsInstagramView) view;
            NewsEvent newsEvent = instagramView.newsEvent;
            // The post link is built from the item's socialMediaId.
            LauncherUtilities.openUrl(getActivity(), Uri.parse("http://instagram.com/p/" + newsEvent.socialMediaId + "/"));
        }

        // Only NewsView rows produce a fragment; Twitter and Instagram rows reach the null check
        // below after opening their links.
        Fragment fragment = null;
        if (view instanceof NewsView) {
            NewsView newsView = (NewsView)view;
            NewsEvent newsEvent = newsView.newsEvent;

            // News items open NewsDetailFragment; any other feed type is treated as an event and
            // wrapped with new Event(newsEvent).
            if(newsEvent.newsFeedType == NewsEvent.NewsEventType.News) {
                fragment = new NewsDetailFragment();
                ((NewsDetailFragment)fragment).newsEvent = newsEvent;
                StatisticsManager.logEvent(StatisticsManager.ActionType.NewsItemViewed, newsEvent.id);
            } else {
                fragment = new EventDetailFragment();
                ((EventDetailFragment)fragment).event = new Event(newsEvent);
                StatisticsManager.logEvent(StatisticsManager.ActionType.EventViewed, newsEvent.id);
            }
        }

        if(fragment == null) {
            return; //this would be unexpected, but handle defensively
        }

        // Tagged detailFragment so that onBackPressed can find and pop it.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.news_fragment_container, fragment, "detailFragment")
                .addToBackStack(fragment.toString())
                .commit();
    }
}
