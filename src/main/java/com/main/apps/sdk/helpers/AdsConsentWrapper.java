/*
 * Decides whether the ad-consent screen is needed. A stored consent value of 0 adds a
 * ConsentFragment that receives the caller's listener; any other value reports consent as already
 * saved straight away.
 */
package com.main.apps.sdk.helpers;

import com.google.ads.consent.ConsentForm;
import com.main.apps.aiapp.ui.ConsentFragment;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.ui.base.BaseActivity;

public class AdsConsentWrapper {

    private static ConsentForm form;

    public static void initAdsConsent(BaseActivity activity, String caller, AdsConsentWrapperResponse response){
        // The preference key joins "consent" with the package name, so each package keeps its own
        // value.
        int consent = GlobalSingleton.getInstance().getIntPersistant("consent" + activity.getPackageName(), activity);

        if(consent == 0){

            ConsentFragment fragment = new ConsentFragment();
            // The listener is attached before the fragment is added, so the fragment can report
            // back once consent is saved.
            fragment.listeners = response;
            activity.addFragmentWithTag(fragment, "FRAGMENT_CONSENT");

        } else {
            response.onAdsConsentWasSaved();
        }

    }




    public interface AdsConsentWrapperResponse {
        void onAdsConsentWasSaved();
    }

}
