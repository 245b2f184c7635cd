/*
 * Asks the User Messaging Platform for the user's consent status and tells the listener when ads
 * may be requested. onCreateCalled must run first because it sets the lateinit consentInformation.
 * A successful update loads the consent form and shows it if required, and dismissing the form
 * rechecks canRequestAds. A failed update is only logged.
 */
package com.main.apps.sdk.helpers

import android.util.Log

import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.main.apps.aiapp.MainActivity

import java.util.concurrent.atomic.AtomicBoolean

class ConsentHelper(private val activity: MainActivity, private val listener: OnConsentGatheredListener) {
    private lateinit var consentInformation: ConsentInformation

    private val consentSuccessListener by lazy { ConsentInformation.OnConsentInfoUpdateSuccessListener {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, ConsentForm.OnConsentFormDismissedListener { e ->
            Log.d("zzz", "CONSENT OK %s: %s".format(e?.errorCode ?: "?", e?.message ?: "?"))
            checkIfCanShowAds()
        })
    }}
    private val consentFailureListener by lazy { ConsentInformation.OnConsentInfoUpdateFailureListener { e ->
        Log.d("zzz", "FAILED %s: %s".format(e.errorCode, e.message))
    }}
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)

    private fun checkIfCanShowAds() {
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk()
        }
    }

    private fun initializeMobileAdsSdk() {
        // Once the flag is set, later checks return here, so the check after the form is dismissed
        // does not signal the listener a second time.
        if (isMobileAdsInitializeCalled.get()) {
            return
        }
        isMobileAdsInitializeCalled.set(true)
        listener.consentGranted()
    }

    fun onCreateCalled() {
        // Set tag for under age of consent. false means users are not under age
        // of consent.
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            consentSuccessListener,
            consentFailureListener
        )
        // Also checks immediately, so consent stored from an earlier session can start ads without
        // waiting for the update or the form.
        checkIfCanShowAds()
    }
}
