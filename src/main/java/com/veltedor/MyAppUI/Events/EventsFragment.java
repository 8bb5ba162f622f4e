/*
 * Shows community events as a date-bound calendar with a scrolling list, a "my events" list or
 * search results, all drawn from one EventsArrayAdapter whose view mode decides which rows appear.
 * onCreateView fetches events for a window from three months before today to nine months after,
 * then hands them to the adapter along with the selected date. Calendar taps, month changes and
 * mode buttons move the list to the selected date. Opening an event pushes a detail fragment
 * tagged "eventDetail", saving and collapsing any search, which restoreSearch reopens when the tab
 * shows again; onBackPressed reloads data if the user's events changed there.
 */
package com.veltedor.MyAppUI.Events;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.EventsManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Also acts as the callback for list rows, so a star toggle in any row refreshes the adapter's "my
 * events" state.
 */
public class EventsFragment extends TabBarFragment implements EventsListItem.EventListItemCallback {

    private Button calendarButton;
    private Button myEventsButton;

    private MaterialCalendarView calendarView;
    private ListView eventsListView;

    /**
     * Its text is set to the "no events scheduled" string once data loads; before that it keeps
     * its layout text.
     */
    private TextView messageTextView; // shown if the calendar view or all my events is selected but there are no events for the selected date
    private View statusView;
    private TextView statusTextView;
    private ProgressBar progressBar;

    private MenuItem searchMenuItem;
    private SearchView searchView;

    private EventsArrayAdapter adapter;
    /**
     * The mode in effect when search was expanded, so collapsing search can return to it.
     */
    private EventsArrayAdapter.ViewMode preSearchViewMode;

    /**
     * Date the calendar has selected and the list scrolls to; starts as today and follows taps and
     * month changes.
     */
    private Date selectedDate;

    private Date firstDate;
    private Date lastDate;

    /**
     * Restored by restoreSearch, which then clears it so the search opens again only once.
     */
    private String previousSearchText = null; // holds the search text when it has been removed because an event detail view was opened

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_events, container, false);

        // Without this, onCreateOptionsMenu is never called and the search item, along with
        // searchView, stays null.
        this.setHasOptionsMenu(true);

        calendarButton = view.findViewById(R.id.calendarButton);
        myEventsButton = view.findViewById(R.id.myEventsButton);
        calendarView = view.findViewById(R.id.calendarView);
        eventsListView = view.findViewById(R.id.eventsListView);
        messageTextView = view.findViewById(R.id.messageTextView);
        statusView = view.findViewById(R.id.statusView);
        statusTextView = view.findViewById(R.id.statusTextView);
        progressBar = view.findViewById(R.id.progressBar);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventsArrayAdapter.ViewMode mode;
                // Any view other than the calendar button maps to MyEvents, so this listener only
                // works for these two buttons.
                mode = (v == calendarButton) ? EventsArrayAdapter.ViewMode.Calendar : EventsArrayAdapter.ViewMode.MyEvents;
                switchToViewMode(mode);
            }
        };
        calendarButton.setOnClickListener(onClickListener);
        myEventsButton.setOnClickListener(onClickListener);

        adapter = new EventsArrayAdapter(getContext(), 0, this);
        eventsListView.setAdapter(adapter);
        eventsListView.setOnItemClickListener(onItemClickListener);

        // the minimum and maximum date bounds for loading event data on the calendar
        Calendar calendar = Calendar.getInstance();
        // With today in mid-June, firstDate becomes mid-March and, after adding 12 months,
        // lastDate becomes mid-March of the next year, about nine months ahead.
        calendar.add(Calendar.MONTH, -3);
        firstDate = calendar.getTime();
        calendar.add(Calendar.MONTH, 12);
        lastDate = calendar.getTime();

        setupCalendar();

        applyTheme();

        // Runs after setupCalendar, so selectedDate is already today when handledLoadedEvents
        // passes it to the adapter.
        this.loadData();

        return view;
    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows that are EventsListItem carry an event and date; a tap on any other row
            // view is ignored.
            if (!(view instanceof EventsListItem)) {
                return;
            }

            EventDetailFragment eventDetailFragment = new EventDetailFragment();
            EventsListItem eventsListItem = (EventsListItem)view;
            eventDetailFragment.event = eventsListItem.event;
            // For a multi-day event this is the date of the tapped row, not the event's start.
            eventDetailFragment.specificDateForEvent = eventsListItem.date;
            // The query is captured only while the search field is open; collapsing it fires
            // onMenuItemActionCollapse, which switches back to the pre-search mode.
            previousSearchText = (searchView != null && !searchView.isIconified()) ? searchView.getQuery().toString() : null;
            if (previousSearchText != null) {
                collapseSearch(view);
            }
            // Hidden while the detail is shown; restoreSearch makes it visible again.
            searchMenuItem.setVisible(false);

            StatisticsManager.logEvent(StatisticsManager.ActionType.EventViewed, eventDetailFragment.event.id);

            // Animations must be set before add() to apply to it
            getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.events_fragment_container, eventDetailFragment, "eventDetail")
                .addToBackStack(eventDetailFragment.toString())
                .commit();
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);

        searchMenuItem = menu.findItem(R.id.search);

        searchView = (SearchView) searchMenuItem.getActionView();

        int imeOptions = searchView.getImeOptions();
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from taking over the screen with its own
        // full-screen edit box in landscape, so results stay visible while typing.
        searchView.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on each keystroke, so submitting needs no extra work and just consumes
                // the event.
                adapter.search(newText);
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Saved before switching, so collapsing can return to Calendar or MyEvents rather
                // than Search.
                preSearchViewMode = adapter.getViewMode();
                switchToViewMode(EventsArrayAdapter.ViewMode.Search);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                switchToViewMode(preSearchViewMode);
                return true;
            }
        });
    }

    @Override
    public void tabBecameVisible() {
        // Called when this tab shows again, which is what brings back a search hidden by opening a
        // detail view.
        restoreSearch();
    }

    @Override
    public boolean onBackPressed() {
        // When we return to this fragment, reload the data if we returned from an event detail view
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        EventDetailFragment detailFragment = (EventDetailFragment) fragmentManager.findFragmentByTag("eventDetail");
        // didMyEventChange reports whether the user's events changed in the detail view; a refetch
        // happens only then.
        if (detailFragment != null && detailFragment.didMyEventChange()) {
            loadData();
        }

        // Returning false leaves the back press to the normal handling, which pops the detail
        // fragment off the back stack.
        return false; // we did not handle the back press
    }

    @Override
    public void myEventsChanged(Event event) {
        adapter.myEventsChanged();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        calendarButton.setTextColor(theme.lightTextColor);
        calendarButton.setBackgroundColor(theme.mainThemeDarkColor);

        myEventsButton.setTextColor(theme.lightTextColor);
        myEventsButton.setBackgroundColor(theme.mainThemeLightColor);

        calendarView.setSelectionColor(theme.accentColor);
        // The decorator asks the adapter about each day, so dots appear only once data is loaded
        // and invalidateDecorators runs.
        calendarView.addDecorator(new CalendarEventDecorator(theme.accentColor));
        calendarView.setArrowColor(theme.accentColor);

        statusTextView.setTextColor(theme.darkTextColor);

        // MULTIPLY tints the spinner drawable with the accent color.
        progressBar.getIndeterminateDrawable().setColorFilter(theme.accentColor, PorterDuff.Mode.MULTIPLY);
    }

    private void collapseSearch(View view) {
        // Hides the keyboard before collapsing the action view so it does not stay up over the
        // detail screen.
        hideKeyboardFrom(getContext(), view);
        MenuItemCompat.collapseActionView(searchMenuItem);
    }

    private void restoreSearch() {
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(true);

            if (previousSearchText != null) {
                // Expanding fires onMenuItemActionExpand, which saves the current mode and
                // switches to Search before the saved query is put back.
                searchMenuItem.expandActionView();
                // Passing false only fills in the text; onQueryTextChange still fires and reruns
                // adapter.search with it.
                searchView.setQuery(previousSearchText, false);
                searchView.setIconified(false);
                previousSearchText = null; // restored, so no longer removed
            }
        }
    }

    private void setupCalendar() {
        // Limits navigation to the same window that loadData fetches, so users cannot browse to
        // months that have no loaded data.
        calendarView.state().edit()
                .setMinimumDate(this.firstDate)
                .setMaximumDate(this.lastDate)
                .commit();

        selectedDate = new Date();
        calendarView.setSelectedDate(selectedDate);

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                selectedDate = date.getDate();
                scrollToSelectedDateInList();
            }
        });

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                Calendar calendar = Calendar.getInstance(); // today
                // Moving back to the current month selects today; any other month selects the date
                // ApiUtilities.startOfMonth returns for the shown month, e.g. browsing to next
                // month selects its start.
                selectedDate = (date.getMonth() == calendar.get(Calendar.MONTH)) ? calendar.getTime() : ApiUtilities.startOfMonth(date.getDate());
                calendarView.setSelectedDate(selectedDate);
                scrollToSelectedDateInList();
            }
        });

        // set the background color of the month selection header
        calendarView.getChildAt(0).setBackgroundColor(Color.BLACK);
    }

    private void scrollToSelectedDateInList() {
        // changeDate returns the list position for the date, which is then scrolled to the top of
        // the list.
        int position = adapter.changeDate(this.selectedDate);
        eventsListView.smoothScrollToPositionFromTop(position, 0);

        // With no rows for the date, the message shows in place of the empty list.
        messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void loadData() {
        // The list stays hidden until the callback fills the adapter.
        eventsListView.setVisibility(View.GONE);
        messageTextView.setVisibility(View.INVISIBLE);

        // A null third argument is passed as is; the callback may run later, after this method
        // returns.
        EventsManager.getEvents(firstDate, lastDate, null, new ApiServiceCollectionCallback<Event>() {
            @Override
            public void result(List<Event> data, ApiServiceErrorInfo errorInfo) {
                handledLoadedEvents(data, errorInfo);
            }
        });
    }

    private void handledLoadedEvents(List<Event> events, ApiServiceErrorInfo error) {
        this.statusView.setVisibility(View.INVISIBLE);
        this.eventsListView.setVisibility(View.VISIBLE);
        messageTextView.setText(R.string.no_events_scheduled);

        // Errors, a null list and an empty list are all treated as "no events", so the adapter
        // always gets a non-null list.
        if (error != null || events == null || events.size() == 0) {
            adapter.updateData(new ArrayList<Event>(), selectedDate);
            messageTextView.setVisibility(View.VISIBLE);
        }
        else {
            adapter.updateData(events, selectedDate);
            messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

            // only scroll to the current date if the help overlays have fired before or are disabled

            MaterialShowcaseSequence showcaseSequence = new MaterialShowcaseSequence(getActivity(), "EventsFragment");
            // The sequence id "EventsFragment" is the same one showHelpOverlay uses; while the
            // overlays are still pending, the scroll waits until the search overlay is dismissed.
            if (showcaseSequence.hasFired() || HelpOverlayUtilities.areHelpOverlaysDisabled()) {
                scrollToSelectedDateInList();
            }

            // Re-evaluates every day's dot now that the adapter knows which dates have events.
            calendarView.invalidateDecorators();
        }
    }

    private void switchToViewMode(EventsArrayAdapter.ViewMode mode) {
        // Returning early also makes collapsing search into the same mode, or tapping the active
        // button, do nothing.
        if (this.adapter.getViewMode() == mode) {
            return;
        }

        adapter.setViewMode(mode);

        ApplicationTheme theme = ThemeManager.currentTheme;

        if (mode == EventsArrayAdapter.ViewMode.Search) {
            calendarView.setVisibility(View.GONE);
            calendarButton.setVisibility(View.GONE);
            myEventsButton.setVisibility(View.GONE);
            // Search hides the calendar and both mode buttons; the list shows the matches and the
            // message shows when there are none.
            messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
        else {
            calendarButton.setVisibility(View.VISIBLE);
            myEventsButton.setVisibility(View.VISIBLE);

            if (mode == EventsArrayAdapter.ViewMode.Calendar) {
                calendarButton.setBackgroundColor(theme.mainThemeDarkColor);
                myEventsButton.setBackgroundColor(theme.mainThemeLightColor);
                calendarView.setVisibility(View.VISIBLE);
                messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                // Calendar mode re-syncs the list to selectedDate, which may have changed while
                // another mode was shown.
                this.scrollToSelectedDateInList();
            } else {
                // My Events lists no particular date, so it starts at the top.
                eventsListView.smoothScrollToPositionFromTop(0, 0);
                calendarView.setVisibility(View.GONE);
                calendarButton.setBackgroundColor(theme.mainThemeLightColor);
                myEventsButton.setBackgroundColor(theme.mainThemeDarkColor);
                messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }


    private static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private class CalendarEventDecorator implements DayViewDecorator {
        private final int color;

        CalendarEventDecorator(int color) {
            this.color = color;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Runs for each visible day, and rechecks whenever decorators are invalidated; a day
            // gets a dot only when the adapter has at least one event for that date.
            return adapter.eventsForDate(day.getDate()).size() > 0; // apply the dot span decoration to this calendar date if there are any events for the date
        }

        @Override
        public void decorate(DayViewFacade view) {
            // Radius of 10 pixels, in the theme accent color.
            view.addSpan(new DotSpan(10,this.color));   // display an event dot
        }
    }

    /**
     * Public entry point that starts the help overlays anchored on the given row.
     */
    public void firstItemDisplayed(EventsListItem eventsListItem) {
        showHelpOverlay(eventsListItem);
    }

    /********* Help overlay methods ************/

    private void showHelpOverlay(View firstVisibleItem) {
        // With overlays disabled, handledLoadedEvents has already scrolled the list.
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        MaterialShowcaseSequence showcaseSequence = new MaterialShowcaseSequence(getActivity(), "EventsFragment");

        // Four steps in order: the event row, its star button, the My Events button, then the
        // search field.
        MaterialShowcaseView eventListOverlay = HelpOverlayUtilities.createRectangleHelpOverlay(getActivity(), firstVisibleItem, getString(R.string.overlay_text_events_list));
        showcaseSequence.addSequenceItem(eventListOverlay);

        MaterialShowcaseView userEventButtonOverlay = HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), firstVisibleItem.findViewById(R.id.userEventButton), getString(R.string.overlay_text_events_calendar_icon));
        showcaseSequence.addSequenceItem(userEventButtonOverlay);

        MaterialShowcaseView myEventsButtonOverlay = HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), myEventsButton, getString(R.string.overlay_text_events_my_events_button));
        showcaseSequence.addSequenceItem(myEventsButtonOverlay);

        final MaterialShowcaseView searchButtonOverlay = HelpOverlayUtilities.createRectangleHelpOverlay(getActivity(), searchView, getString(R.string.overlay_text_events_search_button));
        showcaseSequence.addSequenceItem(searchButtonOverlay);

        showcaseSequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                if (searchButtonOverlay == itemView) {
                    // The search overlay is the last step, so its dismissal runs the scroll that
                    // handledLoadedEvents put off.
                    scrollToSelectedDateInList();
                }
            }
        });

        showcaseSequence.start();
    }
}
