/*
 * Request body whose action defaults to delete_account, so callers supply only the token.
 */
package com.main.apps.sdk.helpers.account.api.requests

import com.google.gson.annotations.SerializedName

data class DeleteAccountRequest(
    @SerializedName("action") val action:String = "delete_account",
    @SerializedName("token") val token: String
)
