/*
 * Renders one event row in the events list, showing start and end times, title, location and a
 * star button that adds or removes the event from the member's own events. configCell must be
 * called with each event before it is shown; it records the fragment used for dialogs and the
 * callback used to report changes. Tapping the star asks whether to also update the device
 * calendar, then calls EventsManager and reports the result through EventListItemCallback.
 */
package com.veltedor.MyAppUI.Events;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.CalendarManager;
import com.veltedor.MyAppAPI.Managers.EventsManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventsListItem extends RelativeLayout {
    public Event event;
    /**
     * The day this row stands for, used to mark multi-day events as continuing rather than
     * starting or ending.
     */
    public Date date;
    /**
     * Used only to get an Activity for the confirmation dialogs.
     */
    private EventsFragment eventFragment;
    private EventListItemCallback callback;

    private FrameLayout separator;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private TextView titleTextView;
    private TextView locationTextView;
    private Button userEventButton;

    /**
     * The two-argument constructor lets the row be inflated from XML; child views are looked up
     * later in onFinishInflate.
     */
    public EventsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.separator = findViewById(R.id.separator);
        this.startTimeTextView = findViewById(R.id.startTimeTextView);
        this.endTimeTextView = findViewById(R.id.endTimeTextView);
        this.titleTextView = findViewById(R.id.titleTextView);
        this.locationTextView = findViewById(R.id.locationTextView);
        userEventButton = findViewById(R.id.userEventButton);
        userEventButton.setOnClickListener(buttonOnClickListener);

        Typeface iconTypeface = FontManager.getTypeface(getContext(), "fonts/fontello.ttf");
        // Sets the icon font on this row's views, so the star button can show a glyph.
        FontManager.markAsIconContainer(this, iconTypeface);

        this.applyTheme();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        startTimeTextView.setTextColor(theme.darkTextColor);
        endTimeTextView.setTextColor(theme.mediumTextColor);
        titleTextView.setTextColor(theme.darkTextColor);
        locationTextView.setTextColor(theme.darkTextColor);

        separator.setBackgroundColor(theme.accentColor);
    }

    public void configCell(EventsFragment eventFragment, Event event, EventListItemCallback callback, Date date) {
        this.eventFragment = eventFragment;
        this.event = event;
        this.callback = callback;
        this.date = date;

        // "h:mm a" gives times like "3:05 PM".
        DateFormat fmt = new SimpleDateFormat("h:mm a");
        // For a multi-day event on a later day the start shows "- - -"; with a null date the start
        // time is always shown.
        startTimeTextView.setText(event.isMultiDay() && date != null && !event.isStartDay(date) ? "- - -" : fmt.format(event.startDate));
        // For a multi-day event on a day before it ends, the end shows "- - -", so a middle day
        // shows dashes for both times.
        endTimeTextView.setText(!event.isMultiDay() || event.isEndDay(date) ? fmt.format(event.endDate) : "- - -");
        titleTextView.setText(event.title);
        locationTextView.setText((event.orgLocation == null) ? "" : event.orgLocation.name);

        // The star's selected state mirrors whether the current member already has this event.
        userEventButton.setSelected(MembersManager.getCurrentMember().isUserEvent(event));
        setButtonColor();
    }

    private void setButtonColor() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        this.userEventButton.setTextColor(userEventButton.isSelected() ? theme.iconColor : theme.mediumTextColor);
    }

    private final OnClickListener buttonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guests cannot change their events, so the tap does nothing.
            if (LocalCacheManager.isGuest) {
                return;
            }

            // The star flips at once for feedback; the branch below uses the member's stored
            // events, not the button state.
            userEventButton.setSelected(!userEventButton.isSelected());
            setButtonColor();

            if (MembersManager.getCurrentMember().isUserEvent(event)) {
                if (CalendarManager.isEventInCalendar(event)) {
                    // Yes also removes the event from the device calendar; No removes it only from
                    // the member's events.
                    new AlertDialog.Builder(eventFragment.getActivity()).setMessage(R.string.remove_event_from_calendar).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            removeFromUserEvents(true);
                        }})
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    removeFromUserEvents(false);
                                }
                            }).show();
                }
                else {
                    // With nothing in the device calendar there is nothing to ask, so only the app
                    // list changes.
                    removeFromUserEvents(false); // just remove the event from this app
                }
            }
            else {
                // Yes also writes the event into the device calendar; No adds it only to the
                // member's events.
                new AlertDialog.Builder(eventFragment.getActivity()).setMessage(R.string.store_event_in_calendar).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        addToUserEvents(true);
                    }
                })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                addToUserEvents(false);
                            }
                        }).show();
            }
        }
    };

    private void addToUserEvents(boolean saveInCalendar) {
        EventsManager.addToUserEvents(getContext(), event, saveInCalendar, new ApiServiceCallback<Event>() {
            public void result(Event item, ApiServiceErrorInfo errorInfo) {
                // Called regardless of errorInfo; EventsFragment responds by refreshing the
                // adapter's "my events" state.
                callback.myEventsChanged(item);
            }
        });
    }

    private void removeFromUserEvents(boolean saveInCalendar) {
        EventsManager.removeFromUserEvents(getContext(), event, saveInCalendar, new ApiServiceCallback<Event>() {
            public void result(Event item, ApiServiceErrorInfo errorInfo) {
                callback.myEventsChanged(item);
            }
        });
    }

    /**
     * EventsFragment implements this to learn when the member's events have changed.
     */
    interface EventListItemCallback {
        void myEventsChanged(Event event);
    }
}
