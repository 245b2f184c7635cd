package com.main.apps.sdk.helpers.account.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Retrofit requires the base URL to end with a slash.
     */
    private const val baseUrl = "https://api-host.example/"

    // A public property to get a new Retrofit instance
    val instance: Retrofit
        get() = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
