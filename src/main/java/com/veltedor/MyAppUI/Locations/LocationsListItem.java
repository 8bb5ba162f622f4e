/*
 * A list row that shows a location's name and, when tapped, opens a LocationDetailsFragment for
 * that location. onFinishInflate looks up the inner frame and text view once the layout's children
 * exist. configCell is called on every bind; it sets the text and replaces the click listener, so
 * a recycled row opens the location it was last bound to.
 */
package com.veltedor.MyAppUI.Locations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppUI.R;

public class LocationsListItem extends FrameLayout
{
    private FrameLayout frameLayout;
    private TextView textView;

    public LocationsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up here rather than in the constructor, because they have not been
        // inflated yet when the constructor runs.
        frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
        textView = (TextView)findViewById(R.id.textView);
    }

    public void configCell(final Fragment fragment, final OrganizationLocation location)
    {
        textView.setText(location.name);

        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen is added into the list fragment's own parent container, on top
                // of the list rather than replacing it. It also goes on the back stack, so Back
                // removes it again.
                LocationDetailsFragment lf = new LocationDetailsFragment();
                // The location is handed over by setting the public field directly; the detail
                // fragment saves it itself when it is recreated.
                lf.location = location;

                // Animations must be set before add() to apply to it
                fragment.getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_left)
                        .add(((ViewGroup)fragment.getView().getParent()).getId(), lf, lf.toString())
                        .addToBackStack(lf.toString())
                        .commit();
            }
        });
    }
}
