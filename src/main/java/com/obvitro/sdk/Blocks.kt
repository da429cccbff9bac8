package com.obvitro.sdk

import android.support.v7.widget.RecyclerView
import android.view.View

import com.obvitro.generics.GenericHolder

import java.io.Serializable

/**
 * A card of the home (BlockWrapper) holds one block item; its elements (BlockContent) each carry
 * a typed piece of data, such as a Photo for the type "PHOTO".
 */
class BlockWrapper(val blockItem: BlockItem) : Serializable

/** a card's id, the link it leads to (cta), whether a tap hides it, and its elements */
class BlockItem(val id: String, val cta: String?, val hideOnTap: Boolean, val items: List<BlockContent>) : Serializable

/** one element of a card; its id may be boxed in colon separated parts */
class BlockContent(val id: String, val type: String, val data: Any?) : Serializable

/** an element together with its card and the positions of both */
class BlockContentWrapper(val parent: BlockWrapper, val content: BlockContent, val cardPosition: Int, val elementPosition: Int)

/**
 * The card holder around an element's holder: the item of the nearest recycler that encloses the
 * element's own list, or null outside a card.
 */
@Suppress("UNCHECKED_CAST")
fun parentHolder(holder: GenericHolder<BlockContent>): GenericHolder<BlockWrapper>? {
    var view: View? = holder.itemView.parent as? View
    while (view != null) {
        val parent = view.parent
        if (parent is RecyclerView) return parent.getChildViewHolder(view) as? GenericHolder<BlockWrapper>
        view = parent as? View
    }
    return null
}
