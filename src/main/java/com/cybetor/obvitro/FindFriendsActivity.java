/*
 * Hosts the find-friends screen full-screen and routes navigation requests from its fragments.
 * Bundles whose type is 19 replace the current fragment in place and add a back-stack entry, so
 * Back returns to the previous one. Every other type is wrapped into an intent for MainActivity,
 * leaving this activity in the task. Up always finishes the activity, while Back finishes it only
 * once no fragment entries remain, and both then play the reverse slide.
 */
package com.cybetor.obvitro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.cybetor.obvitro.drawables.UserColorDrawable;
import com.cybetor.obvitro.navi.NavigationIntent;

public class FindFriendsActivity extends FragmentActivity implements NavigationIntent.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start; after recreation the fragment manager restores the shown
        // fragment, and replacing it would throw away that restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, NavigationIntent.getFragment(getSupportFragmentManager(), NavigationIntent.getFindFriends(0)))
                    .commit();
        }
        
        // Runs on every creation, including recreation, since the window background is not
        // restored with the fragments.
        getWindow().getDecorView().setBackgroundDrawable(UserColorDrawable.get());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            // Must come right after finish() so the reverse animation replaces the default exit
            // transition.
            overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean navigateTo(Bundle args) {
        return navigateTo(args, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super pops a fragment back-stack entry first if one exists; only when none is left does
        // the activity finish, so the reverse slide is limited to leaving the activity.
        if (isFinishing())
            overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
    }
    
    @Override
    public boolean navigateTo(Bundle bundle, boolean clearExistingStack) {
        final int type = bundle.getInt("NavIntent.key.type");
        // type 19 is handled inside this activity, everything else goes to MainActivity
        if (type == 19) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            // Enter and exit animations for this push, then pop-enter and pop-exit used when Back
            // undoes it.
            t.setCustomAnimations(R.anim.frag_in, R.anim.frag_out, R.anim.frag_in_back, R.anim.frag_out_back);
            t.replace(android.R.id.content, NavigationIntent.getFragment(getSupportFragmentManager(), bundle));
            t.addToBackStack(null).commit();
        } else {
            Intent in = new Intent(this, MainActivity.class);
            // The whole bundle is nested under this key for MainActivity to rebuild the
            // destination; true is returned on both branches.
            in.putExtra("NavigationIntent.key.navigationIntentBundle", bundle);
            startActivity(in);
            
            overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
        }
        return true;
    }
}
