/*
 * Displays opening hours as two parallel text columns, day labels in one and times in the other,
 * inside this LinearLayout. The constructor inflates the layout into this view and keeps both text
 * views. setHours then fills them so that entry i appears on line i of each column, which keeps
 * the rows aligned.
 */
package com.veltedor.MyAppUI.Locations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Models.OrganizationLocationHours;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.R;

import java.util.List;

public class HoursView extends LinearLayout
{
    private TextView daysTextView;
    private TextView timesTextView;

    public HoursView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.fragment_location_hours, this, true);
        daysTextView = (TextView)mainView.findViewById(R.id.daysTextView);
        timesTextView = (TextView)mainView.findViewById(R.id.timesTextView);
    }

    public void setHours(List<OrganizationLocationHours> hours)
    {
        // A null or empty list hides the whole view with GONE and leaves both text columns
        // untouched.
        if (ApiUtilities.isCollectionNullOrEmpty(hours))
            setVisibility(GONE);
        else {
            String dayText = "";
            String timeText = "";

            // Each entry adds one newline-terminated line to both columns, so two entries give
            // "Mon\nTue\n" beside "9-5\n9-5\n", with a trailing newline after the last row.
            for (OrganizationLocationHours dayHours : hours) {
                timeText += dayHours.timeText + "\n";
                dayText += dayHours.dayText + "\n";
            }

            daysTextView.setText(dayText);
            timesTextView.setText(timeText);
        }
    }
}
