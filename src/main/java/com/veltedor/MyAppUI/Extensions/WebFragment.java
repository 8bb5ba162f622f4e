/*
 * Shows a web page in a WebView with JavaScript, DOM storage and pinch zoom turned on.
 */
package com.veltedor.MyAppUI.Extensions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppUI.R;

public class WebFragment extends Fragment {
    /**
     * Must be set before the view is created, because onCreateView loads it straight away.
     */
    public String urlString;

    private WebView webViewContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);

        webViewContent = view.findViewById(R.id.webViewContent);
        webViewContent.getSettings().setJavaScriptEnabled(true);
        webViewContent.getSettings().setDomStorageEnabled(true);
        webViewContent.getSettings().setBuiltInZoomControls(true);

        loadUrl();
        return view;
    }

    private void loadUrl() {
        // A plain WebChromeClient is attached before loading, so browser-level events such as
        // JavaScript dialogs and progress have a handler.
        webViewContent.setWebChromeClient(new WebChromeClient());
        webViewContent.loadUrl(urlString);
    }
}
