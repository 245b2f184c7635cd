/*
 * Holds a message and a numeric status code read from a JSON reply.
 */
package com.main.apps.sdk.helpers.account.api.responses

import com.google.gson.annotations.SerializedName

data class DeleteAccountResponse(
    @SerializedName("message") val message: String,
    @SerializedName("status_code") val statusCode:Int
)
