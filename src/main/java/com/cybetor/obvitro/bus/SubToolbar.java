/*
 * Otto bus subscriber that keeps a toolbar's navigation icon and its active ToolbarHandler in
 * step. A new handler detaches the old one and is attached to the toolbar. The up arrow shows only
 * while the fragment back stack is non-empty, unless setAlwaysUpArrow has fixed it on. Expanding
 * an action view forces the back arrow, while collapsing restores the back-stack state and
 * re-attaches the current handler on a later pass.
 */
package com.cybetor.obvitro.bus;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.toolbar.CameraController;
import com.cybetor.obvitro.toolbar.ToolbarHandler;
import com.squareup.otto.Subscribe;

public class SubToolbar {
	private final Toolbar toolbar;
	private final CameraController cameraController;
	private final FragmentManager fm;

	private ToolbarHandler toolbarHandler;

    private boolean alwaysUpArrow = false;

	public SubToolbar(Toolbar toolbar, CameraController cameraController, FragmentManager fm) {
		this.toolbar = toolbar;
		this.cameraController = cameraController;
		this.fm = fm;
	}

    /**
     * Passes the same handler back in, so onToolbarHandler skips detach and only re-syncs and
     * re-attaches.
     */
    private final Runnable rePostToolbarHandler = new Runnable() {
        @Override
        public void run() {
            if(toolbarHandler != null) {
                onToolbarHandler(toolbarHandler);
            }
        }
    };

	/**
	 * Replaces the current toolbar handler, detaching the previous one, and attaches the given handler to the toolbar.
	 * @param state the toolbar handler to attach
	 */
	@Subscribe
	public void onToolbarHandler(ToolbarHandler state) {
        // Re-delivering the current handler does not detach it, but attach still runs again. state
        // must be non-null because attach is called on it.
        if(state != toolbarHandler) {
            if(toolbarHandler != null) {
                toolbarHandler.detach();
            }
            toolbarHandler = state;
        }
        syncToolbarUpState();
		state.attach(toolbar, cameraController);
	}

    @Subscribe
	public void onToolbarIconChangeEvent(OnMenuActionViewEvent state) {
        if(!alwaysUpArrow) {
            switch (state.action) {
                case OnMenuActionViewEvent.ACTION_COLLAPSE:
                    syncToolbarUpState();
                    if(toolbarHandler != null) {
                        // re-attach the current handler once the toolbar has processed the collapse
                        toolbar.post(rePostToolbarHandler);
                    }
                    break;
                case OnMenuActionViewEvent.ACTION_EXPAND:
                    // An expanded action view always shows the back arrow and drops the logo,
                    // regardless of the back stack.
                    toolbar.setNavigationIcon(R.drawable.actionbar_back);
                    toolbar.setLogo(null);
                    break;
                default:
            }
        }
	}

	public void syncToolbarUpState() {
        if(!alwaysUpArrow) {
            // An empty back stack hides the navigation icon; one or more entries show the back
            // arrow.
            if (fm.getBackStackEntryCount() == 0) {
                toolbar.setNavigationIcon(null);
            } else {
                toolbar.setNavigationIcon(R.drawable.actionbar_back);
            }
        }
	}

    public void setAlwaysUpArrow() {
        // Nothing clears this flag; afterwards, sync and action-view events leave the icon alone.
        alwaysUpArrow = true;
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
    }

}
