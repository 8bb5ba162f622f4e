/*
 * Fills a detail screen for one event and wires up the actions the user can take on it. The caller
 * sets the public event and, for one occurrence of a repeating event, specificDateForEvent before
 * the view is created; otherwise onCreateView reads both back from what onSaveInstanceState
 * stored. onCreateView binds the views and runs setup helpers that each hide their view when the
 * event lacks that data. It then applies the current theme and starts a chain of help overlays.
 * The PDF link, ordinary RSVP links and links tapped in the description go through openUrl, and
 * using the my-events button sets a flag that didMyEventChange reports.
 */
package com.veltedor.MyAppUI.Events;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.CalendarManager;
import com.veltedor.MyAppAPI.Managers.EventsManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ShareManager.ShareManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.DateAgo;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Locations.LocationDetailsFragment;
import com.veltedor.MyAppUI.News.ClickableSpan;
import com.veltedor.MyAppUI.News.IClickableLinkHandler;
import com.veltedor.MyAppUI.News.NewsDetailFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

import java.util.Date;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Implements IClickableLinkHandler so links in the description, converted by ClickableSpan with
 * this fragment as handler, come back through onLinkClicked.
 */
public class EventDetailFragment extends Fragment implements IClickableLinkHandler {
    private TextView titleTextView;
    private TextView dateTextView;
    private Button locationButton;
    private TextView recurrenceTextView;
    private ImageAssetImageView imageView;
    private TextView timePostedTextView;
    private Button albumButton;
    private ImageButton pdfButton;
    private Button shareButton;
    private Button rsvpButton;
    private TextView descriptionTextView;
    private FrameLayout myEventsFrameLayout;
    private Button myEventsButton;

    /**
     * Must be set before onCreateView runs unless the fragment is being restored from saved state,
     * because every setup method reads it without checking for null.
     */
    public Event event;
    /**
     * The day of the occurrence being shown. When null, setupDateInfo and setupRsvpButton use
     * event.startDate in its place.
     */
    public Date specificDateForEvent;

    /**
     * Set to true when the my-events button is tapped, before any dialog answer or server result.
     * It can therefore be true even when nothing was saved or removed.
     */
    private boolean myEventChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_event_detail, container, false);

        if (event == null) { // re-created by the system: the event and its day come back from the saved state
            event = new Gson().fromJson(savedInstanceState.getString("event"), Event.class);
            specificDateForEvent = (Date) savedInstanceState.getSerializable("specificDateForEvent");
        }

        titleTextView = view.findViewById(R.id.titleTextView);
        dateTextView = view.findViewById(R.id.dateTextView);
        locationButton = view.findViewById(R.id.locationButton);
        recurrenceTextView = view.findViewById(R.id.recurrenceTextView);
        imageView = view.findViewById(R.id.imageView);
        timePostedTextView = view.findViewById(R.id.timePostedTextView);
        albumButton = view.findViewById(R.id.albumButton);
        pdfButton = view.findViewById(R.id.pdfButton);
        shareButton = view.findViewById(R.id.eventShareButton);
        rsvpButton = view.findViewById(R.id.rsvpButton);
        descriptionTextView = view.findViewById(R.id.descriptionTextView);
        myEventsFrameLayout = view.findViewById(R.id.myEventsFrameLayout);
        myEventsButton = view.findViewById(R.id.myEventsButton);

        titleTextView.setText(event.title);

        // These run after the views are bound and read specificDateForEvent, which must already be
        // restored at this point.
        setupDateInfo();
        setupLocationInfo();
        setupRecurrenceInfo();

        // Posted time is shown relative to now, using DateAgo, not as a calendar date.
        timePostedTextView.setText(DateAgo.timeAgoSimple(event.postedDate));

        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album is opened by the event's albumId. The button is only visible once
                // checkAlbumCategories gets a positive answer.
                NewsDetailFragment.openAlbumGallery(EventDetailFragment.this, event.albumId);
            }
        });
        // The album button starts hidden here and is only shown later, when the asynchronous
        // membership check answers true.
        checkAlbumCategories();

        setupRsvpButton();

        descriptionTextView.setText(event.longDescription);
        // Runs after setText so the description is already in the view when it is converted.
        // Tapped links arrive at onLinkClicked.
        ClickableSpan.convertTextViewText(descriptionTextView, this);

        setupMyEventsButton();

        // Hidden when the event has no PDF, so the click handler below only runs when event.pdf is
        // set.
        pdfButton.setVisibility(event.pdf == null ? View.GONE : View.VISIBLE);
        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PDF address is percent-encoded and passed as the url parameter of the Google
                // Docs viewer, so it opens as a web page. openUrl then decides whether that page
                // opens inside or outside the app.
                String pdfUrl = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(event.pdf.url);
                openUrl(pdfUrl);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.shareEvent(getContext(), event);
            }
        });

        imageView.setAsset(event.photo, View.GONE);

        Typeface font = FontManager.getTypeface(getContext(), "fonts/fontello.ttf");
        FontManager.markAsIconContainer(view, font);

        applyTheme();

        // Runs last so that button visibility is already set. The album overlay checks whether
        // albumButton is visible.
        showHelpOverlay();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Event is stored as a JSON string and restored with Gson in onCreateView when event is
        // null. The date goes in as a Serializable.
        outState.putString("event", new Gson().toJson(event));
        outState.putSerializable("specificDateForEvent", specificDateForEvent);
    }

    /**
     * Colours come from ThemeManager.currentTheme once, at view creation. A later theme change
     * only shows when the view is created again.
     */
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        titleTextView.setTextColor(theme.darkTextColor);
        dateTextView.setTextColor(theme.darkTextColor);
        locationButton.setTextColor(theme.accentColor);
        recurrenceTextView.setTextColor(theme.mediumTextColor);
        albumButton.setTextColor(theme.iconColor);
        pdfButton.setColorFilter(theme.iconColor);
        shareButton.setTextColor(theme.iconColor);
        rsvpButton.setTextColor(theme.lightTextColor);
        ResourceHelper.setBackgroundColorForDrawable(rsvpButton, theme.mutedButtonColor);
        descriptionTextView.setTextColor(theme.darkTextColor);
        myEventsButton.setBackgroundColor(theme.accentColor);
    }

    /**
     * Lets the code that shows this screen find out whether the my-events button was used while it
     * was open.
     */
    public boolean didMyEventChange() {
        return myEventChanged;
    }

    /**
     * For a start at 7:00pm and an end at 9:30pm on the same day, the text reads "<day d month> at
     * 7:00pm - 9:30pm". If the end falls on the next day at 1:00am, it reads "<day d month> at
     * 10:00pm - <next day d month> 1:00am".
     */
    private void setupDateInfo() {
        if (event.startDate == null) {
            dateTextView.setVisibility(View.GONE);
            return;
        }

        // Start and end of the occurrence shown; the end date is only repeated when it falls on another day
        Date start = event.startDateForSpecificDate(specificDateForEvent == null ? event.startDate : specificDateForEvent);
        Date end = event.endDateForSpecificDate(specificDateForEvent == null ? event.startDate : specificDateForEvent);

        String endText = "";
        if (!ApiUtilities.datesHaveEqualDate(start, end)) {
            // The trailing space in the pattern separates the end day from the end time added on
            // the next line.
            endText = DateFormat.format("EEEE d MMMM ", end).toString();
        }
        // Android formats AM/PM in upper case; lower-casing turns "9:30PM" into "9:30pm" to match
        // the start time.
        endText += DateFormat.format("h:mma", end).toString().toLowerCase();

        String eventDate = DateFormat.format("EEEE d MMMM", start).toString()
                + " at " + DateFormat.format("h:mma", start).toString().toLowerCase()
                + " - " + endText;

        dateTextView.setText(eventDate);
    }

    private void setupLocationInfo() {
        // The button is hidden when there is no location or its name is null or empty, so the
        // click handler always has a named location.
        if (event.orgLocation == null || ApiUtilities.isStringNullOrEmpty(event.orgLocation.name)) {
            locationButton.setVisibility(View.GONE);
            return;
        }

        locationButton.setText(event.orgLocation.name);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location screen is added on top of this fragment in eventDetailFrameLayout,
                // not swapped in for it. It goes on the back stack under its toString() tag, so
                // Back returns to the event.
                LocationDetailsFragment detailFragment = new LocationDetailsFragment();
                detailFragment.location = event.orgLocation;

                // Animations must be set before add() to apply to it
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_left)
                        .add(R.id.eventDetailFrameLayout, detailFragment, detailFragment.toString())
                        .addToBackStack(detailFragment.toString())
                        .commit();
            }
        });
    }

    private void setupRecurrenceInfo() {
        if (event.recurrenceInfo == null) {
            recurrenceTextView.setVisibility(View.GONE);
            return;
        }

        // Set to visible explicitly because this is the only place that changes it, and the branch
        // above may have hidden it.
        recurrenceTextView.setVisibility(View.VISIBLE);
        recurrenceTextView.setText(event.recurrenceText());
    }

    private void setupRsvpButton() {
        // The RSVP link can differ per occurrence, so it is looked up for the shown day and falls
        // back to startDate. It is final so the click listener can capture it.
        final String rsvpLink = event.rsvpLinkForDate(specificDateForEvent == null ? event.startDate : specificDateForEvent);

        if (ApiUtilities.isStringNullOrEmpty(rsvpLink)) {
            rsvpButton.setVisibility(View.GONE);
            return;
        }

        rsvpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApiUtilities.isStringNullOrEmpty(rsvpLink)) {
                    rsvpButton.setVisibility(View.GONE);
                    return;
                }

                // Any link without the mailto: scheme is treated as a web address and goes through
                // openUrl.
                if (!rsvpLink.startsWith("mailto:")) {
                    openUrl(rsvpLink); // Not mailto link so normal link
                    return;
                }

                // A subject line is added to the mail link. For a title of "Quiz Night",
                // "?subject=RSVP%20for%20Quiz%20Night" is appended, with spaces encoded as %20.
                String mailtoUrl = rsvpLink +
                        "?subject=" + Uri.encode("RSVP for " + event.title);

                // Email link
                LauncherUtilities.openUrl(getActivity(), mailtoUrl);
            }
        });
    }

    /**
     * When OrganizationManager.isUrlOutOfApp says the address belongs outside the app, it goes to
     * the system. Otherwise it opens in a WebFragment stacked on this screen.
     */
    private void openUrl(String url) {
        if (OrganizationManager.isUrlOutOfApp(url)) {
            // Try and open in system browser
            LauncherUtilities.openUrl(getActivity(), url);
        } else {
            WebFragment webFragment = new WebFragment();
            // The address must be set before the transaction commits, because the WebFragment is
            // created with no arguments.
            webFragment.urlString = url;

            // Animations must be set before add() to apply to it
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_in_left, R.anim.slide_out_right,
                            R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.eventDetailFrameLayout, webFragment, webFragment.toString())
                    .addToBackStack(webFragment.toString())
                    .commit();
        }
    }

    private void setupMyEventsButton() {
        // Guests can't save events; members see whether the event is already one of theirs
        if (LocalCacheManager.isGuest) {
            // Hides the whole frame, not just the button, so guests see no my-events control at
            // all.
            myEventsFrameLayout.setVisibility(View.GONE);
            return;
        }

        // The first label reflects the member's saved events when the view is created.
        boolean isMyEvent = MembersManager.getCurrentMember().isUserEvent(event);
        myEventsButton.setText(getString(isMyEvent ? R.string.remove_from_my_events : R.string.save_to_my_events));

        myEventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at tap time, not taken from isMyEvent, because earlier taps may have
                // added or removed the event since the label was set.
                boolean curIsMyEvent = MembersManager.getCurrentMember().isUserEvent(event);

                myEventChanged = true;

                if (curIsMyEvent) {
                    // Already saved, so offer to remove it from the calendar as well if it is there
                    if (CalendarManager.isEventInCalendar(event)) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.remove_event_from_calendar)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        removeFromUserEvents(true);
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        removeFromUserEvents(false);
                                    }
                                })
                                .show();
                    } else {
                        removeFromUserEvents(false);
                    }
                } else {
                    // Not saved yet so prompt to add to calendar
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.store_event_in_calendar)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    addToUserEvents(true);
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    addToUserEvents(false);
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * updateCalendar is true when the user answered yes to storing the event in the calendar. On
     * an error the label is left as it was; on success it switches to the remove wording.
     */
    private void addToUserEvents(boolean updateCalendar) {
        EventsManager.addToUserEvents(getActivity(), event, updateCalendar, new ApiServiceCallback<Event>() {
            @Override
            public void result(Event result, ApiServiceErrorInfo errorInfo) {
                if (errorInfo != null) {
                    return;
                }

                myEventsButton.setText(R.string.remove_from_my_events); // not getString: the user may have left the screen
            }
        });
    }

    /**
     * updateCalendar is true only when the user agreed to remove the event from the calendar too.
     * The label switches back to the save wording only when no error is reported.
     */
    private void removeFromUserEvents(boolean updateCalendar) {
        EventsManager.removeFromUserEvents(getActivity(), event, updateCalendar, new ApiServiceCallback<Event>() {
            @Override
            public void result(Event result, ApiServiceErrorInfo errorInfo) {
                if (errorInfo != null) {
                    return;
                }

                myEventsButton.setText(R.string.save_to_my_events); // not getString: the user may have left the screen
            }
        });
    }

    /**
     * Overlays run in a chain: the share button first, then the album button once the share
     * overlay is dismissed or has been shown before.
     */
    private void showHelpOverlay() {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        // Show help overlay if possible
        final FragmentActivity activity = getActivity();
        // getActivity() is null when the fragment is not attached. In that case no overlay is
        // attempted.
        if (activity == null) {
            return;
        }

        showShareButtonOverlay(activity, new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                // The album overlay is last in the chain, so it gets no listener.
                showAlbumButtonOverlay(activity, null);
            }
        });
    }

    private void showShareButtonOverlay(FragmentActivity activity, final IShowcaseListener listener) {
        // The final string identifies this overlay. When hasFired() is true it has been shown
        // before, and the chain moves straight on to the next step.
        MaterialShowcaseView view = HelpOverlayUtilities.createCircleHelpOverlay(activity, shareButton, getString(R.string.overlay_text_event_details_share_button), "EventDetailsShareButton");
        if (view.hasFired()) {
            // This help has already been displayed so don't do it again. Go straight to dismissed
            if (listener != null) {
                listener.onShowcaseDismissed(view);
            }

            return;
        }

        // The caller's listener is wrapped so that a null listener is allowed.
        view.addShowcaseListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                if (listener != null) {
                    listener.onShowcaseDisplayed(showcaseView);
                }
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                if (listener != null) {
                    listener.onShowcaseDismissed(showcaseView);
                }
            }
        });

        view.show(activity);
    }

    private void showAlbumButtonOverlay(FragmentActivity activity, final IShowcaseListener listener) {
        MaterialShowcaseView view = HelpOverlayUtilities.createCircleHelpOverlay(activity, albumButton, getString(R.string.overlay_text_event_details_album_button), "EventDetailsAlbumButton");
        // checkAlbumCategories only reveals the album button when its callback arrives. If the
        // button is still hidden at this moment, this overlay is skipped like an already-shown
        // one.
        if (view.hasFired() || albumButton.getVisibility() != View.VISIBLE) {
            // This help has already been displayed so don't do it again. Go straight to dismissed
            // OR album button is not enabled in this view
            if (listener != null) {
                listener.onShowcaseDismissed(view);
            }

            return;
        }

        view.addShowcaseListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                if (listener != null) {
                    listener.onShowcaseDisplayed(showcaseView);
                }
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                if (listener != null) {
                    listener.onShowcaseDismissed(showcaseView);
                }
            }
        });

        view.show(activity);
    }

    private void checkAlbumCategories() {
        // Hidden first so the button appears only after a positive answer, and stays hidden on any
        // other outcome.
        albumButton.setVisibility(View.GONE);
        // An albumId of 0 is treated as no album, and no membership check is made.
        if (event.albumId == 0) {
            return;
        }

        // The answer arrives through a callback. Only a true answer makes the button visible.
        MembersManager.getCurrentMember().shouldViewAlbum(event.albumId, new ApiServiceCallback<Boolean>() {
            @Override
            public void result(Boolean shouldView, ApiServiceErrorInfo errorInfo) {
                if (shouldView) {
                    albumButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onLinkClicked(String link) {
        // Links tapped in the description follow the same in-app or external choice as the PDF and
        // RSVP links.
        openUrl(link);
    }
}
