/*
 * Builds the share payloads for a single Event: a plain-text message, a tweet, an e-mail subject
 * and an HTML e-mail body, plus its title and photo. Each getter reads the same Event supplied at
 * construction and assembles its result by string concatenation. The plain-text and HTML bodies
 * follow the same order: title, date range, optional recurrence, optional location, optional
 * description, then the base class's shared footer. Date and time strings are produced by fresh
 * SimpleDateFormat instances on every call.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;

import java.text.SimpleDateFormat;

class ShareableContentEvent extends ShareableContent {

    /**
     * Every getter dereferences this without a null check, so the constructor needs a non-null
     * event.
     */
    private Event event;

    private String subject = "Let's go!";
    /**
     * Used only after passing through stringWithTemplatesReplaced, which resolves the
     * %organizationName% token.
     */
    private String textMessageIntro = "Remind me to tell you about this event from %organizationName%.";

    ShareableContentEvent(Context context, Event event) {
        super(context);
        this.event = event;
    }

    @Override
    String getText() {
        // Lines are joined with CRLF; a null or empty title adds no line.
        String contentText = stringWithTemplatesReplaced(textMessageIntro);
        if (event.title != null && !event.title.isEmpty()) {
            contentText += "\r\n" + event.title;
        }

        // Patterns give output such as a weekday, month abbreviation, day and four-digit year for
        // the date, and "7:05PM" for the time.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE MMM d, yyyy");
        SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mma");
        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("EEE MMM d, yyyy h:mma");

        //Multi-day events show the full end date, otherwise only the end time
        String endDateOrTime = event.isMultiDay() ?
                dateTimeFormatter.format(event.endDate) :
                timeFormatter.format(event.endDate);

        // A single-day event ending at 9:30PM gives "Event Date: <start date> at 7:00PM -
        // 9:30PM."; a multi-day event also shows the end's date before its time.
        contentText += "\r\nEvent Date: " + dateFormatter.format(event.startDate) + " at " +
                timeFormatter.format(event.startDate) + " - " + endDateOrTime + ".";

        // recurrenceText() is used without a null check; a non-empty value is added in parentheses
        // directly after the date line's period, on the same line.
        String eventRecurrenceText = event.recurrenceText();
        if (!eventRecurrenceText.isEmpty()) {
            //Recurring
            contentText += "(" + eventRecurrenceText + ")";
        }

        // The location line appears only when a location exists and its name is non-empty.
        if (event.orgLocation != null && event.orgLocation.name != null && !event.orgLocation.name.isEmpty()) {
            contentText += "\r\nLocation: " + event.orgLocation.name + ".";
        }

        if (event.longDescription != null && !event.longDescription.isEmpty()) {
            contentText += "\r\n" + event.longDescription;
        }

        // The footer always ends the text, even when every optional part was skipped.
        contentText += "\r\n" + sharedFooterText();
        return contentText;
    }

    @Override
    String getTwitterText() {
        // The hashtag has spaces and hyphens removed, so a name such as "Oak-Hill Club" becomes
        // "#OakHillClub".
        String hashTagText = "#" + stringWithTemplatesReplaced("%organizationName%").replace(" ", "").replace("-","");
        String twitterText = hashTagText + (event.title == null ? "" : " " + event.title);
        if (!ApiUtilities.isStringNullOrEmpty( event.longDescription)) {
            twitterText += " " + event.longDescription;
        }
        // Template replacement runs over the whole tweet, so tokens inside the title or
        // description are resolved too.
        twitterText = stringWithTemplatesReplaced(twitterText);

        // The via suffix is appended only after all tokens are resolved.
        twitterText = getTwitterTextWithViaAppended(twitterText);

        return twitterText;
    }

    @Override
    String getSubject() {
        return subject;
    }

    @Override
    String getTitle() {
        // May return null when the event has no title.
        return event.title;
    }

    @Override
    String getHtml() {
        // The body must open with standardEmailStart and close with standardEmailEnd; every
        // section is appended between them.
        String html = standardEmailStart;

        // Only null is checked here, so an empty title still adds an empty large-text section.
        if (event.title != null) {
            html += htmlSectionLargeTextStart + event.title + htmlSectionLargeTextEnd;
        }

        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE MMM d, yyyy");
        SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mma");
        String startDate = dateFormatter.format(event.startDate);
        String startTime = timeFormatter.format(event.startDate);

        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("EEE MMM d, yyyy h:mma");

        //Date from [time] - [end date or time]
        String endDateOrTime = event.isMultiDay() ?
                dateTimeFormatter.format(event.endDate) :
                timeFormatter.format(event.endDate);

        // Labeled "Event startDate:" and uses "from" rather than the plain text's "at".
        html += htmlSectionRegularTextStart +
                "<b>Event startDate: </b>" +
                startDate +
                " from " +
                startTime +
                " - " +
                endDateOrTime +
                htmlSectionRegularTextEnd;

        String eventRecurrenceText = event.recurrenceText();
        if (!eventRecurrenceText.isEmpty()) {
            //Recurring
            html += htmlSectionRegularTextStart + eventRecurrenceText + htmlSectionRegularTextEnd;
        }

        if (event.orgLocation != null && event.orgLocation.name != null && !event.orgLocation.name.isEmpty()) {
            //if the user specified a location, display it
            html += htmlSectionRegularTextStart +
                    "<b>Location: </b>" +
                    event.orgLocation.name +
                    htmlSectionRegularTextEnd;
        }

        if (event.longDescription != null && !event.longDescription.isEmpty()) {
            html += htmlSectionRegularTextStart + event.longDescription + htmlSectionRegularTextEnd;
        }

        //footer
        html += sharedFooterHtml();

        //close html
        html += standardEmailEnd;

        return html;
    }

    @Override
    String getImageUrl() {
        // Gives an empty string rather than null when the event has no photo.
        return event.photo == null ? "" : event.photo.getSourceUrlString();
    }

    @Override
    ImageAsset getImageAsset() {
        // May be null when the event has no photo.
        return event.photo;
    }

    @Override
    String getContentType() {
        return "Event";
    }

}
