/*
 * Shows one organisation location: its name, address, description, a tappable phone number, its
 * opening hours and a map pinned at the address. The creator sets the public location field before
 * the fragment is shown. onSaveInstanceState stores that field as JSON so that a system-recreated
 * instance can read it back in onCreateView. onCreateView fills the views and requests the
 * embedded map. When onMapReady delivers it, updateMapPosition geocodes the address through
 * MapService. On success it centres and marks the map and enables the directions button; otherwise
 * it shows the bad-location text.
 */
package com.veltedor.MyAppUI.Locations;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppAPI.Services.MapService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

public class LocationDetailsFragment extends Fragment implements OnMapReadyCallback
{
    /**
     * Assigned by the code that creates this fragment, before it is shown; it stays null only when
     * the system recreates the fragment.
     */
    public OrganizationLocation location;

    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private HoursView hoursLayout;
    private Button getDirectionsButton;
    private TextView badLocationTextView;
    private TextView nameTextView;
    private TextView addressTextView;
    private TextView descriptionTextView;
    private View phoneLayout;
    private TextView phoneIcon;
    private TextView phoneNumberTextView;
    /**
     * Camera zoom used when centring on the geocoded address.
     */
    private static float ZOOM_LEVEL = 13;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_location_details, container, false);

        if (location == null) // re-created by the system: the location comes back from the saved state
            location = new Gson().fromJson(savedInstanceState.getString("location"), OrganizationLocation.class);

        // The map lives in a child fragment declared in the layout, so it is found through the
        // child fragment manager. getMapAsync later calls onMapReady, and the geocoding starts
        // from there.
        mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        getDirectionsButton = (Button)view.findViewById(R.id.getDirectionsButton);
        badLocationTextView = (TextView)view.findViewById(R.id.badLocationTextView);
        nameTextView = (TextView)view.findViewById(R.id.nameTextView);
        addressTextView = (TextView)view.findViewById(R.id.addressTextView);
        descriptionTextView = (TextView)view.findViewById(R.id.descriptionTextView);
        phoneLayout = view.findViewById(R.id.phoneLayout);
        phoneIcon = (TextView)view.findViewById(R.id.phoneIcon);
        phoneNumberTextView = (TextView)view.findViewById(R.id.phoneNumberTextView);
        hoursLayout = (HoursView)view.findViewById(R.id.hoursLayout);

        // The icon font is applied to the inflated root through markAsIconContainer before any
        // texts or colours are set.
        Typeface iconTypeface = FontManager.getTypeface(AppContext.context, "fonts/fontello.ttf");

        FontManager.markAsIconContainer(view, iconTypeface);

        nameTextView.setText(location.name);
        addressTextView.setText(location.getFullAddressString(false));
        descriptionTextView.setText(location.locationText);

        // Without a phone number the whole phone row is hidden and no touch listener is installed.
        if (ApiUtilities.isStringNullOrEmpty(location.phoneNumber))
            phoneLayout.setVisibility(View.GONE);
        else {
            phoneNumberTextView.setText(location.phoneNumber);

            phoneLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_UP dials and returns true; every other action returns false, so
                    // a tap places one call, on release.
                    if (event.getAction() != MotionEvent.ACTION_UP)
                        return false;

                    LauncherUtilities.callNumber(getActivity(), location.phoneNumber);
                    return true;
                }
            });
        }

        // HoursView hides itself when the location has no hours.
        hoursLayout.setHours(location.hours);

        // Runs last because applyTheme writes to the text view fields found above.
        applyTheme();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Serialized with Gson under the key "location", the same key onCreateView reads when
        // restoring.
        outState.putString("location", new Gson().toJson(location));
    }

    private void applyTheme()
    {
        // Colours are read from the global ThemeManager.currentTheme. Name and address use the
        // dark text colour, the description the medium one, and the phone icon and number share
        // the icon colour.
        ApplicationTheme theme = ThemeManager.currentTheme;
        nameTextView.setTextColor(theme.darkTextColor);
        addressTextView.setTextColor(theme.darkTextColor);
        descriptionTextView.setTextColor(theme.mediumTextColor);
        phoneIcon.setTextColor(theme.iconColor);
        phoneNumberTextView.setTextColor(theme.iconColor);
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        // Stored in the field first because the geocoding callback in updateMapPosition draws on
        // this.map.
        this.map = map;
        updateMapPosition();
    }

    private void updateMapPosition()
    {
        // Built with the same argument as the text in addressTextView, so the pin, the shown
        // address and the directions query all come from one string.
        String address = location.getFullAddressString(false);

        MapService.getLocationFromAddress(address, new ApiServiceCallback<LatLng>() {
            @Override
            public void result(LatLng loc, ApiServiceErrorInfo error) {
                // Success needs both a position and no error; any other combination falls through
                // to the failure branch below.
                if (loc != null && error == null){
                    // The click listener is attached only after a successful geocode. It logs a
                    // directions statistic carrying the location id, then opens a maps search for
                    // the address, percent-encoded by Uri.encode.
                    getDirectionsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StatisticsManager.logEvent(
                                    StatisticsManager.ActionType.OrgInfoRequested,
                                    StatisticsManager.OrgInfoType.Directions.getValue(),
                                    "LocationId", String.valueOf(location.id));
                            LauncherUtilities.openUrl(getActivity(),
                                    "http://maps.google.co.in/maps?q=" + Uri.encode(location.getFullAddressString(false)));
                        }
                    });

                    // INVISIBLE hides the error text but, unlike GONE, keeps its space in the
                    // layout.
                    getDirectionsButton.setVisibility(View.VISIBLE);
                    badLocationTextView.setVisibility(View.INVISIBLE);
                    // The camera animates to the geocoded point at ZOOM_LEVEL, and a marker titled
                    // with the location name is placed there.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, ZOOM_LEVEL));
                    map.addMarker(new MarkerOptions().position(loc).title(location.name));

                    return;
                }

                // Failure path: the directions button is hidden and the bad-location text is shown
                // in its place.
                getDirectionsButton.setVisibility(View.INVISIBLE);
                badLocationTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Empty override: permission results delivered to this fragment are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }
}
