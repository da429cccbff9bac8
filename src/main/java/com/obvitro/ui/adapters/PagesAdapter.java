/*
 * Pager adapter that gives each page bundle its own Mortar child scope, holding an ExtrasService
 * and a Presenter, and shows the page in a ScreenFrameLayout. Unbinding saves each scope's
 * BundleServiceRunner state into one shared savedState bundle keyed by scope name, and binding
 * restores it. activeScopes tracks the bound scopes so that saveState can also capture the pages
 * still showing.
 */
package com.obvitro.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.etc.ObvitroAppSettings;
import com.cybetor.obvitro.utils.Log;
import com.obvitro.mortar.ExtrasService;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.ui.view.ScreenFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

public class PagesAdapter extends ScreenPagerAdapter<PageHolder> {

    public static final String KEY_PARENT_SCOPE_NAME = PagesAdapter.class.getSimpleName()+".parentScopeName";

    List<Bundle> pages;
    List<String> paths;
    // mortar scopes for which onBindViewHolder has been called
    // but not onUnbindViewHolder
    Vector<MortarScope> activeScopes;
    // saved states of all bundle runner services
    Bundle savedState;

    public PagesAdapter(List<Bundle> pages) {
        this.pages = pages;
        paths = getPaths(pages);
        activeScopes = new Vector<>();
    }

    /**
     * Collects each page's path in page order, so an index in paths matches a page position; a
     * missing path becomes a null entry.
     */
    private List<String> getPaths(List<Bundle> pages) {
        paths = new ArrayList<>();
        for (Bundle b : pages) paths.add(b.getString("NavIntent.key.path"));
        return paths;
    }

    /**
     * The name is the position, "#", then the path: position 2 with path "feed" gives "2#feed",
     * and a missing path gives "2#null". If reading the bundle throws, as with a null bundle, only
     * "2#" is returned.
     */
    public static String SCOPE(Bundle b, int position) {
        try {
            return position + "#" + b.getString("NavIntent.key.path");
        } catch (Exception e) {
            return position + "#";
        }
    }

    public int getPagePosition(String path){
        int position = paths.indexOf(path);
        // An unknown path returns -1, except in debug builds, where it throws.
        if (ObvitroAppSettings.DEBUG && position == -1) throw new IllegalStateException("No such path: " + path);
        return position;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int position) {
        try {
            Bundle intent = pages.get(position);
            String scopeName = SCOPE(intent, position);
            Context ctx = parent.getContext();
            // An existing child scope with this name is reused, so its services and presenter
            // carry over when the view is recreated.
            MortarScope parentScope = MortarScope.findChild(ctx, scopeName);
            String path = intent.getString("NavIntent.key.path");

            View newView;
            if (parentScope == null) {
                Bundle pageBundle = pages.get(position);
                // Writes the current scope's name into the page bundle itself, which the
                // ExtrasService built below receives.
                pageBundle.putString(KEY_PARENT_SCOPE_NAME, MortarScope.getScope(ctx).getName());
                Presenter presenter = new Presenter(pageBundle);
                presenter.bind(Presenter.getBuilder(pageBundle.getSerializable("NavigationIntent.key.presenterDecorators")));

                parentScope = MortarScope.buildChild(ctx)
                    .withService(ExtrasService.SERVICE_NAME, new ExtrasService(pageBundle))
                    .withService(BasePresenter.PRESENTER_SERVICE, presenter)
                    .build(scopeName);
            }

            Context newCtx = parentScope.createContext(ctx);
            newView = new ScreenFrameLayout(newCtx);
            return new PageHolder(newView, path);
        } catch(Throwable t){
            Log.e("onCreateViewHolder", "failed creating screen, so creating a dummy one", t);
            return new PageHolder(new View(parent.getContext()), "");
        }
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        MortarScope scope = MortarScope.getScope(holder.itemView.getContext());

        // State saved under this scope's name, whether at unbind or through restoreState, is
        // passed to the scope's BundleServiceRunner; a failure there is ignored.
        if(savedState != null && scope != null){
            Bundle bundle = (Bundle) savedState.get(scope.getName());
            try {
                BundleServiceRunner.getBundleServiceRunner(scope).onCreate(bundle);
            } catch (Throwable t) {/*never mind*/}
        }

        if(scope != null && !activeScopes.contains(scope)){
            activeScopes.add(scope);
        }
    }

    @Override
    public void onUnbindViewHolder(PageHolder holder, int position) {
        // The scope's state is stored even when the runner throws IllegalStateException; in that
        // case an empty bundle is kept under its name.
        if (savedState == null) savedState = new Bundle();
        MortarScope scope = MortarScope.getScope(holder.itemView.getContext());
        if(scope != null) {
            Bundle scopeState = new Bundle();
            try{
                BundleServiceRunner.getBundleServiceRunner(scope).onSaveInstanceState(scopeState);
            } catch (IllegalStateException ise){
            }
            savedState.putBundle(scope.getName(), scopeState);
            activeScopes.remove(scope);
        }
    }

    @Override
    public void onBecomeVisible(PageHolder holder, int position) {
        // no implementation
    }

    @Override
    public Parcelable saveState() {
        // Refreshes the entries of scopes that are still bound, then returns the whole bundle,
        // which still holds states saved earlier for unbound pages.
        if (savedState == null) savedState = new Bundle();

        for(MortarScope scope: activeScopes){
            Bundle scopeState = new Bundle();
            try {
                BundleServiceRunner.getBundleServiceRunner(scope).onSaveInstanceState(scopeState);
                savedState.putBundle(scope.getName(), scopeState);
            } catch (Exception e) {
                /*never mind*/
            }
        }
        return savedState;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // A null state keeps the existing savedState. The class loader is set so that nested
        // bundles can be unparcelled.
        if (state != null) {
            savedState = (Bundle) state;
            savedState.setClassLoader(loader);
        }
    }

    @Override
    public void clearCache() {
        // Forgets the bound scopes before the base class clears its cache, so saveState no longer
        // captures them.
        activeScopes.clear();
        super.clearCache();
    }

}
