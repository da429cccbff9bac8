package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.View
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import butterknife.BindView
import com.cybetor.obvitro.R
import com.obvitro.base.App
import com.obvitro.router.AbstractRouter
import com.obvitro.router.plugin.KDecoratorsPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mortar.MortarScope

class HideSearchDecorator : BindableDeco(), Deco.DataCoordinatorDecorator {

    @BindView(R.id.recycler)
    lateinit var recycler : RecyclerView

    val searchDecorator : SearchDiscoverDecorator by lazy { decorators.getFirstDecoratorOfType(SearchDiscoverDecorator::class.java) as SearchDiscoverDecorator }
    val decoratorScope : CoroutineScope by lazy { decorators.getFirstDecoratorOfType(CoroutineScope::class.java) as CoroutineScope }

    var searchBarGotHidden = false

    // called by DataCoordinatorDecorator when data is received
    override fun onCoordinatedData(data: Any?) {
        hideSearchBar(true)
    }

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)
        // Kept invisible from scope entry until three seconds after the first scroll, or until no scroll can happen.
        searchDecorator.setVisible(false)
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        hideSearchBar(false)
    }

    private fun hideSearchBar(dataArrived: Boolean) {
        decoratorScope.launch {
            // Checked inside the coroutine because both onTakeView and every data delivery call
            // hideSearchBar; once set, later calls do nothing, so the list scrolls at most once.
            if (searchBarGotHidden) return@launch
            try {
                val llm = recycler.layoutManager as? LinearLayoutManager
                // When delivered data gives two items or fewer, or there is no linear layout manager,
                // the search bar is shown and the flag stays false, so a later data delivery tries again.
                if(llm != null && llm.itemCount > 2) {
                    // scroll past the first item to hide the search bar
                    llm.scrollToPositionWithOffset(1, 0)
                    searchBarGotHidden = true
                    // delay unhiding search bar
                    delay(3000L)

                    // show search bar
                    searchDecorator.setVisible(true)
                } else if (dataArrived) {
                    searchDecorator.setVisible(true)
                }
            } catch (e: Throwable) {
                // Errors are reported instead of crashing the screen.
                App.delegate().onSafeCalled(e)
            }
        }
    }

    companion object : KDecoratorsPlugin.ConfigFor {
        /**
         * Decides whether this decorator is used at all, from the hide_search_bar setting.
         */
        override fun configFor(context: AbstractRouter<Bundle, Bundle>.RouteContext?, config: Any?, bundle: Bundle?): Boolean =
                App.delegate().hide_search_bar
    }
}
