// Stand-in for ActionBar-PullToRefresh (not served by any registry): the builder that sets up a
// PullToRefreshLayout with its pullable children, view delegates and refresh listener.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class ActionBarPullToRefresh {

    /**
     * The activity is ignored in this stub, while the library keeps it to put the refresh header
     * over that activity's action bar.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private boolean allPullable;
        private View[] pullable;
        private OnRefreshListener listener;
        private final HashMap<Class<?>, ViewDelegate> delegates = new HashMap<>();

        public SetupWizard allChildrenArePullable() {
            allPullable = true;
            return this;
        }

        public SetupWizard theseChildrenArePullable(View... views) {
            pullable = views;
            return this;
        }

        public SetupWizard useViewDelegate(Class<?> viewClass, ViewDelegate delegate) {
            delegates.put(viewClass, delegate);
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(allPullable, pullable, delegates, listener);
        }
    }
}
