/*
 * A base class for fragment decorators, plus helpers for the decorator and view-holder class lists
 * kept in fragment arguments. Every lifecycle hook has an empty body, so a subclass overrides only
 * what it needs. The nested interfaces are optional capabilities that a decorator implements to
 * supply or receive recycler, menu, header, pager, toolbar, theme and result callbacks. append and
 * detach rewrite the decorator class list under "NavigationIntent.key.decorator", and
 * registerResolver reads "NavigationIntent.key.viewHolder" into a GenericResolver. Both read
 * through getClassesByKey, which accepts either one serialized value or a list.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.toolbar.ToolbarHandler;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.GenericResolver;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.zeppelin.RequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses such as CommentsMoreDecorator override onCreate, onViewCreated, onDestroyView and
 * onDestroy and combine this class with interfaces like RecyclerDecorator.
 */
public class Decorator {

    public void onCreate(Fragment fragment, @Nullable Bundle savedState) {}
    public void onStart() {}
    public void onStop() {}
    public void onPause() {}
    public void onResume() {}
    public void onDestroy() {}
    public void onDestroyView() {}
    /**
     * Lets a decorator change a request before it is sent; CurrentLocationDecorator adds latlng
     * here.
     */
    public void onConfigureRequest(RequestBuilder rb) {}
    public void onViewCreated(View view, Bundle savedInstanceState) {};
    public void onBecomeVisible() {}
    public void onBecomeInvisible() {}
    public void onSaveInstanceState(Bundle out) {}

    /**
     * A paired setup and clear callback that receives the same RequestManager.
     */
    public interface RequestManagerConfigurationDecorator {
        public void onSetupRequestManager(RequestManager zep);
        public void onClearRequestManager(RequestManager zep);
    }

    public interface RecyclerLayoutManagerInstigator {
        public RecyclerView.LayoutManager getLayoutManager(RecyclerView recycler);
    }

    public interface RecyclerAdapterInstigator {
        public RecyclerView.Adapter getAdapter(Decorators decorators);
    }

    /**
     * Receives both the WrapAdapter, which holds headers, and the GenericAdapter;
     * CommentsMoreDecorator adds its header through the WrapAdapter.
     */
    public interface RecyclerDecorator {
        public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recycler, WrapAdapter adapter, GenericAdapter genericAdapter);
    }

    public interface MenuDecorator {
        public void onCreateOptionsMenu(Fragment fragment, Toolbar toolbar);
        public boolean onOptionsItemSelected(MenuItem item);
    }

    public interface MenuCreatedDecorator {
        public void onOptionsMenuCreated(Toolbar toolbar);
    }

    public interface HeaderInstigator {
        public void onHeaderCreated(View root, AppBarLayout appBar);
        @LayoutRes public int getHeaderViewLayoutId();
    }

    /**
     * Declares no methods, so implementing it only marks the type.
     */
    public interface TitleInstigator {
    }

    public interface TitleDecorator {
        public void onNewTitle(CharSequence title);
    }

    public interface PageTrackInstigator {
        public Track.Page getPage();
    }

    /**
     * Tabbed pagers (ViewPagerFragment) give a layout and tabs; header pagers
     * (FloatingHeader/StaticHeaderViewPagerFragment) give a header view and its height.
     */
    public interface PagerInstigator extends LayoutIdInstigator {
        public PagerAdapter getPagerAdapter(FragmentManager fm);
        public default boolean setupTabs(TabLayout tabs) { return false; }
        /**
         * The default 0 satisfies LayoutIdInstigator, so a header pager need not give a layout.
         */
        public default int getLayoutId() { return 0; }
        public default View getHeaderView(LayoutInflater inflater, ViewGroup container) { return null; }
        /**
         * Header pagers override this together with getHeaderView; tabbed pagers keep the 0
         * default.
         */
        public default int getHeaderViewHeight() { return 0; }
    }

    public interface PagerDecorator {
        public void onPageSelected(int position);
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        public void onPageScrollStateChanged(int state);
    }

    public interface ToolbarInstigator {
        public ToolbarHandler getToolbarHandler(Fragment fragment);
    }

    public interface ScrollListenerDecorator {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState);
        public void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    public interface LayoutIdInstigator {
        public int getLayoutId();
    }

    public interface ThemeInstigator {
        @StyleRes public int getThemeRes();
    }

    public interface ActivityResultDecorator {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface FABDataInstigator {
        public Object getFABData();
    }

    // STATIC UTILS

    public static Bundle append(Bundle args, Class clazz) {
        // Copies into a new ArrayList, so a stored list is not edited in place and a single stored
        // value becomes a list. Example: args holding [A], then append B gives [A, B], and
        // appending A again leaves it unchanged.
        List<Class> original = new ArrayList<>(getClassesByKey(args, "NavigationIntent.key.decorator"));
        if (!original.contains(clazz)) {
            original.add(clazz);
        }
        // The key is always rewritten as a list, even if it held a single value before.
        args.putSerializable("NavigationIntent.key.decorator", (Serializable) original);
        return args;
    }

    public static Bundle detach(Bundle args, Class clazz) {
        // remove(Object) drops the first match; an absent class leaves the contents unchanged, but
        // the key is still rewritten as a list.
        List<Class> original = new ArrayList<>(getClassesByKey(args, "NavigationIntent.key.decorator"));
        if (original.contains(clazz)) {
            original.remove(clazz);
        }
        args.putSerializable("NavigationIntent.key.decorator", (Serializable) original);
        return args;
    }

    /**
     * Never returns null: a stored List is returned as is, not copied, a single value is wrapped
     * in a new list, and a missing key gives an empty list. args itself must not be null.
     */
    public static List<Class> getClassesByKey(Bundle args, String key) {
        Serializable serializable = args.getSerializable(key);
        List list = null;
        if (serializable instanceof List) {
            list = (List) serializable;
        } else {
            list = new ArrayList<>();
            if (serializable != null) {
                list.add(serializable);
            }
        }
        return list;
    }

    protected static void registerResolver(GenericResolver resolver, Fragment fragment) {
        List<Class> classes = getClassesByKey(fragment.getArguments(), "NavigationIntent.key.viewHolder");
        if (classes != null) {
            try {
                Class clazz;
                for (Iterator<Class> it = classes.iterator(); it.hasNext(); ) {
                    clazz = it.next();
                    // The SubResolver check comes first, so a class matching both types is only
                    // used as a sub-resolver; classes matching neither are skipped.
                    if (GenericResolver.SubResolver.class.isAssignableFrom(clazz)) {
                        // newInstance needs an accessible no-argument constructor; a failure
                        // throws into the catch below.
                        resolver.subResolver((GenericResolver.SubResolver) clazz.newInstance());
                    } else if (GenericHolder.class.isAssignableFrom(clazz)) {
                        resolver.registerHolder(clazz);
                    }
                }

            } catch (Exception e) {
                // One try covers the whole loop, so the first failing class stops registration of
                // the rest and the failure is only logged.
                Log.e(resolver, "registerResolver", e);
            }
        }
    }
}
