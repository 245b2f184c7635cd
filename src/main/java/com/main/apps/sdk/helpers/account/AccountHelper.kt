/*
 * Asks the user to confirm deleting their remote account and, if they confirm, posts a delete
 * request carrying the stored remote user token. The outcome is reported through listener
 * callbacks. The listener is saved when the dialog is shown and read again when the request
 * completes. The request runs on the IO dispatcher, and results are delivered on the main thread.
 * With no stored token, failure is reported at once and no request is sent.
 */
package com.main.apps.sdk.helpers.account

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import com.main.apps.sdk.backup.SharedPrefsHandler
import com.main.apps.sdk.helpers.account.api.ApiClient
import com.main.apps.sdk.helpers.account.api.RestApi
import com.main.apps.sdk.helpers.account.api.requests.DeleteAccountRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountHelper {

    /*region FIELDS*/
    private var listeners:AccountHelperListeners? = null
    companion object{
        private const val TOKEN_FIELD = "token"
    }
    /*endregion*/

    /*region PUBLIC FUNCTIONS*/
    fun showDeleteRemoteAccountDialog(context:Context, accountHelperListeners: AccountHelperListeners){
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Delete Account")
        builder.setMessage(
            "This action will log you out and delete your account and all your data.\n" +
                    "You will lose all benefits including:\n" +
                    "   - Existing Credits\n" +
                    "   - Existing Subscriptions\n" +
                    "This can not be undone.\nAre you sure you want to continue?")
        builder.setPositiveButton("Continue") { _, _ ->
            deleteRemoteAccount(context)
        }

        builder.setNegativeButton("Cancel") { _, _ ->  }
        // Stored on the instance rather than captured, so a later call replaces the listener that
        // receives the result of a request already in flight.
        this.listeners = accountHelperListeners
        builder.show()
    }
    /*endregion*/

    /*region PRIVATE FUNCTIONS*/
    private fun deleteRemoteAccount(context: Context){
        // Fires before the token check, so it comes ahead of the finished or failed callback in
        // both branches.
        listeners?.onDialogDeleteAccountClicked()
        val token = SharedPrefsHandler.getRemoteUserToken(context)
        if(token != null)
        {
            val api = ApiClient.instance.create(RestApi::class.java)
            GlobalScope.launch(Dispatchers.IO) {
                val request = DeleteAccountRequest(token = token)
                // No network, a timeout or an error status is reported as onDeleteAccountFailed.
                val response = try { api.deleteUser(request) } catch (e: Exception) { null }
                Log.d("zzzz", response?.body().toString())
                withContext(Dispatchers.Main) {
                    // Success needs a response with a 2xx status; the null produced by the caught
                    // exception counts as failure.
                    if (response?.isSuccessful == true) listeners?.onDeleteAccountFinished()
                    else listeners?.onDeleteAccountFailed()
                }
            }
        }
        else{
            listeners?.onDeleteAccountFailed()
        }
    }
    /*endregion*/

    interface AccountHelperListeners{
        fun onDialogDeleteAccountClicked()
        fun onDeleteAccountFinished()
        fun onDeleteAccountFailed()
    }
}
