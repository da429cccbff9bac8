package com.cybetor.obvitro.fragment;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cybetor.obvitro.tasks.XAuthThread;

/**
 * Links a sharing service that signs in on its own web page (flickr 5, foursquare 6): the page from
 * {@link XAuthThread} is shown, and its redirect back (flickr's verifier, foursquare's token) hands
 * the login on to the same thread, which stores the link.
 */
public class SettingsSharingLinkWebview extends DialogFragment implements XAuthThread.XAuthListener {

    static final String KEY_TYPE = "SettingsSharingLinkWebview.key.type";

    private XAuthThread thread;
    private WebView webView;

    public static String TAG(int type) {
        return "SettingsSharingLinkWebview." + type;
    }

    public static SettingsSharingLinkWebview get(int type) {
        SettingsSharingLinkWebview popup = new SettingsSharingLinkWebview();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        popup.setArguments(args);
        return popup;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url.replace('#', '?'));
                if (url.contains("/share/flickr") && uri.getQueryParameter("oauth_verifier") != null) {
                    thread.restartFlickr(uri.getQueryParameter("oauth_token"), uri.getQueryParameter("oauth_verifier"));
                    return true;
                }
                if (url.contains("/share/foursquare") && uri.getQueryParameter("access_token") != null) {
                    thread.restartFourSquare(uri.getQueryParameter("access_token"));
                    return true;
                }
                return false;
            }
        });
        dialog.setContentView(webView);
        thread = XAuthThread.get(getArguments().getInt(KEY_TYPE), this);
        thread.startGetUrl();
        return dialog;
    }

    @Override public void onSuccess() {
        // The first run answers the sign-in page; the run after the redirect answers nothing.
        if (thread.getResponse() != null) webView.loadUrl(thread.getResponse());
        else dismissAllowingStateLoss();
    }

    @Override public void onFail() {
        if (getActivity() != null) Toast.makeText(getActivity(), thread.getErrorMessage(), Toast.LENGTH_LONG).show();
        dismissAllowingStateLoss();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (thread != null) thread.clearListener();
    }
}
