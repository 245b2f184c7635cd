/*
 * Declares the Retrofit endpoint that posts the delete-account request body as JSON, returning a
 * Response whose HTTP status callers check.
 */
package com.main.apps.sdk.helpers.account.api

import com.main.apps.sdk.helpers.account.api.requests.DeleteAccountRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface RestApi {
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/clients/main/apps/account/account_api.php")
    suspend fun deleteUser(@Body request: DeleteAccountRequest): Response<DeleteAccountRequest>
}
