/*
 * Feeds a list view with events grouped by day, in one of three modes: a month of calendar events,
 * the current member's upcoming events, or a text search over all events. updateData stores the
 * full event list and builds day-keyed maps for the calendar and member views. changeDate,
 * setViewMode, search and myEventsChanged then rebuild the visible rows from those cached maps.
 * Each rebuild turns the groups into a flat run of date header rows followed by event rows, which
 * getView draws with two recycled view types. search and calculateMyEvents read allEvents, which
 * only updateData sets.
 */
package com.veltedor.MyAppUI.Events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.RecurrenceDateInfo;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Rows are ListItem entries; updateVisibleList replaces the whole set on each rebuild.
 */
class EventsArrayAdapter extends ArrayAdapter<EventsArrayAdapter.ListItem> {

	private LayoutInflater inflater;

    enum ViewMode {
        Calendar, MyEvents, Search
    }

    private EventsFragment eventsFragment;
	
	/**
	 * Chooses which source updateVisibleList draws rows from.
	 */
	private ViewMode viewMode = ViewMode.Calendar;

    /**
     * Set by updateData, which swaps a null argument for an empty list.
     */
    private List<Event> allEvents;
    private List<Event> myEvents;

    /**
     * Picks the month shown in Calendar mode and is the cutoff for the scroll index that
     * updateVisibleList returns.
     */
    private Date currentDate = new Date();

    /**
     * Keys are day starts from ApiUtilities.startOfDay, so a lookup only hits with a date
     * normalised the same way.
     */
    private Map<Date, List<Event>> groupedCalendarEvents;
    private Map<Date, List<Event>> groupedMyEvents;
    /**
     * One inner list per start day, ordered by search by each list's first start date.
     */
    private List<List<Event>> searchResults;

    /**
     * Lower-cased text of the last search; null makes the next search run even when the text is
     * unchanged.
     */
    private String currentSearchString = null;

    EventsArrayAdapter(Context context, int textViewResourceId, EventsFragment _eventsFragment) {
		super(context, textViewResourceId);
		
		this.eventsFragment = _eventsFragment;
		
		groupedCalendarEvents = new HashMap<Date, List<Event>>();
		groupedMyEvents = new HashMap<Date, List<Event>>();
		searchResults = new ArrayList<List<Event>>();
		
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    void updateData(List<Event> events, Date newDate) {
        if (events == null)
            events = new ArrayList<Event>();
        allEvents = events;
        currentDate = newDate;

        // Multiday is on, so a calendar event is listed under every day it spans.
        groupedCalendarEvents = getGroupedEvents(events, false, true);

        calculateMyEvents();

        // new data: a search shown runs again over it
        String searchString = currentSearchString;
        // Clearing the cached text stops search from returning early just because the text matches
        // the previous search.
        currentSearchString = null;
        if (viewMode == ViewMode.Search)
            search(searchString);
        else
            updateVisibleList();
    }

    void myEventsChanged() {
        calculateMyEvents();
        updateVisibleList();
    }

    private void calculateMyEvents() {
        // Keeps events the current member has, if they start after this moment a day ago or, when
        // recurring, their recurrence ends after it.
        myEvents = CollectionUtilities.where(allEvents, new CollectionUtilities.Predicate<Event>() {
            @Override
            public boolean evaluate(Event event) {
                boolean onList;

                onList = MembersManager.getCurrentMember().isUserEvent(event);

                if (!onList)
                    return false;

                boolean future;

                // If start date is yesterday or after, or if recurrence end date is yesterday or after
                Calendar yesterday = Calendar.getInstance();
                yesterday.add(Calendar.DATE, -1);
                Date yesterdaysDate = yesterday.getTime();

                future = event.startDate.after(yesterdaysDate) ||
                        (event.recurrenceInfo != null && event.recurrenceInfo.endDate.after(yesterdaysDate));

                return future;
            }
        });

        groupedMyEvents = getGroupedEvents(myEvents, false, true);
    }

    /**
     * With useStartDateOnly an event gets one key, its start day. Otherwise it gets keys from its
     * start day while the end is after that day's midnight. Example: 10 March 22:00 to 12 March
     * 01:00 gives 10, 11 and 12 March, then stops because 13 March midnight is not before the end.
     * Without includeMultiday the loop runs once, giving at most the first day.
     */
    private Map<Date, List<Event>> getGroupedEvents(List<Event> events, final boolean useStartDateOnly,
                                                    final boolean includeMultiday) {
        Map<Date, List<Event>> grouped = CollectionUtilities.groupByList(
                events, new CollectionUtilities.GroupByKeyListPredicate<Date, Event>() {
                    @Override
                    public List<Date> getKeyList(Event event) {
                        List<Date> list = new ArrayList<Date>();

                        if (useStartDateOnly)
                            list.add(ApiUtilities.startOfDay(event.startDate));
                        else {
                            if (event.recurrenceInfo == null) {
                                Calendar currentDate = Calendar.getInstance();
                                currentDate.setTime(ApiUtilities.startOfDay(event.startDate));

                                do {
                                    // An event ending exactly at a midnight is not listed on the
                                    // day that midnight begins.
                                    if (!event.endDate.after(currentDate.getTime()))
                                        break;

                                    list.add(currentDate.getTime());
                                    currentDate.add(Calendar.DATE, 1);
                                } while(includeMultiday);
                            }
                            else {
                                // A recurring event gets keys from each occurrence instead of its
                                // own start and end.
                                for (RecurrenceDateInfo dateInfo : event.recurrenceInfo.dateInfo) {
                                    Calendar currentDate = Calendar.getInstance();
                                    currentDate.setTime(ApiUtilities.startOfDay(dateInfo.startDate));

                                    do {
                                        if (!dateInfo.endDate.after(currentDate.getTime()))
                                            break;

                                        list.add(currentDate.getTime());
                                        currentDate.add(Calendar.DATE, 1);
                                    } while(includeMultiday);
                                }
                            }
                        }

                        return list;
                    }

                });

        // Sorts by hour and then minute only, so events in one day group order by clock time
        // whatever their date; seconds are ignored.
        for (List<Event> list : grouped.values()) {
            final Calendar cal1 = Calendar.getInstance();
            final Calendar cal2 = Calendar.getInstance();

            Collections.sort(list, new Comparator<Event>() {
                @Override
                public int compare(Event lhs, Event rhs) {
                    cal1.setTime(lhs.startDate);
                    cal2.setTime(rhs.startDate);

                    int hourDiff = cal1.get(Calendar.HOUR_OF_DAY) - cal2.get(Calendar.HOUR_OF_DAY);
                    if (hourDiff == 0)
                        return cal1.get(Calendar.MINUTE) - cal2.get(Calendar.MINUTE);
                    return hourDiff;
                }
            });
        }

        return grouped;
    }

    /**
     * Formats headers as day and full month name in the default locale.
     */
    private static SimpleDateFormat headerFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());

    /**
     * Returns the row index to scroll to for the new date.
     */
    int changeDate(Date newDate) {
        currentDate = newDate;
        return updateVisibleList();
    }

    private int updateVisibleList() {
        clear();

        int indexToScrollTo = 0;

        List<ListItem> list = new ArrayList<ListItem>();

        if (this.viewMode == ViewMode.Search) {
            for (List<Event> events : searchResults) {
                // Each search group gets one header from its first event's start date, and its
                // events are tagged with that date.
                list.add(new ListItem(headerFormat.format(events.get(0).startDate), events.get(0).startDate));
                for (Event event : events) {
                    list.add(new ListItem(event, events.get(0).startDate));
                }
            }
        }
        else {
            Calendar firstDate = Calendar.getInstance();
            Calendar lastDate = Calendar.getInstance();

            Map<Date, List<Event>> currentGrouping;

            if (this.viewMode == ViewMode.Calendar) {
                // Calendar mode covers the whole month holding currentDate.
                firstDate.setTime(ApiUtilities.startOfMonth(currentDate));
                lastDate.setTime(ApiUtilities.endOfMonth(currentDate));

                currentGrouping = groupedCalendarEvents;
            }
            else {
                // Start date is 2 days before today
                firstDate.add(Calendar.DATE, -2);
                // My events covers two days before today's midnight through three months after
                // now.
                firstDate.setTime(ApiUtilities.startOfDay(firstDate.getTime()));

                // End date is 3 months after today
                lastDate.setTime(lastDate.getTime());
                lastDate.add(Calendar.MONTH, 3);

                currentGrouping = groupedMyEvents;
            }

            // The whole-day difference is truncated and the loop below is inclusive, so a span of
            // 29.9 days gives 29 and the loop visits 30 days.
            long daysInMonth = TimeUnit.MILLISECONDS.toDays(lastDate.getTimeInMillis() - firstDate.getTimeInMillis());

            for (long i = 0; i <= daysInMonth; ++i) {
                Date currentDate = firstDate.getTime();

                // Hits only because firstDate stays at midnight: it starts at a day start and
                // Calendar.add on DATE keeps the time of day.
                List<Event> eventsForDate = currentGrouping.get(currentDate);

                if (eventsForDate != null && eventsForDate.size() > 0) {
                    addEventsForDateToList(list, eventsForDate, currentDate);

                    // Each day before currentDate adds a header plus its events. Example: two
                    // earlier days with 2 and 3 events give 3 + 4 = 7, the position of the first
                    // row on or after currentDate.
                    if (firstDate.getTime().before(this.currentDate))
                        indexToScrollTo += eventsForDate.size() + 1;
                }

                firstDate.add(Calendar.DATE, 1);
            }
        }

        addAll(list);

        notifyDataSetChanged();

        return indexToScrollTo;
    }

    /**
     * Empty or null lists add nothing, not even a header.
     */
    private void addEventsForDateToList(List<ListItem> list, List<Event> eventsForDate, Date currentDate)
    {
        if (eventsForDate != null && eventsForDate.size() > 0) {
            list.add(new ListItem(headerFormat.format(currentDate), currentDate));

            for (Event event : eventsForDate) {
                list.add(new ListItem(event, currentDate));
            }
        }
    }

    ViewMode getViewMode() {
        return viewMode;
    }

    void setViewMode(ViewMode _viewMode) {
        // Setting the current mode again does not rebuild.
        if (viewMode == _viewMode)
            return;

        viewMode = _viewMode;

        currentSearchString = null;

        // Entering Search runs an empty search, listing all events grouped by start day.
        if (viewMode == ViewMode.Search)
            search("");
        else {
            updateVisibleList();
        }
    }

    /**
     * Matches the lower-cased text as a substring of title, description, long description or
     * location name. Results are grouped by start day only, so each event appears once.
     */
    void search(String searchString) {
        final String searchLC = searchString.toLowerCase();

        // The early return compares the lower-cased text, so a change of case alone does not rerun
        // the search.
        if (searchLC.equals(currentSearchString))
            return;

        currentSearchString = searchLC;

        Map<Date, List<Event>> searchResultsSet;

        if (ApiUtilities.isStringNullOrEmpty(searchString))
            searchResultsSet = getGroupedEvents(allEvents, true, false);
        else {
            List<Event> filteredEvents = CollectionUtilities.where(allEvents, new CollectionUtilities.Predicate<Event>() {
                @Override
                public boolean evaluate(Event event) {
                    return (event.title != null && event.title.toLowerCase().contains(searchLC)) ||
                            (event.description != null && event.description.toLowerCase().contains(searchLC)) ||
                            (event.longDescription != null && event.longDescription.toLowerCase().contains(searchLC)) ||
                            (event.orgLocation != null && event.orgLocation.name.toLowerCase().contains(searchLC));
                }
            });

            searchResultsSet = getGroupedEvents(filteredEvents, true, false);
        }

        searchResults = new ArrayList<List<Event>>();

        searchResults.addAll(searchResultsSet.values());

        // Groups are keyed by start day, so ordering by first start date puts the days in order.
        Collections.sort(searchResults, new Comparator<List<Event>>() {
            @Override
            public int compare(List<Event> lhs, List<Event> rhs) {
                return lhs.get(0).startDate.compareTo(rhs.get(0).startDate);
            }
        });

        updateVisibleList();
    }

    /**
     * The date must be a day start to match a key. An empty list comes back instead of null; a hit
     * returns the stored group list itself.
     */
    List<Event> eventsForDate(final Date date) {
        List<Event> eventList = groupedCalendarEvents.get(date);

        if (eventList != null)
            return eventList;

        return new ArrayList<Event>();
    }
	
	/**
	 * Header rows carry a title with event null; event rows carry an event. Both carry the date of
	 * their group.
	 */
	class ListItem {
        static final int ITEM_TYPE_HEADER = 0;
        static final int ITEM_TYPE_ITEM = 1;

        public String title;
        public Event event;
        public Date date;
        /**
         * Only the event constructor changes this from header.
         */
        public int type = ITEM_TYPE_HEADER;

        ListItem(String _title, Date _date) {
            this.title = _title;
            this.date = _date;
        }

        ListItem(Event _event, Date _date) {
            this.event = _event;
            this.date = _date;
            this.type = ITEM_TYPE_ITEM;
        }
    }

	/**
	 * The two types match getViewTypeCount, so the list view recycles a convertView only for rows
	 * of the same type.
	 */
	@Override
    public int getItemViewType( int position ) {
        ListItem item = getItem(position);
        return item.type;
    }

    @Override
    public int getViewTypeCount() { return 2; }

	@Override
    public View getView( int position, View convertView, ViewGroup parent ) {

        switch (getItemViewType(position)) {
            case ListItem.ITEM_TYPE_HEADER:
            {
                SimpleListHeader header;

                // The instanceof check also rejects a null convertView, which then gets a fresh
                // inflated header.
                if (convertView instanceof SimpleListHeader)
                    header = (SimpleListHeader)convertView;
                else {
                    header = (SimpleListHeader)this.inflater.inflate(R.layout.fragment_simple_list_header, parent, false);

                }

                header.configCell(getItem(position).title);

                return header;
            }

            case ListItem.ITEM_TYPE_ITEM:
            {
                EventsListItem item;

                if (convertView instanceof EventsListItem)
                    item = (EventsListItem)convertView;
                else {
                    item = (EventsListItem)this.inflater.inflate(R.layout.fragment_events_list_item, parent, false);
                }

                // Each event row is drawn with its event and the date of the group it sits under.
                item.configCell(eventsFragment, getItem(position).event, eventsFragment, getItem(position).date);

                // Fires once per adapter, for the first event row drawn; the flag is never reset
                // by later data changes.
                if (!firedFirstDisplay) {
                    firedFirstDisplay = true;
                    eventsFragment.firstItemDisplayed(item);
                }

                return item;
            }
        }

        // Reached only for a type other than the two that ListItem's constructors set.
        return null;
    }
	
	/**
	 * Set by getView once an event row has been drawn.
	 */
	private boolean firedFirstDisplay = false;
}
