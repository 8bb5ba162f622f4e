/*
 * Shows one news event in full: title, photo, relative post time, description with tappable links,
 * and optional album, PDF, share and call-to-action buttons. The caller must set the public
 * newsEvent field before the view is created, since onCreateView reads it directly. Links from the
 * description, the PDF button and the call-to-action all go through navigateToLink. That method
 * either hands the URL to the system or stacks a WebFragment inside newsFrame.
 */
package com.veltedor.MyAppUI.News;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ShareManager.ShareManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.DateAgo;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

public class NewsDetailFragment extends Fragment implements IClickableLinkHandler {
    public NewsEvent newsEvent;
    private TextView titleTextView;
    TextView timePostedTextView;
    private Button albumButton;
    private Button shareButton;
    private ImageButton pdfButton;
    private TextView descriptionTextView;
    private Button callToActionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_news_detail, container, false);

        titleTextView = view.findViewById(R.id.titleTextView);
        ImageAssetImageView imageView = view.findViewById(R.id.imageView);
        timePostedTextView = view.findViewById(R.id.timePostedTextView);
        albumButton = view.findViewById(R.id.albumButton);
        pdfButton = view.findViewById(R.id.pdfButton);
        shareButton = view.findViewById(R.id.newsShareButton);
        descriptionTextView = view.findViewById(R.id.descriptionTextView);

        titleTextView.setText(newsEvent.title);
        descriptionTextView.setText(newsEvent.longDescription);

        // Runs after setText because it converts whatever URL spans the TextView now holds; taps
        // on them then arrive at onLinkClicked.
        ClickableSpan.convertTextViewText(descriptionTextView, this);
        timePostedTextView.setText(DateAgo.timeAgoSimple(newsEvent.postedDate));

        albumButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openAlbumGallery(NewsDetailFragment.this, newsEvent.albumId);
            }
        });

        // The album button starts hidden and is revealed asynchronously, so the listener above is
        // set even when the button never shows.
        checkAlbumCategories();

        // if no pdf, hide it
        pdfButton.setVisibility(newsEvent.pdf == null ? View.GONE : View.VISIBLE);
        pdfButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The PDF is opened through a Google Docs viewer URL with the file's URL encoded
                // as its url parameter, so characters such as & or ? in it do not split the query.
                String pdfUrl = "https://docs.google.com/gview?url=" + Uri.encode(newsEvent.pdf.url);
                navigateToLink(pdfUrl);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareManager.shareNewsEvent(getContext(), newsEvent);
            }
        });

        callToActionButton = view.findViewById(R.id.callToActionButton);
        imageView.setAsset(newsEvent.photo, View.GONE);

        Typeface fontelloFont = FontManager.getTypeface(getContext(), "fonts/fontello.ttf");
        FontManager.markAsIconContainer(view, fontelloFont);

        // Both calls below use callToActionButton, so they must follow its lookup; applyTheme
        // comes last because it needs every view bound.
        setupCallToActionButton();

        applyTheme();
        return  view;
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        titleTextView.setTextColor(theme.darkTextColor);
        albumButton.setTextColor(theme.iconColor);
        pdfButton.setColorFilter(theme.iconColor);
        shareButton.setTextColor(theme.iconColor);
        descriptionTextView.setTextColor(theme.darkTextColor);
        callToActionButton.setTextColor(theme.lightTextColor);
        ResourceHelper.setBackgroundColorForDrawable(callToActionButton, theme.mutedButtonColor);
    }


    /**
     * Takes any fragment whose hosting activity is a MainTabBarActivity; for any other host the
     * cast throws ClassCastException. The album id is passed on to switchToPhotos.
     */
    public static void openAlbumGallery(Fragment invokingFragment, final int albumId) {
        ((MainTabBarActivity) invokingFragment.getActivity()).switchToPhotos(albumId);
    }

    private void checkAlbumCategories() {
        albumButton.setVisibility(View.GONE);

        // An albumId of 0 means the event has no album, so the button stays hidden and no
        // membership check is made.
        if (newsEvent.albumId == 0) {
            return;
        }

        // make album button appear if they are allowed to view the album
        MembersManager.getCurrentMember().shouldViewAlbum(newsEvent.albumId, new ApiServiceCallback<Boolean>() {
            @Override
            public void result(Boolean canViewAlbum, ApiServiceErrorInfo errorInfo) {
                if (!canViewAlbum) {
                    return;
                }

                albumButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupCallToActionButton(){

        // Without call-to-action text the button is removed from the layout. The link itself is
        // checked only when the button is tapped, and a missing link hides the button at that
        // point.
        if (ApiUtilities.isStringNullOrEmpty(newsEvent.callToActionText)) {
            callToActionButton.setVisibility(View.GONE);
            return;
        }

        callToActionButton.setText(newsEvent.callToActionText);
        callToActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ApiUtilities.isStringNullOrEmpty(newsEvent.callToActionLink)) {
                    callToActionButton.setVisibility(View.GONE);
                    return;
                }

                //special case code to launch email.
                String emailPrefix = "mailto:";
                if (!newsEvent.callToActionLink.startsWith(emailPrefix)) {
                    navigateToLink(newsEvent.callToActionLink);
                } else {
                    //launch email with prefilled subject line
                    String mailto = newsEvent.callToActionLink + "?subject=" + Uri.encode(newsEvent.callToActionText);
                    LauncherUtilities.openUrl(getActivity(), mailto);

                }
            }
        });
    }

    @Override
    public void onLinkClicked(String url) {
        navigateToLink(url);
    }

    private void navigateToLink(String urlString)
    {
        // Same rule as the organization screen: external URLs go to the system, and all others
        // open in a WebFragment added over newsFrame, with slide animations and a back-stack entry
        // so Back returns here.
        if (OrganizationManager.isUrlOutOfApp(urlString)) {
            LauncherUtilities.openUrl(getActivity(), urlString);
            return;
        }
        WebFragment webFragment = new WebFragment();
        webFragment.urlString = urlString;

        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.newsFrame, webFragment, webFragment.toString())
                .addToBackStack(webFragment.toString())
                .commit();
    }
}
