/*
 * Fetches the signed-in user's uploaded photo filenames from the server and tags each matching
 * local Image with an "uploaded" marker that carries the server photo id. hookUp registers a
 * progress observer on "indexer", which starts this task once indexing reaches a given state.
 * onSuccess parses the response items into id/filename pairs and hands them to a background
 * transaction. That transaction looks each filename up as an Image path, adds a marker unless an
 * equal one exists, and logs how many matched.
 */
package com.cybetor.obvitro.tasks

import android.util.Log
import com.cybetor.obvitro.AccountUtils
import com.cybetor.obvitro.utils.Persistence
import com.cybetor.obvitro.utils.Tools
import com.obvitro.indexer.model.Image
import com.obvitro.indexer.model.Marker
import com.obvitro.indexer.transaction.MarkerTransaction
import com.obvitro.indexer.transaction.TimedTransaction
import com.obvitro.indexer.utils.IndexProgress
import com.obvitro.indexer.utils.Progress
import com.obvitro.mjolnir.RequestBuilder
import com.obvitro.sdk.ObviTro
import com.obvitro.util.Powder
import io.realm.Realm
import io.realm.RealmList
import org.json.JSONException
import org.json.JSONObject

class ExcludeUploadedFromSuggestedTask : ObviTroTask {
    @Powder
    internal lateinit var userId: String

    @Powder
    internal lateinit var token: String

    constructor() : super()

    /**
     * The no-arg constructor leaves both lateinit fields unassigned, so reading them in request()
     * or onSuccess before they are set throws UninitializedPropertyAccessException.
     */
    constructor(userId: String, token: String) {
        this.userId = userId
        this.token = token
    }

    override fun request(): RequestBuilder {
        return ObviTro.path("/v2/photos/filenames").with(AccountUtils.CompactAccount(token))
    }

    override fun onSuccess() {
        super.onSuccess()
        val res = ArrayList<Tuple>()
        try {
            // A missing "items" array, or a missing "id" or "originalFilename" in any item, throws
            // JSONException and stops parsing, but pairs collected before that point are still
            // kept.
            val jsonQueue = (data as JSONObject).getJSONArray("items")
            val count = jsonQueue.length()
            (0 until count).forEach {
                val job = jsonQueue.getJSONObject(it)
                job ?: return@forEach

                res.add(Tuple(
                        photoId = job.getString("id"),
                        fileName = job.getString("originalFilename")))
            }
        } catch (ex: JSONException) {
            Log.e("SuggestedPhotos", "Error in onSuccess", ex)
        }

        // This runs even after a parse error; an empty list marks nothing and logs zero matches.
        Tools.executeAndForget(MultipleMarkerTransaction(res, userId), 0)
    }

    private class Tuple(val photoId: String, val fileName: String) {
    }

    private class MultipleMarkerTransaction(internal var tuples: List<Tuple>, internal var userId: String) : TimedTransaction() {
        companion object {
            /**
             * Matches on an exact path equal to the server's original filename. Returns false only
             * when no local Image has that path, and true when one is found, whether or not a
             * marker was added.
             */
            internal fun markImage(realm: Realm, tuple: Tuple, userId: String): Boolean {
                val image = realm.where(Image::class.java)
                        .equalTo("path", tuple.fileName)
                        .findFirst() ?: return false

                // The marker list must exist before it can be filtered or appended to.
                if (image.markers == null) {
                    image.markers = RealmList<Marker>()
                }

                val uploadMarker = Marker()
                uploadMarker.note = tuple.photoId
                uploadMarker.setReasonOwner("uploaded", userId)

                // A new marker is added only when MarkerTransaction.same finds no existing marker
                // matching it, so repeated runs skip those matches.
                if (image.markers.filter { MarkerTransaction.same(uploadMarker, it) }.iterator().hasNext()) {
                    // already marked
                } else {
                    image.markers.add(uploadMarker)
                }

                return true
            }
        }

        override fun _execute(realm: Realm) {
            // Every markImage call runs for its side effect before counting. For example, 10
            // tuples with 3 images found locally logs 10 and 3.
            val uploadedCount = tuples
                    .map { tuple -> markImage(realm, tuple, userId) }
                    .filter { it }
                    .count()
            Log.d("SuggestedPhotos", "Images uploaded so far ${tuples.size} out of which $uploadedCount are located on this device")
        }
    }

    companion object {
        fun hookUp() {
            // Registration goes ahead only when oneShot("hookUp") returns true.
            if (!Persistence.oneShot("hookUp")) {
                return
            }
            Progress.observe("indexer", object : Progress.Progressable {
                // This stops a second launch if another callback arrives before unobserve takes
                // effect.
                internal var fireOnce = false
                override fun onProgress(progress: Progress) {
                    if (progress !is IndexProgress) return

                    // Fires on the first IndexProgress whose state is 2 or higher and removes the
                    // observer at once.
                    if (progress.state >= 2 && !fireOnce) {
                        fireOnce = true
                        Progress.unobserve("indexer", this)

                        val account = AccountUtils.account()
                        // With no account, nothing starts, and since the observer is already
                        // removed it will not retry.
                        if (account != null) {
                            ExcludeUploadedFromSuggestedTask(account.user.id, account.accessToken()).start()
                        }
                    }
                }
            })
        }
    }
}
