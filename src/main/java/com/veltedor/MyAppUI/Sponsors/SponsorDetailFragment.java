/*
 * Shows one sponsor's name, description, optional website button, offer image and logo. The caller
 * sets the sponsor field before the fragment is shown, and onCreateView binds it into the inflated
 * layout. When the system re-creates the fragment, that field is null, so onCreateView rebuilds
 * the sponsor from the JSON that onSaveInstanceState stored under "sponsor". The website button's
 * text colour comes from the current theme, which is applied after binding.
 */
package com.veltedor.MyAppUI.Sponsors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Sponsor;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

public class SponsorDetailFragment extends Fragment {

    /**
     * Set directly by the code that creates the fragment, before it is added. After the system
     * re-creates the fragment it is null until onCreateView restores it.
     */
    public Sponsor sponsor;
    private Button websiteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsor_detail, container, false);

        if (sponsor == null) // re-created by the system: the sponsor comes back from the saved state
            sponsor = new Gson().fromJson(savedInstanceState.getString("sponsor"), Sponsor.class);

        TextView nameTextView = view.findViewById(R.id.nameTextView);
        ImageAssetImageView offerImageView = view.findViewById(R.id.offerImageView);
        TextView descriptionTextView = view.findViewById(R.id.descriptionTextView);
        websiteButton = view.findViewById(R.id.websiteButton);
        ImageAssetImageView logoImageView = view.findViewById(R.id.logoImageView);

        nameTextView.setText(sponsor.name);
        descriptionTextView.setText(sponsor.description);

        // A null or empty URL hides the button with GONE, so it takes no layout space. Otherwise
        // the label shows the URL as changed by removeHttpFromUrl, while a click opens the full
        // stored URL.
        if (ApiUtilities.isStringNullOrEmpty(sponsor.websiteUrl)) {
            websiteButton.setVisibility(View.GONE);
        } else {
            websiteButton.setText(ApiUtilities.removeHttpFromUrl(sponsor.websiteUrl));
            websiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sponsor id is logged before the browser is launched, so the event is
                    // recorded even if leaving the app follows.
                    StatisticsManager.logEvent(StatisticsManager.ActionType.SponsorLinkViewed, sponsor.id);
                    LauncherUtilities.openUrl(getActivity(), sponsor.websiteUrl);
                }
            });
        }

        offerImageView.setAsset(sponsor.offerImage, View.GONE);
        logoImageView.setAsset(sponsor.logo, View.GONE);

        // This must come after websiteButton is assigned above, because applyTheme dereferences it
        // even when the button is hidden.
        applyTheme();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The sponsor is serialized with Gson under "sponsor", the same key that onCreateView
        // reads back when the fragment is re-created.
        outState.putString("sponsor", new Gson().toJson(sponsor));
    }

    private void applyTheme() {
        // The theme is read at call time, so the colour matches whatever theme is current when the
        // view is created.
        ApplicationTheme theme = ThemeManager.currentTheme;

        //noinspection ConstantConditions
        websiteButton.setTextColor(theme.accentColor);
    }
}
