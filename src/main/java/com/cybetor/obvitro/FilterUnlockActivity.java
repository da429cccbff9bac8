/*
 * Hosts the unlock-filter dialog in an empty activity, finishing at once when the
 * "PhotoFiltering.UnlockFilter" file already exists.
 */
package com.cybetor.obvitro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cybetor.obvitro.fragment.UnlockFilterDialogFragment;
import com.cybetor.obvitro.utils.Tools;

public class FilterUnlockActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(new View(this));

        if (Tools.fileExists("PhotoFiltering.UnlockFilter")) {
            finish();
            return;
        }

        // A restored instance gets its dialog back from the fragment manager, so showing it again
        // here would add a second copy.
        if (savedInstanceState == null) {
            UnlockFilterDialogFragment.show(getSupportFragmentManager());
        }
    }

}
