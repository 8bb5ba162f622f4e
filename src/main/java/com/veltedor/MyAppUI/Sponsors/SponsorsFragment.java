/*
 * Shows the sponsor list. Each time the view is created, the fragment requests the organization
 * from OrganizationManager, and the callback feeds its sponsorCategories into a
 * SponsorsArrayAdapter attached to the ListView. A failure shows an alert with the error's message
 * or a generic string. Tapping a detail row pushes a SponsorDetailFragment onto the back stack
 * with slide animations and passes it the sponsor through a field; taps on other rows do nothing.
 * The adapter is kept when the view is re-created and is attached to each new ListView.
 */
package com.veltedor.MyAppUI.Sponsors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.R;

public class SponsorsFragment extends Fragment {

    //region Private Properties

    private ListView listView;

    /**
     * Created on the first successful load and kept as long as this fragment instance lives, so
     * later loads refill the same adapter.
     */
    private SponsorsArrayAdapter adapter;

    //endregion

    //region Lifecycle Management

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsors, container, false);

        listView = view.findViewById(R.id.listView);
        // The listener is set before the load starts, so rows respond to taps as soon as they
        // arrive.
        listView.setOnItemClickListener(itemClickListener);

        // This runs on every view creation, so the list is requested again each time the view is
        // built.
        loadOrganization();

        return view;
    }

    //endregion

    //region Data Management

    private void loadOrganization() {
        OrganizationManager.getOrganization(true, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization value, ApiServiceErrorInfo errorInfo) {
                if (!isAdded()) return; // the user left the screen before the organisation came

                // A null value with no error also counts as a failure; in that case the message
                // falls back to R.string.update_error.
                if (errorInfo != null || value == null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(errorInfo != null ? errorInfo.errorMessage : getString(R.string.update_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();

                    return;
                }

                if (adapter == null) {
                    // The resource id 0 is never used, because the adapter's getView inflates its
                    // own layouts.
                    adapter = new SponsorsArrayAdapter(getContext(), 0);
                }
                listView.setAdapter(adapter); // a new view's list needs it too

                // updateData clears the adapter before refilling it, so a reload replaces the rows
                // rather than duplicating them.
                adapter.updateData(value.sponsorCategories);
            }
        }, null);
    }

    //endregion

    //region Listeners

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only detail rows open a detail screen. Headers and non-detail rows use other view
            // classes and return here.
            if (!(view instanceof SponsorsDetailListItem)) {
                return;
            }

            SponsorsDetailListItem detailListItem = (SponsorsDetailListItem) view;
            SponsorDetailFragment detailFragment = new SponsorDetailFragment();
            // The sponsor is handed over through the public field rather than fragment arguments.
            // SponsorDetailFragment then saves it in its own state so it survives re-creation.
            detailFragment.sponsor = detailListItem.getSponsor();
            // The view is logged with the sponsor id before the transaction is committed.
            StatisticsManager.logEvent(StatisticsManager.ActionType.SponsorViewed, detailFragment.sponsor.id);

            // Animations must be set before add() to apply to it
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.more_frame_placeholder, detailFragment, detailFragment.toString())
                    .addToBackStack(detailFragment.toString())
                    .commit();
        }
    };

    //endregion
}
