package de.sollazo.SollazoAndroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows one web page (data protection, AGB, imprint, about us, store report) inside the app. The
 * title comes from the hosting SharedActivity's toolbar.
 */
public class WebViewFragment extends Fragment {

    private static final String WEB_VIEW_URL_TAG = "webViewURL";

    public WebViewFragment() {
        // Required empty public constructor
    }

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(WEB_VIEW_URL_TAG, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // Links and redirects stay in this view instead of opening the browser.
        webView.setWebViewClient(new WebViewClient());
        // The store report page is a form.
        webView.getSettings().setJavaScriptEnabled(true);

        Bundle args = getArguments();
        if (args != null) {
            webView.loadUrl(args.getString(WEB_VIEW_URL_TAG));
        }
        return webView;
    }
}
