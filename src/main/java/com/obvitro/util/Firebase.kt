package com.obvitro.util

import com.google.firebase.iid.FirebaseInstanceId

/**
 * The Firebase instance id of this install, or null when Firebase can't be had.
 */
fun firebaseInstanceId(): FirebaseInstanceId? = try {
  FirebaseInstanceId.getInstance()
} catch (t: Throwable) {
  null
}
