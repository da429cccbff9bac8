/*
 * Describes one interaction with an element inside a card, pairing the element's content with its
 * parent card, both adapter positions, the screen and page names and a double-tap flag. One
 * factory walks from an element view holder up to its card holder; the other reads a prepared
 * content wrapper plus a context. It can also extract the card's photo items, and outside debug
 * builds it returns empty lists on failure.
 */
package com.obvitro.bus

import android.content.Context

import com.cybetor.obvitro.etc.ObvitroAppSettings
import com.cybetor.obvitro.utils.BlackBox
import com.cybetor.obvitro.utils.Track
import com.crashlytics.android.Crashlytics
import com.obvitro.generics.GenericHolder
import com.obvitro.sdk.BlockContent
import com.obvitro.sdk.BlockContentWrapper
import com.obvitro.sdk.BlockWrapper
import com.obvitro.sdk.Photo
import com.obvitro.sdk.parentHolder

data class HomeElement(
        val blockWrapper: BlockWrapper,
        val blockContent: BlockContent,
        val cardPosition: Int,
        val elementPosition: Int,
        val screen: String,
        val interaction: String,
        val pageId: String,
        val doubleTap: Boolean = false,
    ) {
    /**
     * For example, the content id "block:42" gives "42".
     */
    val elementId: String get() = blockContent.unboxedId()

    /**
     * Keeps items whose type is "PHOTO" and casts their data to Photo; if any such item's data is
     * not a Photo, the cast throws and, outside debug builds, the whole list becomes empty rather
     * than only that item being skipped.
     */
    fun bootstrapPhotos(): List<Photo> = try {
        blockWrapper.blockItem.items
            .filter { it.type == "PHOTO" }
            .map { it.data as Photo }
    } catch (e: Throwable) {
        if (ObvitroAppSettings.DEBUG) throw e
        if (BlackBox.crashlyticsInitialized) {
            Crashlytics.getInstance().core.logException(e)
        }
        emptyList()
    }

    /**
     * bootstrapPhotos already catches its own failures, so this guard only sees errors raised
     * while reading the ids.
     */
    fun photoIds(): List<String> = try {
        bootstrapPhotos().map { it.id }
    } catch (e: Throwable) {
        if (ObvitroAppSettings.DEBUG) throw e
        if (BlackBox.crashlyticsInitialized) {
            Crashlytics.getInstance().core.logException(e)
        }
        emptyList()
    }

    companion object {
        /**
         * Stored in interaction; both factories default to TAP.
         */
        const val INTERACTION_IMPRESSION = "IMPRESSION"
        const val INTERACTION_TAP = "TAP"
        const val INTERACTION_LIKE = "LIKE"
        const val INTERACTION_UNLIKE = "UNLIKE"
        const val INTERACTION_USER_HEADER = "USER_HEADER"
        const val INTERACTION_UNFOLLOW = "UNFOLLOW"
        const val INTERACTION_FOLLOW = "FOLLOW"

        fun from(
            holder: GenericHolder<BlockContent>,
            interaction: String = INTERACTION_TAP,
            doubleTap: Boolean = false,
        ): HomeElement {
            val element = holder.data
            // Throws if the element holder has no parent card holder; this is outside any try, so
            // it fails in release builds too.
            val cardHolder = parentHolder(holder)!!
            val card = cardHolder.data
            val cardPosition = cardHolder.dataPosition
            val elementPosition = holder.dataPosition
            // Screen and page names come from the card holder's context, not the element holder's.
            val screen = Track.currentPageFromContext(cardHolder.context)
            val pageId = cardHolder.context.pageName()

            return HomeElement(card, element, cardPosition, elementPosition, screen, interaction, pageId, doubleTap)
        }

        fun from(
            blockWrapper: BlockContentWrapper,
            context: Context,
            interaction: String = INTERACTION_TAP,
            doubleTap: Boolean = false,
        ): HomeElement {
            // Inside with, parent, content, cardPosition and elementPosition are read from the
            // wrapper; only the screen and page names come from the given context.
            return with(blockWrapper) {
                val screen = Track.currentPageFromContext(context)
                val pageId = context.pageName()

                HomeElement(parent, content, cardPosition, elementPosition, screen, interaction, pageId, doubleTap)
            }
        }
    }
}
