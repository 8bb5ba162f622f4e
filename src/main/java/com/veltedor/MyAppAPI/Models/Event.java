/*
 * Models a calendar event that is filled either from a server JSON object through JsonParseHelper
 * or by copying a NewsEvent. Its date queries (occurrence on a day, start or end day, multi-day,
 * per-date RSVP link, per-date start and end) first look at the event's own startDate and endDate.
 * They then fall back to the occurrence entries in recurrenceInfo.dateInfo when recurrence data is
 * present. recurrenceText turns the recurrence type, interval and bit masks into a readable
 * sentence. Two events are treated as the same when their ids match.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.veltedor.MyAppAPI.Utilities.ApiUtilities.datesHaveEqualDate;

public class Event implements JsonSerializableObject<Event>, JsonSerializableCollection<Event>
{
    public int id;
    public boolean isPublished;
    public Date postedDate;
    public String title = "";
    public String description;
    public String longDescription;
    public PdfAsset pdf;
    public ImageAsset photo;
    public Date startDate;
    public Date endDate;
    public String rsvpLink;
    public String rsvpGuestListLink;
    public int albumId;
    public List<Integer> categoryIds;
    /**
     * When non-null, its dateInfo list holds the individual occurrences that the date queries
     * scan; when null, only startDate and endDate are consulted.
     */
    public RecurrenceInfo recurrenceInfo;
    public OrganizationLocation orgLocation;

    public Event()
    {
    }

    public Event(JsonObject json)
    {
        super();
        this.deserialize(json);
    }

    /**
     * Copies the NewsEvent's fields by assignment, so both objects share the same asset,
     * recurrence and location instances; categoryIds is not among the copied fields and stays null
     * here.
     */
    public Event(NewsEvent newsEvent)
    {
        this.id = newsEvent.id;
        this.isPublished = newsEvent.isPublished;
        this.postedDate = newsEvent.postedDate;
        this.title = newsEvent.title;
        this.description = newsEvent.description;
        this.longDescription = newsEvent.longDescription;
        this.pdf = newsEvent.pdf;
        this.photo = newsEvent.photo;
        this.startDate = newsEvent.startDate;
        this.endDate = newsEvent.endDate;
        this.rsvpLink = newsEvent.rsvpLink;
        this.rsvpGuestListLink = newsEvent.rsvpGuestListLink;
        this.albumId = newsEvent.albumId;
        this.recurrenceInfo = newsEvent.recurrenceInfo;
        this.orgLocation = newsEvent.orgLocation;
    }


    @Override
    public Event deserialize(JsonObject json)
    {
        if(json == null)
        {
            return this;
        }

        JsonParseHelper helper = new JsonParseHelper(json);

        this.id          = helper.getAsInt("Id");
        this.isPublished = helper.getAsBoolean("IsPublished");
        this.postedDate  = helper.getAsDateUtc("PostDateUTC");
        this.title = helper.getAsString("Title");
        this.description = helper.getAsString("ShortDescription");
        this.longDescription = helper.getAsString("LongDescription");
        this.pdf = PdfAsset.getPdfAsset(helper.getAsJsonObject("Pdf"));
        this.photo = ImageAsset.getImageAsset(helper.getAsJsonObject("Photo"));
        this.startDate = helper.getAsDateUtc("StartDateUTC");
        this.endDate   = helper.getAsDateUtc("EndDateUTC");
        this.rsvpLink = helper.getAsString("RSVPLink");
        this.rsvpGuestListLink = helper.getAsString("RSVPGuestListLink");
        this.albumId = helper.getAsInt("AlbumId");
        this.categoryIds = helper.getAsArrayOfIntegers("CategoryIds");

        // Recurrence is parsed after the start and end dates because its update receives the event
        // length in milliseconds. For example, 10:00 to 12:00 passes 7,200,000, and a missing
        // start or end passes 0.
        this.recurrenceInfo = RecurrenceInfo.getRecurrenceInfo(helper.getAsJsonObject("Recurrence"));
        if(this.recurrenceInfo != null)
        {
            this.recurrenceInfo.updateRecurrenceInfo((endDate == null || startDate == null ? 0 : endDate.getTime() - startDate.getTime()));
        }

        this.orgLocation = OrganizationLocation.getOrganizationLocation(helper.getAsJsonObject("Location"));

        return this;
    }

    @Override
    public List<Event> deserializeCollection(JsonArray jsonArray)
    {
        return JsonParseHelper.deserializeArray(jsonArray, Event.class);
    }

    /**
     * Answers whether the event occurs on the given day. With recurrence evaluated, the answer
     * comes only from the occurrence list; otherwise it comes from the base start date.
     */
    public boolean hasOccurrenceOnDate(final Date date, boolean shouldEvaluateRecurrence)
    {
        boolean ret = false;
        if(date == null || startDate == null)
        {
            return false;
        }

        // Without recurrence, or when the caller opts out, only the day of startDate counts; later
        // days of a multi-day event do not match here.
        if(recurrenceInfo == null || !shouldEvaluateRecurrence)
        {
            return ApiUtilities.datesHaveEqualDate(date, startDate);
        }

        if(recurrenceInfo.dateInfo == null)
        {
            return false;
        }

        // Matches when any occurrence's startDate shares a date with the given day, compared with
        // datesHaveEqualDate.
        if(recurrenceInfo != null)
        {
            ret = CollectionUtilities.any(recurrenceInfo.dateInfo, new CollectionUtilities.Predicate<RecurrenceDateInfo>()
            {
                @Override
                public boolean evaluate(RecurrenceDateInfo recurrenceDateInfo)
                {
                    return ApiUtilities.datesHaveEqualDate(recurrenceDateInfo.startDate, date);
                }
            });
        }

        return ret;
    }

    /**
     * Returns false when either bound is missing; otherwise true when start and end fall on
     * different dates according to datesHaveEqualDate.
     */
    public boolean isMultiDay()
    {
        if(startDate == null || endDate == null)
        {
            return false;
        }
        return (!datesHaveEqualDate(startDate, endDate));
    }

    /**
     * Checks the base startDate first, then each occurrence's startDate, stopping at the first
     * match.
     */
    public boolean isStartDay(Date date)
    {
        boolean ret = false;
        if(date == null ||this.startDate == null)
        {
            return false;
        }

        if(datesHaveEqualDate(this.startDate, date))
        {
            return true;
        }

        if(recurrenceInfo == null || recurrenceInfo.dateInfo == null)
        {
            return false;
        }
        for(RecurrenceDateInfo inf : recurrenceInfo.dateInfo)
        {
            if(datesHaveEqualDate(inf.startDate, date))
            {
                ret = true;
                break;
            }
        }

        return ret;
    }

    public boolean isEndDay(Date date)
    {
        boolean ret = false;
        // A missing endDate falls back to startDate, so an event without an end is treated as
        // ending on the day it starts.
        Date eDt = endDate != null ? endDate : startDate;
        if(date == null || startDate == null)
        {
            return false;
        }

        if(datesHaveEqualDate(eDt, date))
        {
            return true;
        }

        if(recurrenceInfo == null || recurrenceInfo.dateInfo == null)
        {
            return false;
        }

        // Only occurrence end dates are compared here, mirroring how isStartDay uses occurrence
        // start dates.
        for(RecurrenceDateInfo inf : recurrenceInfo.dateInfo)
        {
            if(datesHaveEqualDate(inf.endDate, date))
            {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns the RSVP link for one occurrence. It uses the first occurrence starting on the given
     * day that has a non-empty link of its own, and otherwise the event-wide rsvpLink.
     */
    public String rsvpLinkForDate(Date date)
    {
        if(date == null)
        {
            return rsvpLink;
        }

        if(recurrenceInfo == null || recurrenceInfo.dateInfo == null)
        {
            return rsvpLink;
        }

        for(RecurrenceDateInfo inf : recurrenceInfo.dateInfo)
        {
            if(datesHaveEqualDate(date, inf.startDate))
            {
                // A null or empty per-occurrence link does not win; the scan moves on and finally
                // falls back to rsvpLink.
                if(inf.rsvpLink != null && !inf.rsvpLink.isEmpty())
                {
                    return inf.rsvpLink;
                }
            }
        }

        return rsvpLink;
    }

    public String recurrenceText()
    {
        Event instance = this;
        if(instance.recurrenceInfo == null)
        {
            return "";
        }

        if(instance.recurrenceInfo.recurrenceType == RecurrenceInfo.RecurrenceType.Daily)
        {
            // An interval of 1 gives "Occurs daily"; an interval of 3 gives "Occurs every 3 days".
            return (instance.recurrenceInfo.interval == 1 ? "Occurs daily" : "Occurs every " + instance.recurrenceInfo.interval + " days");
        }
        else if(instance.recurrenceInfo.recurrenceType == RecurrenceInfo.RecurrenceType.Weekly)
        {
            String ret = (instance.recurrenceInfo.interval == 1 ? "Occurs weekly on " : "Occurs every " + instance.recurrenceInfo.interval + " weeks on ");

            if(instance.recurrenceInfo.daysOfWeekMask != 0)
            {
                // Bits 0 to 6 of daysOfWeekMask each map to DayOfWeek.fromInt(1 << i). For
                // example, a mask of 5 appends the names for fromInt(1) and fromInt(4), in that
                // order.
                for(int i = 0; i <= 6; ++i)
                {
                    int day = 1 << i;
                    if((instance.recurrenceInfo.daysOfWeekMask & day) != 0)
                    {
                        ret += RecurrenceInfo.DayOfWeek.fromInt(day).name() + ", ";
                    }
                }
            }

            // Cuts the two characters of the trailing ", " separator.
            return ret.substring(0, ret.length() - 2);
        }
        else if(instance.recurrenceInfo.recurrenceType == RecurrenceInfo.RecurrenceType.Monthly)
        {
            String ret = (instance.recurrenceInfo.interval == 1 ? "Occurs monthly" : "Occurs every " + instance.recurrenceInfo.interval + " months");
            ret += " on the ";
            if(instance.recurrenceInfo.daysOfMonthMask != 0)
            {
                // Bit i of daysOfMonthMask, for i from 0 to 30, selects DayOfMonthNames[i]. Listed
                // days take precedence over the week-number form below.
                for(int i = 0; i <= 30; ++i)
                {
                    int day = 1 << i;
                    if((day & instance.recurrenceInfo.daysOfMonthMask) != 0)
                    {
                        ret += RecurrenceInfo.DayOfMonthNames[i] + ", ";
                    }
                }
                return ret.substring(0, ret.length() - 2);
            }
            else if(instance.recurrenceInfo.weekNumber != 0 && instance.recurrenceInfo.daysOfWeekMask != 0)
            {
                // weekNumber is 1-based, so week 2 reads WeekNames[1]. Only the lowest set weekday
                // bit is used, because the loop breaks after the first name.
                ret += RecurrenceInfo.WeekNames[instance.recurrenceInfo.weekNumber - 1] + " ";
                for(int i = 0; i <= 6; ++i)
                {
                    int day = 1 << i;
                    if((instance.recurrenceInfo.daysOfWeekMask & day) != 0)
                    {
                        ret += RecurrenceInfo.DayOfWeek.fromInt(day).name();
                        break;
                    }
                }
                ret += " of the month";
            }
            return ret;
        }
        else
        {
            return "";
        }
    }

    /**
     * Equality depends on id alone, so two events with different titles or dates but the same id
     * are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean ret;
        if(o instanceof Event)
        {
            Event otherEvent = (Event)o;
            ret = this.id == otherEvent.id;
        }
        else
        {
            ret = false;
        }
        return ret;
    }

    @Override
    public int hashCode()
    {
        // Derived only from id (for example, id 5 gives 42), which keeps equal events hashing
        // alike as equals requires.
        int ret = 37;
        ret += this.id;
        return ret;
    }

    /**
     * Steps day by day from midnight of startDate while the end instant is still later. If the
     * given date is one of those days, it returns the base startDate. Example: Monday 10:00 to
     * Wednesday 12:00 checks Monday, Tuesday and Wednesday at midnight. A start at exactly
     * midnight with no end date runs the loop zero times.
     */
    public Date startDateForSpecificDate(Date date)
    {
        java.util.Calendar currentDate = java.util.Calendar.getInstance();
        currentDate.setTime(ApiUtilities.startOfDay(this.startDate));
        Date eDt = endDate != null ? endDate : startDate;

        while(eDt.after(currentDate.getTime()))
        {
            if (datesHaveEqualDate(currentDate.getTime(), date))
            {
               return this.startDate;
            }
            currentDate.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }

        // Dates outside the base span are resolved by the recurrence data, or give null when there
        // is none.
        if(this.recurrenceInfo == null)
        {
            return null;
        }

        return this.recurrenceInfo.startDateForSpecificDate(date);
    }

    /**
     * Uses the same day walk as startDateForSpecificDate, but returns the base end instant
     * (endDate, or startDate when endDate is missing) for any day inside the span.
     */
    public Date endDateForSpecificDate(Date date)
    {
        java.util.Calendar currentDate = java.util.Calendar.getInstance();
        currentDate.setTime(ApiUtilities.startOfDay(this.startDate));
        Date eDt = endDate != null ? endDate : startDate;

        while(eDt.after(currentDate.getTime()))
        {
            if (datesHaveEqualDate(currentDate.getTime(), date))
            {
                return eDt;
            }
            currentDate.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }

        if(this.recurrenceInfo == null)
        {
            return null;
        }

        return this.recurrenceInfo.endDateForSpecificDate(date);
    }
}
