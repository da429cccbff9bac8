/*
 * Keeps this device's Firebase messaging token registered with the ObviTro backend and records the
 * outcome in a private preferences flag. When Firebase reports a new token, the service's callback
 * registers it with the backend if an account exists and passes it to Intercom. Registration and
 * unregistration run as fire-and-forget coroutines on the IO dispatcher, so callers get no result
 * and the flag changes later. Failures are reported to the app delegate instead of being thrown.
 */
package com.cybetor.obvitro.notifications

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.cybetor.obvitro.AccountUtils
import com.cybetor.obvitro.App
import com.obvitro.extensions.use
import com.obvitro.sdk.ObvitroApiV2
import com.obvitro.util.firebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import io.intercom.android.sdk.push.IntercomPushClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EEInstanceIDListenerService : FirebaseInstanceIdService() {

  companion object {
    const val TAG = "EEFirebase"

    /**
     * Reads the flag written by both register and unregister, so it is false until a registration
     * succeeds.
     */
    val isRegisteredWithObviTro
      get() = prefs().getBoolean("registered", false)

    fun registerWithObviTro() {
      GlobalScope.launch(Dispatchers.IO) {
        val token = firebaseInstanceId()?.token
        if (token.isNullOrEmpty()) {
          Log.w(TAG, "registerWithObviTro -> No FCM token")
        }

        var success = false
        if (token != null && AccountUtils.hasAccount()) {
          success = try {
            ObvitroApiV2.registerPush(token).also {
              Log.d(TAG, "registered token")
            }
          } catch (ignore: Throwable) {
            // Any failure, including the network call, is reported and stored as an unsuccessful
            // registration.
            com.obvitro.base.App.delegate().onSafeCalled(ignore)
            false
          }
        }

        // Written on every run, including a missing token or no account, so isRegisteredWithObviTro
        // always reflects only the latest attempt.
        prefs().use { it.putBoolean("registered", success) }
      }
    }

    fun unregisterFromObviTro() {
      GlobalScope.launch(Dispatchers.IO) {
        var token: String? = null
        try {
          // The token is read only for the warning below, and the instance ID is deleted either
          // way.
          token = firebaseInstanceId()?.token
        } catch (ignore: Throwable) {
          com.obvitro.base.App.delegate().onSafeCalled(ignore)
        }

        if (token.isNullOrEmpty()) {
          Log.w(TAG, "unregisterWithObviTro -> No FCM token")
        }

        try {
          firebaseInstanceId()?.deleteInstanceId()
        } catch (ignore: Throwable) {
          com.obvitro.base.App.delegate().onSafeCalled(ignore)
        }

        // Cleared even when deleting the instance ID failed.
        prefs().use { it.putBoolean("registered", false) }
      }
    }

    private fun prefs(): SharedPreferences = App.the().getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE)
  }

  override fun onTokenRefresh() {
    val token = firebaseInstanceId()?.token

    if (token.isNullOrEmpty()) {
      Log.w(TAG, "onTokenRefresh - missing token")
      return
    }

    Log.d(TAG, "onTokenRefresh - got new token")

    if (AccountUtils.hasAccount()) {
      // registerWithObviTro reads the token again itself and returns at once, so the log below
      // runs before registration finishes.
      registerWithObviTro()
      Log.d(TAG, "onTokenRefresh - registered token to ObviTro")
    }

    try {
      IntercomPushClient().sendTokenToIntercom(App.the(), token)
      Log.d(TAG, "onTokenRefresh - registered token to Intercom")
    } catch (ignore: Throwable) {
      com.obvitro.base.App.delegate().onSafeCalled(ignore)
    }
  }


}
