/*
 * Shows the organization's profile screen: logo, name, description, photo, main-location address,
 * phone, hours, website and directions buttons, plus a map pinned at the geocoded address.
 * onCreateView binds the views, starts the asynchronous map load, applies theme colors and starts
 * loading. The organization is fetched first, then its images, and only after that are the views
 * filled and the location section set up. Two asynchronous paths meet in the shared fields map and
 * mainLocation. updateMapPosition is called both when the map becomes ready and after the location
 * is known, and it does nothing until both are set.
 */
package com.veltedor.MyAppUI.More;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppAPI.Services.MapService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Locations.HoursView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;
import com.veltedor.MyAppUI.Welcome.WelcomeOrganizationActivity;

public class OrgInfoFragment extends Fragment implements OnMapReadyCallback {
    private Button orgWebsiteButton;
    private Button getDirectionsButton;
    private ImageAssetImageView orgLogoImageView;
    private ImageAssetImageView orgImageView;
    private TextView nameTextView;
    private TextView phoneNumberTextView;
    private TextView descriptionTextView;
    private TextView addressTextView;
    private View phoneLayout;
    private View welcomeLayout;
    private View mapConstraintLayout;
    private View separator;
    private TextView phoneIcon;
    private TextView welcomeIcon;
    private TextView welcomeTextView;
    private HoursView hoursLayout;
    /**
     * Null until onMapReady runs; updateMapPosition checks it, so geocoding waits for the map.
     */
    private GoogleMap map;
    private SupportMapFragment mapFragment;
    /**
     * Zoom used when the camera moves to the geocoded address; larger values zoom in further.
     */
    private static float ZOOM_LEVEL = 13;
    /**
     * Set by updateLocationInfo from the fetched organization. It stays null if the organization
     * has no main location, which hides the location section and keeps the map from being
     * positioned.
     */
    private OrganizationLocation mainLocation = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_organization_info, container, false);

        // load map starting location
        mapConstraintLayout = view.findViewById(R.id.mapConstraintLayout);
        // The map is a child fragment declared in the layout, so it is looked up through the child
        // fragment manager after inflation; getMapAsync later calls onMapReady on this fragment.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        getDirectionsButton = view.findViewById(R.id.getDirectionsButton);
        orgLogoImageView = view.findViewById(R.id.orgLogoImageView);
        nameTextView = view.findViewById(R.id.nameTextView);
        addressTextView = view.findViewById(R.id.addressTextView);
        orgWebsiteButton = view.findViewById(R.id.orgWebsiteButton);

        phoneLayout = view.findViewById(R.id.phoneLayout);
        phoneIcon = view.findViewById(R.id.phoneIcon);
        phoneNumberTextView = view.findViewById(R.id.phoneNumberTextView);

        welcomeLayout = view.findViewById(R.id.welcomeLayout);
        welcomeIcon = view.findViewById(R.id.welcomeIcon);
        welcomeTextView = view.findViewById(R.id.welcomeTextView);

        descriptionTextView = view.findViewById(R.id.descriptionTextView);

        separator = view.findViewById(R.id.separator);
        hoursLayout = view.findViewById(R.id.hoursLayout);

        orgImageView = view.findViewById(R.id.orgImageView);

        Typeface fontelloFont = FontManager.getTypeface(getContext(), "fonts/fontello.ttf");
        FontManager.markAsIconContainer(view, fontelloFont);

        // applyTheme must run after every findViewById above, since it dereferences the bound
        // buttons and text views; loadOrgInfo fills them only later, from callbacks.
        applyTheme();
        loadOrgInfo();
        return  view;
    }

    /**
     * Gives every tappable element (the directions and website buttons, and the phone and welcome
     * rows) the current theme's accent color; other text keeps its layout colors.
     */
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        getDirectionsButton.setTextColor(theme.accentColor);
        orgWebsiteButton.setTextColor(theme.accentColor);
        phoneIcon.setTextColor(theme.accentColor);
        phoneNumberTextView.setTextColor(theme.accentColor);
        welcomeIcon.setTextColor(theme.accentColor);
        welcomeTextView.setTextColor(theme.accentColor);
    }

    private void loadOrgInfo()
    {
        OrganizationManager.getOrganization(true, new ApiServiceCallback<Organization>() {
            @Override
            public void result(final Organization organization, ApiServiceErrorInfo errorInfo) {
                // On an error or a null organization, a dialog shows the error message, falling
                // back to the generic update_error string when there is no errorInfo, and nothing
                // else on the screen is filled.
                if (errorInfo != null || organization == null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(errorInfo != null ? errorInfo.errorMessage : getString(R.string.update_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return;
                }

                // The views are filled from the organization of the outer callback. This
                // callback's own result and error are not read, so the screen is filled whenever
                // this callback runs.
                OrganizationManager.getOrganizationImages(new ApiServiceCallback<Organization>() {
                    @Override
                    public void result(Organization object, ApiServiceErrorInfo errorInfo) {

                        orgLogoImageView.setAsset(organization.logo, View.INVISIBLE);
                        nameTextView.setText(organization.name);
                        descriptionTextView.setText(organization.longDescription);
                        orgImageView.setAsset(organization.photo, View.GONE);

                        welcomeLayout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent e) {

                                // ignore all touches except for the ACTION_UP event
                                if (e.getAction() != MotionEvent.ACTION_UP) {
                                    return false;
                                }
                                // A completed tap logs the welcome-screen request and opens
                                // WelcomeOrganizationActivity. The whole organization is
                                // serialized to JSON by Gson and stored under the
                                // intent_welcome_organization key, so the receiving activity must
                                // read it back from that string extra.
                                StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested, StatisticsManager.OrgInfoType.WelcomeScreen.getValue());
                                Intent myIntent = new Intent(getActivity(), WelcomeOrganizationActivity.class);
                                Gson gson = new Gson();

                                myIntent.putExtra(getString(R.string.intent_welcome_organization), gson.toJson(organization));
                                startActivity(myIntent);
                                // Returning true consumes the ACTION_UP so it is not handled
                                // further.
                                return true;
                            }

                        });

                        // Location setup runs last, after the organization's images have been
                        // requested.
                        updateLocationInfo(organization);
                    }
                });
            }
        }, null);
    }

    private void updateLocationInfo(final Organization organization){
        // getMainLocation may return null. The shared field is set before updateMapPosition so
        // that geocoding starts now if the map is already ready, and otherwise onMapReady starts
        // it.
        mainLocation = organization.getMainLocation();
        updateMapPosition();

        // below will be no location available if there is no mainLocation
        if (mainLocation == null) {
            // GONE removes the map from the layout, while INVISIBLE keeps the other rows' space so
            // the layout does not shift.
            mapConstraintLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.INVISIBLE);
            hoursLayout.setVisibility(View.INVISIBLE);
            separator.setVisibility(View.INVISIBLE);
            getDirectionsButton.setVisibility(View.INVISIBLE);
            orgWebsiteButton.setVisibility(View.INVISIBLE);
            addressTextView.setText(R.string.location_not_available);
            return;
        }

        // The display address is built with getFullAddressString(true), while updateMapPosition
        // geocodes getFullAddressString(false). fullAddress is final so the directions listener
        // can capture it.
        final String fullAddress = mainLocation.getFullAddressString(true);
        addressTextView.setText(fullAddress);

        // A null or empty webSiteUrl hides the website button; otherwise the button shows the URL
        // itself as its text and routes taps through openUrl.
        if (!ApiUtilities.isStringNullOrEmpty(organization.webSiteUrl))
        {
            orgWebsiteButton.setText(organization.webSiteUrl);
            orgWebsiteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested, StatisticsManager.OrgInfoType.Website.getValue());
                    openUrl(organization.webSiteUrl);
                }
            });
        }
        else
        {
            orgWebsiteButton.setVisibility(View.INVISIBLE);
        }

        // Directions open a Google Maps search for the display address, encoded so that a space in
        // it becomes %20 in the q parameter. The log entry carries the location id as a string.
        // The button may still be hidden later by updateMapPosition if geocoding fails.
        getDirectionsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested, StatisticsManager.OrgInfoType.Directions.getValue(),
                        "LocationId", String.valueOf(mainLocation.id));
                LauncherUtilities.openUrl(getActivity(), "http://maps.google.co.in/maps?q=" + Uri.encode(fullAddress));
            }
        });

        // A null or empty phone number hides the phone row. Otherwise a completed tap on the row
        // logs the request and dials mainLocation.phoneNumber, which is read from the field at tap
        // time.
        if (ApiUtilities.isStringNullOrEmpty(mainLocation.phoneNumber)) {
            phoneLayout.setVisibility(View.INVISIBLE);
        } else {
            phoneNumberTextView.setText(mainLocation.phoneNumber);
            phoneLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {

                    // ignore all touches except for the ACTION_UP event
                    if (e.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested, StatisticsManager.OrgInfoType.Phone.getValue());
                    LauncherUtilities.callNumber(getActivity(), mainLocation.phoneNumber);
                    return true;
                }
            });
        }

        // hoursLayout receives the main location's hours as they are; how they are laid out is up
        // to HoursView.
        hoursLayout.setHours(mainLocation.hours);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        updateMapPosition();
    }

    private void updateMapPosition() {
        // Both inputs arrive asynchronously, so in the usual order of events only the later of the
        // two calls passes this guard and geocodes the address.
        if (mainLocation == null || map == null) {
            return;
        }

        String address = mainLocation.getFullAddressString(false);
        // MapService turns the address string into coordinates. On a null coordinate or any error
        // the map area is removed and the directions button hidden, even though updateLocationInfo
        // had already set up its listener.
        MapService.getLocationFromAddress(address, new ApiServiceCallback<LatLng>() {
            @Override
            public void result(LatLng coordinate, ApiServiceErrorInfo errorInfo) {
                if (coordinate == null || errorInfo != null) {
                    getDirectionsButton.setVisibility(View.INVISIBLE);
                    mapConstraintLayout.setVisibility(View.GONE);
                    return;
                }

                // Success re-shows both views, then animates the camera to the coordinate at
                // ZOOM_LEVEL 13 and drops a marker titled with the location name.
                getDirectionsButton.setVisibility(View.VISIBLE);
                mapConstraintLayout.setVisibility(View.VISIBLE);
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, ZOOM_LEVEL));
                map.addMarker(new MarkerOptions().position(coordinate).title(mainLocation.name));
            }
        });
    }

    /**
     * URLs that OrganizationManager.isUrlOutOfApp accepts are handed to the system through
     * LauncherUtilities; any other URL is shown in a WebFragment added over orgInfoFrame.
     */
    private void openUrl(String urlString)
    {
        if (OrganizationManager.isUrlOutOfApp(urlString)) {
            LauncherUtilities.openUrl(getActivity(), urlString);
            return;
        }
        WebFragment webFragment = new WebFragment();
        webFragment.urlString = urlString;
        // setCustomAnimations takes enter, exit, pop-enter and pop-exit animations in that order.
        // Adding to the back stack under the fragment's toString tag lets Back remove the web page
        // and return to this screen.
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.orgInfoFrame, webFragment, webFragment.toString())
                .addToBackStack(webFragment.toString())
                .commit();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    }
}
