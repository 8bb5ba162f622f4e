/*
 * Lists the organisation's locations, sorted by name. onCreateView inflates the list and starts
 * loadLocations, which asks OrganizationManager for the organisation. In the callback it either
 * shows an alert with the error or passes the sorted locations to a LocationsAdapter. The adapter
 * is created once per fragment instance and reused when the view is rebuilt.
 */
package com.veltedor.MyAppUI.Locations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppUI.R;

import java.util.Collections;
import java.util.Comparator;

public class LocationsFragment extends Fragment
{
    private ListView listView;
    private LocationsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_locations, container, false);

        listView = (ListView) view.findViewById(R.id.listView);

        loadLocations();

        return view;
    }

    void loadLocations()
    {
        OrganizationManager.getOrganization(true, null, new ApiServiceCallback<Organization>(){

            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                if (!isAdded()) return; // the user left the screen before the organisation came

                // A missing organisation that comes without an error still shows the generic
                // update_error string. The dialog's only button is OK, which just dismisses it.
                if (error != null || organization == null)
                    new AlertDialog.Builder(getActivity())
                            .setMessage(
                                    error != null ? error.errorMessage : getString(R.string.update_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                else {
                    if (adapter == null)
                    {
                        adapter = new LocationsAdapter(getContext(), 0, LocationsFragment.this);
                    }
                    listView.setAdapter(adapter); // a new view's list needs it too

                    // Sorts organization.locations in place, so the list held by the returned
                    // organisation is reordered as well. Names are compared with String.compareTo,
                    // which is case-sensitive, so "Zeta" sorts before "alpha".
                    Collections.sort(organization.locations, new Comparator<OrganizationLocation>() {
                        public int compare(OrganizationLocation loc1, OrganizationLocation loc2) {
                            return loc1.name.compareTo(loc2.name);
                        }
                    });

                    // updateData clears and refills the adapter, so a repeated load replaces the
                    // rows instead of appending to them.
                    adapter.updateData(organization.locations);
                }
            }
        });
    }
}
