/*
 * Describes one card event, either a tap, a dismiss or an impression, built from a card view
 * holder by the companion factories, and derives link data from the card's cta string. The
 * factories differ only in the action code. Each parse guard rethrows in debug builds; otherwise
 * it logs to Crashlytics if Crashlytics is initialized and falls back to null, false or an empty
 * string.
 */
package com.obvitro.bus

import android.net.Uri

import com.cybetor.obvitro.etc.ObvitroAppSettings
import com.cybetor.obvitro.utils.BlackBox
import com.cybetor.obvitro.utils.Track
import com.crashlytics.android.Crashlytics
import com.obvitro.extensions.param
import com.obvitro.generics.GenericHolder
import com.obvitro.sdk.BlockWrapper

data class Home(
        val blockWrapper: BlockWrapper,
        val action: Int,
        val position: Int,
        val screen: String,
        val pageId: String,
    ) {
    /**
     * Parsed once when the event is built; path and isInternalLink read this value, while
     * pathWithCard parses the cta again.
     */
    val uri: Uri? = try {
        Uri.parse(blockWrapper.blockItem.cta)
    } catch (e: Throwable) {
        if (ObvitroAppSettings.DEBUG) throw e
        if (BlackBox.crashlyticsInitialized) Crashlytics.getInstance().core.logException(e)
        null
    }
    val cardId: String get() = blockWrapper.blockItem.id
    val isHideOnTap: Boolean = blockWrapper.blockItem.hideOnTap

    /** cta path and query with the card id added */
    fun pathWithCard(): String = (
            try {
                with(Uri.parse(blockWrapper.blockItem.cta)) {
                    if (query.isNullOrBlank()) path
                    else "$path?$query"
                }
            } catch (e: Throwable) {
                if (ObvitroAppSettings.DEBUG) throw e
                if (BlackBox.crashlyticsInitialized) {
                    Crashlytics.getInstance().core.logException(e)
                }
                null
            } ?: "").param("cardId", cardId)
    /**
     * Null whenever the cta failed to parse or has no path.
     */
    val path: String? get() = uri?.path
    fun isInternalLink() = try {
        // Matches any host ending in obvitro.com, subdomains included; a null uri or host counts as
        // external.
        uri?.host?.endsWith("obvitro.com")
    } catch (e: Throwable) {
        if (ObvitroAppSettings.DEBUG) throw e
        if (BlackBox.crashlyticsInitialized) {
            Crashlytics.getInstance().core.logException(e)
        }
        null
    } ?: false

    companion object {
        /**
         * Stored in action.
         */
        const val ACTION_CTA = 0
        const val ACTION_DISMISS = 1
        const val ACTION_IMPRESS = 2

        /**
         * The screen comes from Track for the holder's context and the pageId from the cached
         * pageName lookup; the other two factories fill these fields the same way.
         */
        fun cta(holder: GenericHolder<BlockWrapper>) = Home(
                holder.data,
                ACTION_CTA,
                holder.dataPosition,
                Track.currentPageFromContext(holder.context),
                holder.context.pageName(),
            )

        fun dismiss(holder: GenericHolder<BlockWrapper>) = Home(
                holder.data,
                ACTION_DISMISS,
                holder.dataPosition,
                Track.currentPageFromContext(holder.context),
                holder.context.pageName(),
            )

        fun impression(holder: GenericHolder<BlockWrapper>) = Home(
                holder.data,
                ACTION_IMPRESS,
                holder.dataPosition,
                Track.currentPageFromContext(holder.context),
                holder.context.pageName(),
            )
    }
}
