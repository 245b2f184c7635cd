/*
 * Callback that ConsentHelper invokes once consent allows requesting ads.
 */
package com.main.apps.sdk.helpers

interface OnConsentGatheredListener {
    fun consentGranted()
}
