/*
 * Shows the page at url in a WebView, with an optional title, once the activity is created. Link
 * navigation is taken over: two URL patterns redirect to fixed pages and other links are not
 * followed.
 */
package com.main.apps.aiapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.main.apps.aiapp.R;
import com.main.apps.sdk.ui.base.BaseFragment;

public class TextFragment extends BaseFragment {

    public String url = null;
    public String title = null;

    private void initContent() {

        // Without a url nothing is set up, and the title view keeps its layout default.
        if (url == null)
            return;

        WebView webView = rootView.findViewById(R.id.web);

        webView.loadUrl(url);

        TextView t=rootView.findViewById(R.id.title);

        if(title==null)
            t.setVisibility(View.GONE);
        else
            t.setText(title);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL stops the WebView from following any link itself.
                // Only URLs containing "pp_back.html" or "back.action" cause a new load, each to
                // its fixed page.
                if (url.contains("pp_back.html")) {
                    view.loadUrl("https://www.sportapp.example/clients/main/apps/ai1/pp_back.html");
                } else if (url.contains("back.action")) {
                    view.loadUrl("https://www.sportapp.example/clients/main/apps/ai1/ad.html");
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initContent();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.z_sy_fragment_txt_w, container, false);

        return rootView;
    }
}
