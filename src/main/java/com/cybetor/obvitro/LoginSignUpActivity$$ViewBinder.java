package com.cybetor.obvitro;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

public class LoginSignUpActivity$$ViewBinder<T extends LoginSignUpActivity> extends BaseActivity$$ViewBinder<T>
{

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        // The base binder runs first, so inherited fields are set before these.
        super.bind(finder, target, source);

        View view;

        // findRequiredView throws if the id is absent, so each of these views must exist in the
        // layout.
        view = finder.findRequiredView(source, R.id.tab, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tab, "field 'tabLayout'");

        view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");

        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");

        view = finder.findRequiredView(source, R.id.progress_spinner, "field 'progress'");
        target.progress = finder.castView(view, R.id.progress_spinner, "field 'progress'");
    }

    @Override
    public void unbind(T target)
    {
        // Clearing the fields drops the activity's references to its views after unbinding.
        super.unbind(target);

        target.tabLayout = null;
        target.viewPager = null;
        target.toolbar = null;
        target.progress = null;
    }
}
