/*
 * Shows a list of industries with checkboxes, loaded from the members service when the view is
 * created. The public callback is passed to the adapter and from there to every row. Rows use it
 * to ask whether an industry belongs to the member and to report each checkbox change. A failed
 * load shows an alert with the service's error message instead of the list.
 */
package com.veltedor.MyAppUI.Profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Services.MembersService;
import com.veltedor.MyAppUI.R;

import java.util.List;

public class EditIndustriesFragment extends Fragment {
    private ListView listView;
    private EditIndustriesArrayAdapter adapter;
    /**
     * Must be set before the first successful load, because the adapter captures it only once,
     * when it is constructed.
     */
    public EditIndustryItemView.IndustryChangedCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit_industries, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        loadIndustryList();
        return view;
    }

    private void loadIndustryList() {
        MembersService.getIndustries(new ApiServiceCollectionCallback<Industry>() {
            @Override
            public void result(List<Industry> objects, ApiServiceErrorInfo errorInfo) {
                if (getActivity() == null) {
                    // the screen was left before the industries came
                    return;
                }

                if (errorInfo != null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(errorInfo.errorMessage)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    // The adapter is built only on the first successful result, so any later load
                    // keeps the same adapter and callback and just swaps in the new data.
                    if (adapter == null) {
                        adapter = new EditIndustriesArrayAdapter(getContext(), 0, callback);
                    }
                    listView.setAdapter(adapter);
                    adapter.updateData(objects);
                }
            }
        });
    }
}
