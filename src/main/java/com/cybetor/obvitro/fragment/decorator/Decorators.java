/*
 * Holds the ordered set of decorators named in a fragment's arguments and passes each fragment
 * lifecycle, menu, pager, recycler and navigation callback on to them. The constructor reads
 * decorator classes stored under the decorator key in the fragment's Bundle, builds each through
 * its no-arg constructor and keeps them in that order, so every dispatch method visits decorators
 * in argument order. While building, composableCheck records each decorator that implements a
 * single-instance interface in noComposeMap, which the typed accessors read, and a second
 * decorator of such a type is rejected. Most dispatch methods call every matching decorator, while
 * back, up and menu-item handling stop at the first decorator that reports it handled the event.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.navi.DeviceNavigation;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.PagerTabController;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.zeppelin.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;

public class Decorators extends ArrayList<Decorator> {

    /**
     * Maps each single-instance interface to the one decorator implementing it. It is filled only
     * by composableCheck during construction, so it stays empty for a list made by empty().
     */
    private HashMap<Class, Decorator> noComposeMap = new HashMap<>();
    /**
     * Interfaces of which at most one decorator may be present. Some of them have no accessor in
     * this class but are still enforced as unique. ToolbarInstigator is not listed, so several
     * toolbar instigators can coexist and toolbarInstigator returns the first one.
     */
    private static final Class[] NON_COMPOSEABLE = {
            Decorator.PagerInstigator.class,
            Decorator.RecyclerAdapterInstigator.class,
            Decorator.PageTrackInstigator.class,
            Decorator.LayoutIdInstigator.class,
            Decorator.TitleInstigator.class,
            Decorator.HeaderInstigator.class,
            Decorator.FABDataInstigator.class,
            Decorator.RecyclerLayoutManagerInstigator.class,
            Decorator.ThemeInstigator.class,
    };


    private Decorators() {
    }

    private Decorators(Bundle args) {
        // The order of the returned classes becomes the list order, and so the order in which
        // every callback below is delivered.
        for (Class clazz : Decorator.getClassesByKey(args, "NavigationIntent.key.decorator")) {
            try {
                Decorator d = (Decorator) clazz.newInstance();
                composableCheck(d);
                add(d);
            } catch (Exception e) {
                Log.e(Decorators.class, "Catastrophic failure", e);
                throw new IllegalStateException("Failed initalizing object of " + clazz.getCanonicalName() + " \nplease make sure this class has no args constructor");
            }
        }
    }

    /**
     * This accessor and the others backed by noComposeMap return the single registered decorator
     * for their interface, or null when no class in the arguments implements it.
     */
    public Decorator.PagerInstigator pagerInstigator() {
        return ((Decorator.PagerInstigator) noComposeMap.get(Decorator.PagerInstigator.class));
    }

    public Decorator.RecyclerAdapterInstigator recyclerAdapterInstigator() {
        return ((Decorator.RecyclerAdapterInstigator) noComposeMap.get(Decorator.RecyclerAdapterInstigator.class));
    }

    public Decorator.PageTrackInstigator pageTrackInstigator() {
        return ((Decorator.PageTrackInstigator) noComposeMap.get(Decorator.PageTrackInstigator.class));
    }

    public Decorator.LayoutIdInstigator layoutIdInstigator() {
        return ((Decorator.LayoutIdInstigator) noComposeMap.get(Decorator.LayoutIdInstigator.class));
    }

    public Decorator.ThemeInstigator themeInstigator() {
        return ((Decorator.ThemeInstigator) noComposeMap.get(Decorator.ThemeInstigator.class));
    }

    /**
     * Not backed by noComposeMap: it scans the list and returns the first ToolbarInstigator in
     * argument order, or null.
     */
    public Decorator.ToolbarInstigator toolbarInstigator() {
        return getFirstDecoratorOfType(Decorator.ToolbarInstigator.class);
    }

    public Decorator.RecyclerLayoutManagerInstigator recyclerLayoutManagerInstigator() {
        return ((Decorator.RecyclerLayoutManagerInstigator) noComposeMap.get(Decorator.RecyclerLayoutManagerInstigator.class));
    }

    /**
     * A decorator implementing two listed interfaces is stored under both keys. The check runs
     * before add, so a rejected decorator never enters the list.
     */
    private void composableCheck(Decorator decorator) {
        for (Class clazz : NON_COMPOSEABLE) {
            if (clazz.isAssignableFrom(decorator.getClass())) {
                if(noComposeMap.get(clazz) != null) throw new IllegalStateException("This type decorator was already added: "+decorator.getClass());
                noComposeMap.put(clazz, decorator);
            }
        }
    }

    /**
     * Tests the live instances. isAssignableFrom lets subclasses and implementers match, so
     * passing an interface asks whether any decorator implements it.
     */
    public boolean hasType(Class c) {
        for (Decorator decorator : this) {
            if (c.isAssignableFrom(decorator.getClass())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test, applied to the classes in the arguments, with nothing instantiated, so it can be
     * asked before create builds the list.
     */
    public static boolean hasType(Bundle args, Class c) {
        for (Class clazz : Decorator.getClassesByKey(args, "NavigationIntent.key.decorator")) {
            if (c.isAssignableFrom(clazz)) {
                return true;
            }
        }
        return false;
    }

    /**
     * T is inferred at the call site and the cast is unchecked. If T does not fit the matched
     * decorator, the ClassCastException is raised at the caller's assignment. Returns null when
     * nothing matches.
     */
    public <T> T getFirstDecoratorOfType(Class c) {
        for (Decorator decorator : this) {
            if (c.isAssignableFrom(decorator.getClass())) {
                return ((T) decorator);
            }
        }
        return null;
    }

    /**
     * Every RecyclerDecorator runs, not just the first. The result is true if at least one ran,
     * and false when none match or the list is empty.
     */
    public boolean invokeSetupRecycler(RecyclerViewFragment fragment, RecyclerView recycler, WrapAdapter wrapAdapter, GenericAdapter adapter) {
        boolean setupDone = false;
        for (Decorator decorator : this) {
            if (decorator instanceof Decorator.RecyclerDecorator) {
                ((Decorator.RecyclerDecorator) decorator).setupRecycler(fragment, recycler, wrapAdapter, adapter);
                setupDone = true;
            }
        }
        return setupDone;
    }

    /**
     * Tab selection reaches only decorators that also implement PagerTabController.Listener, and
     * relativeOffset is passed on unchanged.
     */
    public void invokeOnSelected(int position, int relativeOffset) {
        for (Decorator decorator : this) {
            if (decorator instanceof PagerTabController.Listener) {
                ((PagerTabController.Listener) decorator).onSelected(position, relativeOffset);
            }
        }
    }

    public void invokeOnReselected(int position) {
        for (Decorator decorator : this) {
            if (decorator instanceof PagerTabController.Listener) {
                ((PagerTabController.Listener) decorator).onReselected(position);
            }
        }
    }

    /**
     * This method and the two after it forward pager callbacks to every PagerDecorator, in list
     * order.
     */
    public void invokeOnPageSelected(int position) {
        for (Decorator decorator : this) {
            if (decorator instanceof Decorator.PagerDecorator) {
                ((Decorator.PagerDecorator) decorator).onPageSelected(position);
            }
        }
    }

    public void invokeOnPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (Decorator decorator : this) {
            if (decorator instanceof Decorator.PagerDecorator) {
                ((Decorator.PagerDecorator) decorator).onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
    }

    public void invokeOnPageScrollStateChanged(int state) {
        for (Decorator decorator : this) {
            if (decorator instanceof Decorator.PagerDecorator) {
                ((Decorator.PagerDecorator) decorator).onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Every TitleDecorator receives the same title. DefaultTitleDecorator calls this from onStart
     * to publish the title it derives.
     */
    public void invokeOnNewTitle(CharSequence newTitle) {
        for (Decorator decorator : this) {
            if (decorator instanceof Decorator.TitleDecorator) {
                ((Decorator.TitleDecorator) decorator).onNewTitle(newTitle);
            }
        }
    }

    public void invokeOnClearRequestManager(RequestManager toClear) {
        for (Decorator decorator : this) {
            if (decorator instanceof Decorator.RequestManagerConfigurationDecorator) {
                ((Decorator.RequestManagerConfigurationDecorator) decorator).onClearRequestManager(toClear);
            }
        }
    }

    public void invokeOnSetupRequestManager(RequestManager toSetup) {
        for (Decorator decorator : this) {
            if (decorator instanceof Decorator.RequestManagerConfigurationDecorator) {
                ((Decorator.RequestManagerConfigurationDecorator) decorator).onSetupRequestManager(toSetup);
            }
        }
    }

    /**
     * The decorator classes come from the fragment's arguments, so the arguments must already be
     * set when this is called.
     */
    public static Decorators create(Fragment fragment) {
        return new Decorators(fragment.getArguments());
    }

    /**
     * A list with no decorators. Every dispatch does nothing, the typed accessors return null and
     * the boolean handlers return false.
     */
    public static Decorators empty() {
        return new Decorators();
    }


    /// Passthrough methods
    /////////////

    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        for (Decorator decorator : this) decorator.onCreate(fragment, savedInstanceState);
    }

    public void onDestroy() {
        // Each decorator's own onDestroy runs before it is handed to App.the().mustDie. The list
        // itself is not cleared.
        for (Decorator decorator : this) {
            decorator.onDestroy();
            App.the().mustDie(decorator);
        }
    }

    public void onDestroyView() {
        for (Decorator decorator : this) {
            decorator.onDestroyView();
        }
    }

    public void onStart() {
        for (Decorator decorator : this) decorator.onStart();
    }

    public void onStop() {
        for (Decorator decorator : this) decorator.onStop();
    }

    public void onPause() {
        for (Decorator decorator : this) decorator.onPause();
    }

    public void onResume() {
        for (Decorator decorator : this) decorator.onResume();
    }

    public void onBecomeVisible() {
        for (Decorator decorator : this) decorator.onBecomeVisible();
    }

    public void onBecomeInvisible() {
        for (Decorator decorator : this) decorator.onBecomeInvisible();
    }

    public void onCreateOptionsMenu(Fragment fragment, Toolbar toolbar) {
        // Two passes, so that every MenuCreatedDecorator sees the toolbar only after all
        // MenuDecorators have added their items. A NoClassDefFoundError from either pass is
        // swallowed, and decorators after the one that raised it are not visited.
        try {
            for (Decorator decorator : this) {
                if (decorator instanceof Decorator.MenuDecorator) {
                    ((Decorator.MenuDecorator) decorator).onCreateOptionsMenu(fragment, toolbar);
                }
            }
            for (Decorator decorator : this) {
                if (decorator instanceof Decorator.MenuCreatedDecorator) {
                    ((Decorator.MenuCreatedDecorator) decorator).onOptionsMenuCreated(toolbar);
                }
            }
        } catch (NoClassDefFoundError e) {
            // don't do anything
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            boolean retValue = false;
            // Stops at the first MenuDecorator that returns true, so later ones never see the
            // item. A NoClassDefFoundError is treated as not handled.
            for (Decorator decorator : this) {
                if (decorator instanceof Decorator.MenuDecorator) {
                    retValue |= ((Decorator.MenuDecorator) decorator).onOptionsItemSelected(item);
                    if (retValue) return true;
                }
            }
            return retValue;
        } catch (NoClassDefFoundError e) {
            // same case as in onCreateOptionsMenu
            return false;
        }
    }

    public void onConfigureRequest(RequestBuilder request) {
        // Every decorator may change the same RequestBuilder in turn, so a later decorator can
        // overwrite what an earlier one set.
        for (Decorator decorator : this) decorator.onConfigureRequest(request);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        for (Decorator decorator : this) decorator.onViewCreated(view, savedInstanceState);
    }

    public boolean onUpNavigationPressed() {
        // Only decorators that also implement DeviceNavigation take part. The first one returning
        // true consumes the event and the rest are skipped; onBackPressed follows the same
        // pattern.
        for (Decorator decorator : this) {
            if (decorator instanceof DeviceNavigation && ((DeviceNavigation) decorator).onUpNavigationPressed())
                return true;
        }
        return false;
    }

    public boolean onBackPressed() {
        for (Decorator decorator : this) {
            if (decorator instanceof DeviceNavigation && ((DeviceNavigation) decorator).onBackPressed())
                return true;
        }
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
        for (Decorator decorator : this) decorator.onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Decorator decorator : this) {
            if (decorator instanceof Decorator.ActivityResultDecorator) {
                ((Decorator.ActivityResultDecorator) decorator).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
