/*
 * Adds a dismissible mission banner as a header of the wrap adapter, but only until a stored flag
 * is set. Tapping the banner's close button sets that flag and removes the header. The factory and
 * the listener reach the adapter and the factory only through weak references.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import android.support.v7.widget.RecyclerView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Persistence;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.util.ResourceViewFactory;

import java.lang.ref.WeakReference;

public class MissionsCoachmark extends BindableDeco {

    public static final String TAG = "MissionsCoachmark";

    /**
     * A persisted boolean: once true, setupRecycler never adds the banner again.
     */
    private final static String KEY_GREEN_BANNER = "com.cybetor.obvitro.fragment.decorator.key.mission_in_news_banner";

    @Override
    public void setupRecycler(RecyclerView recycler, WrapAdapter wrapAdapter, GenericAdapter genericAdapter) {
        if (!Persistence.getB(KEY_GREEN_BANNER)) {
            wrapAdapter.addHeaderFactory(new Factory(wrapAdapter));
        }
    }

    static final class Factory extends ResourceViewFactory {

        private final WeakReference<WrapAdapter> _wrapAdapter;

        public Factory(WrapAdapter wrapAdapter) {
            super(R.layout.mission_banner);
            _wrapAdapter = new WeakReference<>(wrapAdapter);
        }

        @Override
        protected void onCreated(View instance) {
            // The listener reaches this factory and the adapter only through weak references, so
            // it keeps neither alive.
            instance.findViewById(R.id.mission_banner_x).setOnClickListener(new RemoveBannerClickListener(new WeakReference<>(this), _wrapAdapter));
        }
    }

    private static final class RemoveBannerClickListener implements View.OnClickListener {
        private final WeakReference<WrapAdapter> _wrapAdapter;
        private final WeakReference<Factory> _banner;

        public RemoveBannerClickListener(WeakReference<Factory> banner, WeakReference<WrapAdapter> wrapAdapter) {
            _wrapAdapter = wrapAdapter;
            _banner = banner;
        }

        @Override
        public void onClick(View v) {
            // The flag is saved before removal, so the banner stays gone on later setups even if
            // removing it now fails.
            Persistence.setB(KEY_GREEN_BANNER, true);
            try {
                // If either referent has been collected, get() returns null; the resulting
                // exception is swallowed and the header stays until the next setup.
                _wrapAdapter.get().removeHeaderFactory(_banner.get(), true);
            } catch (Throwable t) { }
        }
    }
}
