/*
 * Shows an ads consent screen: a WebView with the terms text, two options for personalized or
 * non-personalized ads stored as "npa", and exit and continue buttons. Each time the screen opens,
 * npa is reset to "0", the personalized choice. Every change of choice posts a
 * MenuCheckChangeEvent and redraws the marks. Continue stores a consent flag, removes the fragment
 * and calls listeners, which must be set before that button is pressed. A TermsCheckChangeEvent
 * delivered on the main thread also redraws the marks.
 */
package com.main.apps.aiapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.events.MenuCheckChangeEvent;
import com.main.apps.aiapp.storage.events.TermsCheckChangeEvent;
import com.main.apps.sdk.helpers.AdsConsentWrapper;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.ui.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsentFragment extends BaseFragment {
    View parent_notifications;
    View parent_ads_no;
    View parent_ads_yes;

    ImageView img_ads_yes ;
    ImageView img_ads_no;

    public AdsConsentWrapper.AdsConsentWrapperResponse listeners;
    /**
     * True while the WebView shows the secondary page, during which both buttons are hidden.
     */
    boolean isInsidePP = false;
    View mAcceptView =null;
    View mExitView  =null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.z_sy_fragment_consent_w, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initActions();
        initTermsText();
    }

    private void initTermsText() {
        isInsidePP = false;
        WebView wb = rootView.findViewById(R.id.web);
        wb.loadUrl("https://www.sports-api.example/clients/main/apps/ai1/ad.html");
        // The client returns true for every URL, so the WebView never follows a link on its own.
        // Only URLs containing the two markers below load a page; any other link does nothing.
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("pp_back.html")) {
                    view.loadUrl("https://www.sports-api.example/clients/main/apps/ai1/pp_back.html");
                    isInsidePP=true;
                    refreshButtons();
                } else if (url.contains("back.action")) {
                    view.loadUrl("https://www.sports-api.example/clients/main/apps/ai1/ad.html");
                    isInsidePP=false;
                    refreshButtons();
                }
                return true;
            }
        });
    }

    /**
     * Views are looked up once. INVISIBLE hides the buttons but keeps their layout space.
     */
    private void refreshButtons()
    {
        if (mAcceptView==null || mExitView==null)
        {
            mAcceptView = rootView.findViewById(R.id.bt_continue);
            mExitView = rootView.findViewById(R.id.bt_exit);
        }
        if (isInsidePP)
        {
            mAcceptView.setVisibility(View.INVISIBLE);
            mExitView.setVisibility(View.INVISIBLE);
        }
        else
        {
            mAcceptView.setVisibility(View.VISIBLE);
            mExitView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshInterface() {
        // A missing value reads as "0", which marks the "yes" option; any other value marks "no".
        String npa = GlobalSingleton.getInstance().getStringPersistant("npa", GlobalSingleton.getInstance().getActivity(), "0");
        if ("0".equalsIgnoreCase(npa)) {
            img_ads_yes.setImageResource(R.drawable.round_white);
            img_ads_no.setImageDrawable(null);
        } else {
            img_ads_yes.setImageDrawable(null);
            img_ads_no.setImageResource(R.drawable.round_white);
        }
    }

    private void initActions() {
        // The choice starts at "0" on every opening, whatever was stored before.
        GlobalSingleton.getInstance().setStringPersistant("0","npa",GlobalSingleton.getInstance().getActivity());

        parent_notifications= rootView.findViewById(R.id.parent_notifications);

        parent_ads_no= rootView.findViewById(R.id.parent_ads_no);
        parent_ads_yes= rootView.findViewById(R.id.parent_ads_yes);

        img_ads_no= rootView.findViewById(R.id.img_ads_no);
        img_ads_yes=rootView.findViewById(R.id.img_ads_yes);

        parent_ads_yes.setOnClickListener(view -> {
            GlobalSingleton.getInstance().setStringPersistant("0","npa",GlobalSingleton.getInstance().getActivity());
            sendGlobalChangeEvent();
            refreshInterface();
        });

        parent_ads_no.setOnClickListener(view -> {
            GlobalSingleton.getInstance().setStringPersistant("1","npa",GlobalSingleton.getInstance().getActivity());
            sendGlobalChangeEvent();
            refreshInterface();
        });

        refreshInterface();

        rootView.findViewById(R.id.bt_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        rootView.findViewById(R.id.bt_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag key is "consent" followed by the package name, with the value 1.
                GlobalSingleton.getInstance().setIntPersistant(1,"consent"+GlobalSingleton.getInstance().getActivity().getPackageName(),GlobalSingleton.getInstance().getActivity());
                // The fragment is removed first, and then the caller is told that consent was
                // saved.
                clearFragmentByTag("FRAGMENT_CONSENT");
                listeners.onAdsConsentWasSaved();
            }
        });
    }

    private void sendGlobalChangeEvent()
    {
        EventBus.getDefault().post(new MenuCheckChangeEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TermsCheckChangeEvent event) {
        refreshInterface();
    }
}
