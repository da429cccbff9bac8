// Stand-in for ActionBar-PullToRefresh (not served by any registry): decides whether a view may be pulled.
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

public interface ViewDelegate {
    boolean isReadyForPull(View view, float x, float y);
}
