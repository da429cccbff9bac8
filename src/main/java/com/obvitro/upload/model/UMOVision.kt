/*
 * Builds an unmanaged snapshot of a locally indexed image's aesthetic score and concept tags for
 * an upload draft.
 */
package com.obvitro.upload.model

import com.obvitro.indexer.Roll
import com.obvitro.indexer.model.Concept
import com.obvitro.indexer.model.Image
import io.realm.RealmList
import io.realm.RealmObject
import java.util.ArrayList

open class UMOVision : RealmObject() {
  var aestheticScore: Float? = null

  var concepts = RealmList<UConcept>()

  // the version of the aesthetic model
  var aestheticsVersion: String? = null

  // the version of the keyword vocabulary
  var keywordsVersion: String? = null

  companion object {
    /**
     * Returns null when no Image has this path, when the image is not yet indexed, or when
     * anything throws.
     */
    fun from(filename : String, draftId : String): UMOVision? {
      try {
        // use closes the realm once the copy is built. Values are copied into a new unmanaged
        // UMOVision, so the result does not depend on the closed realm.
        Roll.get().use { realm ->
          val image = realm.where(Image::class.java).equalTo("path", filename).findFirst()
          if (image == null || !image.isIndexed) return null
          return UMOVision().apply {
            aestheticScore = image.aestheticScore
            // Concepts come first, then misconcepts, and all become TYPE_MO_VISION entries tied to
            // draftId. For example, 3 concepts plus 2 misconcepts give 5 UConcepts.
            val concepts = ArrayList<Concept>(image.concepts)
            concepts.addAll(image.misconcepts)
            concepts.forEach { concept -> this.concepts.add(UConcept.create(draftId).apply {
              confidence = concept.confidence
              text = concept.tag.text
              type = UConcept.TYPE_MO_VISION
            })}

            // placeholder versions
            aestheticsVersion = "¯\\_(ツ)_/¯"
            keywordsVersion = "¯\\_(ツ)_/¯"
          }
        }
      } catch (ex: Throwable) {
        // Catching Throwable turns any failure, including errors, into null.
        return null
      }
    }
  }
}
