/*
 * Fragment that shows a list of notifications through NotificationsFragmentAdapter; the caller
 * must set the public notifications field before the view is created.
 */
package com.veltedor.MyAppUI.News;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppUI.R;

import java.util.List;

// lists the recent notifications handed to it by the news screen
public class NotificationsFragment extends Fragment {
    public List<Notification> notifications;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        NotificationsFragmentAdapter adapter = new NotificationsFragmentAdapter(getContext(), 0);
        ((ListView) view.findViewById(R.id.listView)).setAdapter(adapter);
        // notifications is read here, each time the view is created, rather than when the fragment
        // is built.
        adapter.updateData(notifications);

        return view;
    }
}
