/*
 * Lets the user choose one of the account's Facebook managed pages, or the timeline, as the single
 * posting target. One CheckedTextView is built per page from the saved account services and tagged
 * with its FacebookPage. Clicking an unchecked button sets that page's posting to 1, clears every
 * other page and records newId. oldId is the first page that was posting when loaded. When the
 * activity is destroyed outside a save-state cycle and newId differs from oldId, the choice is
 * posted to the server and the account is saved.
 */
package com.cybetor.obvitro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.cybetor.obvitro.tasks.ObviTroTask;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.FacebookPage;

import java.util.ArrayList;

public class FacebookSettingsPages extends FragmentActivity {
    
	private App ac;
	private LayoutInflater inflater;
	private LinearLayout pagesContainer;
	/**
	 * Id of the page that was posting when loaded; onDestroy compares newId against it to decide
	 * whether anything changed.
	 */
	private String oldId = "";
	private String newId = "";
	private ArrayList<CheckedTextView> buttonList = new ArrayList<CheckedTextView>();
	/**
	 * True from onSaveInstanceState until the next onResume; while true, onDestroy sends nothing.
	 */
	private boolean willRotate;
	
	public String getName() {
		return "facebook pages settings";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.actionbar_sharingSettings);
		
		setContentView(R.layout.facebook_pages_settings);
		pagesContainer = (LinearLayout) findViewById(R.id.pages_container);
		
		ac = (App) getApplication();
		buildPagesLayout();

		// Restored after buildPagesLayout, so saved ids replace whatever the layout pass set, such
		// as newId from an automatic first click.
		if (savedInstanceState != null) {
			oldId = savedInstanceState.getString("oldId");
			newId = savedInstanceState.getString("newId");
		}
		
		getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.settings_bg));
	}

    private void buildPagesLayout() {
    	try {
            for (FacebookPage page : ac.account().services.facebook.managedPages) {
                // Only the first posting page sets oldId, because after that oldId is no longer
                // empty.
                if (page.posting == 1 && TextUtils.isEmpty(oldId)) {
                    oldId = page.id;
                }
                CheckedTextView facebookPageButton = facebookPageButton(page);
                pagesContainer.addView(facebookPageButton);
                buttonList.add(facebookPageButton);
            }
    		
            // check for an active (posting == 1) page, activate first if not found 
    		boolean hasActivatedPage = false;
    		// Ends true only if some tagged page has posting 1. Example: three pages all at 0 give
    		// false, so the first button is clicked, which sets its posting to 1 and newId to its
    		// id.
    		for (CheckedTextView ctv : buttonList) {
                hasActivatedPage = ((FacebookPage) ctv.getTag()).posting == 1;
    			if (hasActivatedPage)
    				break;
    		}
    		if (!hasActivatedPage && buttonList.size() > 0) {
    			buttonList.get(0).performClick();
    		}
        } catch (NullPointerException e) {
            // empty services
        }
	}
	
	public CheckedTextView facebookPageButton(FacebookPage page) {
		if (inflater == null)
			inflater = LayoutInflater.from(this);
		CheckedTextView ctv = (CheckedTextView) inflater.inflate(R.layout.facebook_page_row, pagesContainer, false);
        // The "me" id stands for the user's timeline and gets the timeline label instead of a page
        // name.
        if ("me".equals(page.id))
			ctv.setText(R.string.Facebook_Timeline_Button);
		else
			ctv.setText(page.name);
        ctv.setChecked(page.posting == 1);
		ctv.setTag(page);
		ctv.setOnClickListener(facebookPagesClickListener);
		return ctv;
	}
	
	private View.OnClickListener facebookPagesClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckedTextView button = (CheckedTextView) v;
			// Tapping the checked button does nothing, so one page always stays selected once any
			// is.
			if (!button.isChecked()) {
				button.setChecked(true);

                FacebookPage page = (FacebookPage) button.getTag();
                page.posting = 1;
                Track.event(page.id.equals("me") ? "my timeline" : "user facebook page");
				
				for (CheckedTextView tempButton : buttonList) {
					// Tags are compared with equals, and each other page is set to 0 and
					// unchecked.
					if (!button.getTag().equals(tempButton.getTag())) {
						((FacebookPage) tempButton.getTag()).posting = 0;
						tempButton.setChecked(false);
					}
				}
				newId = page.id;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		willRotate = false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("oldId", oldId);
		outState.putString("newId", newId);
		willRotate = true;
	}
	
	@Override
	protected void onDestroy() {
		// Example: oldId "A", the user picks "B", then leaves; "B" differs from "A", so page_id B
		// is posted and the account, with its updated posting flags, is saved. Picking A again
		// sends nothing.
		if (!willRotate && !TextUtils.isEmpty(newId) && !newId.equals(oldId)) {
			// only send facebook page changes
            new ObviTroTask().setRequestBuilder(ObviTro.path("/v2/users/me/facebookPage").with(App.the().account()).param("page_id", newId).post()).start(App.the());

            App.the().account().save();
		}
		super.onDestroy();
	}
}
