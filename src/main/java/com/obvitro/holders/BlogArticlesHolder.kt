/*
 * Shows a headline above a horizontally scrolling row of article cards for one BArticles item.
 * create() builds the row once: a context carrying the bus, an item count and a shared impression
 * set is passed to a resolver, which renders each article as a BlogCardHolderHorizontal inside the
 * adapter. bind() then updates the count and swaps the list. Impression tracking runs only while
 * the holder is attached to the window.
 */
package com.obvitro.holders

import android.view.Gravity
import android.view.View
import android.widget.TextView

import android.support.v7.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.cybetor.obvitro.R
import com.cybetor.obvitro.adapter.Fixed
import com.cybetor.obvitro.BaseActivity
import com.obvitro.bus.BusService
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.extensions.registerKHolder
import com.obvitro.generics.GenericContextFactory
import com.obvitro.generics.GenericHolder
import com.obvitro.generics.GenericListAdapter
import com.obvitro.generics.GenericResolver
import com.obvitro.generics.Layout
import com.obvitro.ui.decorator.BlogDataCoordinator.BArticles
import com.obvitro.ui.decorator.ListAdapterDecorator
import com.obvitro.ui.util.GravitySnapHelper
import com.obvitro.util.Impressionism
import com.squareup.otto.Bus

@Layout(R.layout.view_blog_articles)
class BlogArticlesHolder(itemView: View) : GenericHolder<BArticles>(itemView) {

    @BindView(R.id.headline)lateinit var headline:TextView
    @BindView(R.id.recycler)lateinit var recycler:RecyclerView

    var bus: Bus? = null
    var contextFactory: GenericContextFactory? = null
    var resolver: GenericResolver? = null
    var adapter:GenericListAdapter? = null
    private val impressionism = Impressionism()
    /**
     * Passed by reference into the context as "impressionsMap" and never cleared here, so it
     * persists across every bind of this holder.
     */
    private val blogImpressions: HashSet<String> = hashSetOf()

    override fun create() {
        ButterKnife.bind(this, itemView)

        bus = BusService.get(context)
        recycler.layoutManager = Fixed.LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)

        contextFactory = GenericContextFactory()
                .registerService("com.cybetor.obvitro.bus.BUS_SERVICE", bus)
                .registerService(ITEM_COUNT, -1)
                .registerService("impressionsMap", blogImpressions)
        resolver = GenericResolver(contextFactory)
                .dummyHolder(DummyHolder.Builder())
                .registerKHolder(BlogCardHolderHorizontal::class)

        adapter = GenericListAdapter(resolver, null, ListAdapterDecorator.ID())
        recycler.adapter = adapter

        impressionism.attachTo(recycler)

        val snap = GravitySnapHelper(Gravity.START)
        snap.attachToRecyclerView(recycler)

        // Without an activity the method returns early, so only the edge padding is skipped.
        val activity = BaseActivity.findActivity(context) ?: return
        val width = activity.resources.getFraction(R.dimen.tablet_content_width, 1, 1)
        // on narrower content layouts, pad both sides so the list lines up with the centered content
        if (width < 0.999) {
            val dInfo = DeviceInfo.get(activity)
            // Half of the unused width goes on each side, e.g. width 0.8 on a 1000 px screen gives
            // round(1000*0.2*0.5) = 100 px.
            val pad = Math.round(dInfo.widthPixels*(1-width)*.5F)
            recycler.setPadding(pad, recycler.paddingTop, pad, recycler.paddingBottom)
        }
    }

    override fun onViewAttachedToWindow() = impressionism.setEnabled(true)
    override fun onViewDetachedFromWindow() = impressionism.setEnabled(false)

    override fun bind(data: BArticles?, position: Int) {
        headline.text = data?.headline
        // Updated before replace, so the shared count already matches the new list; null data or
        // null articles fall back to -1.
        contextFactory?.registerService(ITEM_COUNT, data?.articles?.size ?: -1)
        adapter?.replace(data?.articles)
    }

    companion object {
        const val ITEM_COUNT = "itemCount"
    }
}
