/*
 * Forwards Traktor analytics events to Intercom, but only for a fixed set of event names.
 * onDispatch drops null, defective or unlisted events, and any that arrive before Intercom is
 * marked initialized. Accepted events go to the Intercom client with their name and params. The
 * other driver callbacks all return false without acting.
 */
package com.obvitro.traktor

import com.cybetor.obvitro.utils.BlackBox
import com.obvitro.base.App
import io.intercom.android.sdk.Intercom

class IntercomDriver : Traktor.Driver {
    companion object {
        // only subset list of events supported on Intercom
        val includeEventsList : List<String> by lazy {
            // Built once, on first access, by calling with() on each listed Traktor event and
            // keeping its name.
            listOf(
                    Traktor.photos_selection_limit_info.with().name,
                    Traktor.discover_cta_tap.with().name,
                    Traktor.upload_limit_snackbar.with().name,
                    Traktor.blog_read.with().name
            )
        }
    }

    override fun onMissingParam(event: Traktor.Event?, requiredParam: String?): Boolean = false

    override fun onIllegalValue(event: Traktor.Event?, key: String?, value: Any?, acceptedValues: MutableList<Any>?): Boolean = false

    override fun onRedispatch(event: Traktor.Event?): Boolean = false

    override fun onAcceptedValuesUndefined(event: Traktor.Event?, paramName: String?): Boolean = false

    override fun onDispatch(event: Traktor.Event?) {
        // Names are matched as exact strings, so a renamed event stops reaching Intercom.
        if(event == null || event.isDefective ||  !includeEventsList.contains(event.name)) {
            return
        }
        // Before BlackBox.intercomInitialized is set, events are dropped, not queued.
        if(!BlackBox.intercomInitialized)return
        // Any throwable from the Intercom client goes to the app delegate instead of propagating
        // to the dispatcher.
        try {
            Intercom.client().logEvent(event.name, event.getParams())
        }catch (throwable: Throwable){
            App.delegate().onSafeCalled(throwable)
        }
    }

    override fun onEventUndefined(event: Traktor.Event?): Boolean = false

}
