/*
 * Models how an event repeats. deserialize reads the pattern (type, interval, weekday and
 * month-day bitmasks, week number, overall start and end) along with the list of concrete
 * occurrences. updateRecurrenceInfo must then be called with the event duration to give each
 * occurrence an end, because startDateForSpecificDate and endDateForSpecificDate walk each
 * occurrence day by day up to that end. getRruleString turns the pattern fields into an iCalendar
 * RRULE string.
 */
package com.veltedor.MyAppAPI.Models;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recurrence info about repetitive events
 */
public class RecurrenceInfo implements JsonSerializableObject<RecurrenceInfo>, JsonSerializableCollection<RecurrenceInfo> {
    /**
     * recurrence type: Daily, Weekly, Monthly, Yearly
     */
    RecurrenceType recurrenceType = RecurrenceType.Daily;

    /**
     * Interval for repetition
     */
    public int interval = 1;

    /**
     * Days of week for weekly occurrences
     */
    public int daysOfWeekMask;

    /**
     * Days of month for monthly occurrences
     */
    public int daysOfMonthMask;

    /**
     * Week number for monthly or yearly occurrence
     */
    public int weekNumber;

    /**
     * Date of event start
     */
    public Date startDate;

    /**
     * Date of event end
     */
    public Date endDate;

    /**
     * Dates of the event occurrence
     */
    public List<RecurrenceDateInfo> dateInfo;

    /**
     * ShortWeekDays array
     */
    private static String[] ShortWeekDays = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    /**
     * WeekNames
     */
    static String[] WeekNames = {"first", "second", "third", "fourth", "fifth"};

    /**
     * DayOfMonthNames
     */
    static String[] DayOfMonthNames = {"1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th", "9th", "10th",
            "11th", "12th", "13th", "14th", "15th", "16th", "17th", "18th", "19th", "20th", "21st",
            "22nd", "23rd", "24th", "25th", "26th", "27th", "28th", "29th", "30th", "31st"};


    public RecurrenceInfo() {
    }

    private RecurrenceInfo(JsonObject jsonObject) {
        deserialize(jsonObject);
    }

    public static RecurrenceInfo getRecurrenceInfo(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        return new RecurrenceInfo(jsonObject);
    }

    @Override
    public RecurrenceInfo deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        JsonParseHelper helper = new JsonParseHelper(jsonObject);

        // Unknown codes fall back to Daily inside fromInt, so recurrenceType is never null after
        // this line.
        this.recurrenceType = RecurrenceType.fromInt(helper.getAsInt("RecurrenceType"));
        // Overwrites the field's default of 1 with whatever the helper reads for "Interval".
        this.interval = helper.getAsInt("Interval");
        this.daysOfWeekMask = helper.getAsInt("DaysOfWeekMask");
        this.daysOfMonthMask = helper.getAsInt("DaysOfMonthMask");
        this.weekNumber = helper.getAsInt("WeekNumber");
        this.startDate = helper.getAsDateUtc("StartDateUTC");
        this.endDate = helper.getAsDateUtc("EndDateUTC");
        // Occurrences come from the "RecurrenceDateInfo" array, and their end dates are still
        // unset at this point.
        this.dateInfo = new RecurrenceDateInfo().deserializeCollection(helper.getAsArray("RecurrenceDateInfo"));
        return this;
    }

    @Override
    public List<RecurrenceInfo> deserializeCollection(JsonArray jsonArray) {
        return JsonParseHelper.deserializeArray(jsonArray, RecurrenceInfo.class);
    }

    /**
     * Each weekday is a single bit, in the same order as ShortWeekDays: Sunday is bit 0 (value 1)
     * and Saturday is bit 6 (value 64). fromInt matches only a single-bit value, so a combined
     * mask such as 3 (Sunday plus Monday), or any unknown value, maps to Sunday.
     */
    enum DayOfWeek {
        Sunday(1),
        Monday(2),
        Tuesday(4),
        Wednesday(8),
        Thursday(16),
        Friday(32),
        Saturday(64);

        private int value;
        private DayOfWeek(int value) {
            this.value = value;
        }

        /**
         * An Android SparseArray keyed by bit value, filled once when the enum class loads.
         */
        private static SparseArray<DayOfWeek> map = new SparseArray<>();
        static {
            for (DayOfWeek dayOfWeek : DayOfWeek.values()) {
                map.put(dayOfWeek.value, dayOfWeek);
            }
        }

        public static DayOfWeek fromInt(int dayOfWeek) {
            DayOfWeek result = map.get(dayOfWeek);
            if (result == null) {
                result = DayOfWeek.Sunday;
            }
            return result;
        }
    }

    /**
     * Helper method to set each occurrence's end date to its start date plus the given milliseconds
     */
    public void updateRecurrenceInfo(long durationInMs) {
        // Must run before the two ForSpecificDate methods, which read each occurrence's endDate.
        // For example, a duration of 5400000 ms puts each end 90 minutes after its start.
        if (dateInfo == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        for (RecurrenceDateInfo recurrenceDate : dateInfo) {
            calendar.setTime(recurrenceDate.startDate);
            calendar.setTimeInMillis(calendar.getTimeInMillis() + durationInMs);
            recurrenceDate.endDate = calendar.getTime();
        }
    }

    /**
     * Helper method to search for the start date of a specific date (if exists).
     */
    public Date startDateForSpecificDate(Date date) {
        if (this.dateInfo == null) {
            return null;
        }
        Date startDate;
        Date endDate;
        // check if specific date exist
        Calendar currentDay = Calendar.getInstance();
        // Walks each occurrence one day at a time, starting at midnight of its start day, for as
        // long as the step is strictly before the occurrence's end. It returns the start of the
        // first occurrence that covers the given calendar day. For example, an occurrence from
        // 22:00 to 02:00 the next day covers both days, while one ending exactly at midnight does
        // not cover the day it ends on.
        for (RecurrenceDateInfo i : this.dateInfo) {
            startDate = ApiUtilities.startOfDay(i.startDate);
            endDate = i.endDate;
            currentDay.setTime(startDate);
            while (endDate.after(currentDay.getTime())) {
                if (ApiUtilities.datesHaveEqualDate(currentDay.getTime(), date)) {
                    // match found
                    return i.startDate;
                }
                // increase current day by 1
                currentDay.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // Reached when no occurrence covers the date, including when dateInfo is empty.
        return null;
    }

    /**
     * Helper method to search for the end date of a specific date (if exists).
     */
    public Date endDateForSpecificDate(Date date) {
        if (this.dateInfo == null) {
            return null;
        }
        Date startDate;
        Date endDate;
        // check if specific date exist
        Calendar currentDay = Calendar.getInstance();
        // Same day-by-day walk as startDateForSpecificDate, but it returns the matching
        // occurrence's end, so the two methods pick the same occurrence.
        for (RecurrenceDateInfo i : this.dateInfo) {
            startDate = ApiUtilities.startOfDay(i.startDate);
            endDate = i.endDate;
            currentDay.setTime(startDate);
            while (endDate.after(currentDay.getTime())) {
                if (ApiUtilities.datesHaveEqualDate(currentDay.getTime(), date)) {
                    // match found
                    return i.endDate;
                }
                // increase current day by 1
                currentDay.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return null;
    }

    /**
     *  Helper method to convert repetition to rrule string.
     */
    public String getRruleString() {
        // Every part appended ends in a semicolon, so the result does too. The switch needs no
        // default because every RecurrenceType constant is handled.
        String rrule = "";
        switch (this.recurrenceType) {
            case Daily:
                rrule = "FREQ=DAILY;";
                break;
            case Weekly:
                rrule = "FREQ=WEEKLY;";
                break;
            case Monthly:
                rrule = "FREQ=MONTHLY;";
                break;
            case Yearly:
                rrule = "FREQ=YEARLY;";
                break;
        }
        rrule = rrule + "INTERVAL=" + this.interval + ";";

        // daysOfWeekMask handling
        if (this.daysOfWeekMask != 0) {
            boolean isFirst = true;
            for (int i = 0; i <= 6; i++) {
                if ((1 << i & this.daysOfWeekMask) != 0) {
                    if (isFirst) {
                        // Bit i of the mask selects ShortWeekDays[i], and a nonzero weekNumber
                        // prefixes each day. For example, mask 34 (Monday 2 plus Friday 32) with
                        // weekNumber 2 gives "WKST=SU;BYDAY=2MO,2FR;".
                        rrule = rrule + "WKST=SU;BYDAY=" + (this.weekNumber != 0 ? this.weekNumber : "") + RecurrenceInfo.ShortWeekDays[i];
                        isFirst = false;
                    } else {
                        rrule = rrule + "," + (this.weekNumber != 0 ? this.weekNumber : "") + RecurrenceInfo.ShortWeekDays[i];
                    }
                }
            }
            // A mask with only bits above 6 set adds nothing, so no stray semicolon is written.
            if (!isFirst) {
                rrule = rrule + ";";
            }
        }
        // daysOfMonthMask handling
        if (this.daysOfMonthMask != 0) {
            boolean isFirst = true;
            for (int i = 0; i <= 31; i++) {
                if ((1 << i & this.daysOfMonthMask) != 0) {
                    if (isFirst) {
                        // Bit i stands for day i + 1, except bit 30, which is written as -1, the
                        // last day of the month in RRULE terms. For example, a mask of 1 + 4 +
                        // 2^30 gives "BYMONTHDAY=1,3,-1;".
                        rrule = rrule + "BYMONTHDAY=" + ((i != 30) ? i + 1 : "-1");
                        isFirst = false;
                    } else {
                        rrule = rrule + "," + ((i != 30) ? i + 1 : "-1");
                    }
                }
            }
            if (!isFirst) {
                rrule = rrule + ";";
            }
        }
        // handle UNTIL
        if (this.endDate != null) {
            // UNTIL names the day after endDate, formatted as yyyyMMdd in the default time zone,
            // so the end day itself falls inside the rule. Calendar.add carries over month and
            // year boundaries.
            Calendar until = Calendar.getInstance();  // add 1 day
            until.setTime(this.endDate);
            until.add(Calendar.DATE, 1);
            Date nextDay = new Date(until.getTimeInMillis());

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String dateFormatted = format.format(nextDay);
            rrule = rrule + "UNTIL=" + dateFormatted + ";";
        }
        // return rule.
        return rrule;
    }

    /**
     * Maps the integer codes 0 to 3 read from JSON; fromInt returns Daily for any other code.
     */
    public enum RecurrenceType {
        Daily(0),
        Weekly(1),
        Monthly(2),
        Yearly(3);

        private int value;
        private RecurrenceType(int value) {
            this.value = value;
        }

        private static Map<Integer, RecurrenceType> map = new HashMap<>();
        static {
            for (RecurrenceType recurrenceType : RecurrenceType.values()) {
                map.put(recurrenceType.value, recurrenceType);
            }
        }

        public static RecurrenceType fromInt(int recurrenceType) {
            RecurrenceType result = map.get(recurrenceType);
            if (result == null) {
                result = RecurrenceType.Daily;
            }
            return result;
        }
    }
}
