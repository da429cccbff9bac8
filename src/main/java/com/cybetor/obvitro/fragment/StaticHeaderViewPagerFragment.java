/*
 * A pager fragment whose header stays fixed while pages change. The header view comes from the
 * decorators' pager instigator and is placed ahead of the pager in the inflated LinearLayout.
 * PagerAdapterToolbarHandler takes the toolbar title from the adapter's title for the current
 * page. onPageSelected asks for a toolbar refresh so the title follows each page change.
 */
package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.toolbar.ToolbarHandler;

public class StaticHeaderViewPagerFragment extends BaseViewPagerFragment {

    protected ToolbarHandler toolbarHandler;
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.view_pager_static_header, container, false);
        unbinder = ButterKnife.bind(this, root);
        // The instigator may return no header, in which case the layout holds only its inflated
        // children.
        header = decorators().pagerInstigator().getHeaderView(inflater, root);
        if(header!=null)
            root.addView(header, 0);
        return root;
    }

    @Override
    public void onDestroyView() {
        // The handler is dropped before the base teardown runs.
        toolbarHandler = null;
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected int viewPagerId() {
        return R.id.view_pager;
    }

    public class PagerAdapterToolbarHandler extends ToolbarHandler {
        @Override
        protected CharSequence getTitle(Toolbar toolbar) {
            // The adapter must already be set; the title is the one for the currently shown item.
            return getViewPager().getAdapter().getPageTitle(getViewPager().getCurrentItem());
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Runs after the base handling, so the toolbar reads the new current item.
        notifyToolBarChanged();
    }
}
