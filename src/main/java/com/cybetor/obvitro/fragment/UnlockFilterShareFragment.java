/*
 * Builds the share-to-unlock panel shown inside a parent UnlockFilterDialogFragment, where the
 * user picks Facebook and/or Twitter, types a message and shares it to unlock photo filters. The
 * selected services live in one HashSet that the ThirdPartyServices callbacks change; each change,
 * and each text edit, calls updateShareBackground to re-check the share buttons. A global layout
 * listener registered in onAttach switches between the normal and compact button layouts once the
 * panel's height reaches the screen content height. Sharing posts an unlock request, marks the
 * local account as unlocked, then dismisses the parent dialog.
 */
package com.cybetor.obvitro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.FilterUnlockActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.tasks.ObviTroTask;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.Advice;
import com.cybetor.obvitro.widgets.ServiceButtonUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;

import java.util.HashSet;

public class UnlockFilterShareFragment extends Fragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

	public static final String TAG = "UnlockFilterShareFragment.TAG";

	private static final String KEY_TITLE_HEIGHT = "services";
	private static final String KEY_SERVICES = "services";

	/**
	 * The title height is stored in the arguments and later read back in onCreateView to size the
	 * title view; the FragmentManager argument is not used.
	 */
	public static UnlockFilterShareFragment newInstance(FragmentManager fm, int titleHeight){
		UnlockFilterShareFragment f = new UnlockFilterShareFragment();

		Bundle b = new Bundle();
		f.setArguments(b);

		b.putInt(KEY_TITLE_HEIGHT, titleHeight);

		return f;
	}

	/**
	 * Tallest root height seen so far; it only grows, so compact mode depends on the largest
	 * layout the panel has reached.
	 */
	int dialogH = -1;

	View root;
	TextView title;
	TextView tapServices;
	Button shareButton;
	Button shareButtonCompat;
	EditText text;

	FilterUnlockActivity activity;

	
	/**
	 * Lower-case service names ("facebook", "twitter") chosen for sharing; saved across recreation
	 * and sent comma-joined to the server.
	 */
	HashSet<String> services = new HashSet<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.unlock_filter_share, container, false);

		title = (TextView) root.findViewById(R.id.unlock_share_title);
		tapServices = (TextView) root.findViewById(R.id.tap_services);

		title.getLayoutParams().height = getArguments().getInt(KEY_TITLE_HEIGHT);

		View v = root.findViewById(R.id.compose_container);
		// The compose area's height is derived from the parent dialog's maximum width divided by a
		// fixed ratio.
		v.getLayoutParams().height = (int) (UnlockFilterDialogFragment.DIALOG_MAX_WIDTH/1.5103245F);
		
		shareButton = (Button) root.findViewById(R.id.unlock_share);
		shareButtonCompat = (Button) root.findViewById(R.id.unlock_share_compat);
		shareButton.setOnClickListener(this);
		shareButtonCompat.setOnClickListener(this);

		// 1 = facebook, 2 = twitter
		thirdPartyServices.configureButton(R.id.photo_upload_facebook_button, 1, R.drawable.fb_active, R.drawable.fb_unlock);
		thirdPartyServices.configureButton(R.id.photo_upload_twitter_button, 2, R.drawable.twitter_active, R.drawable.twitter_unlock);

		// A saved selection replaces the defaults, so services the user turned off stay off after
		// recreation.
		if(savedInstanceState!=null && savedInstanceState.containsKey(KEY_SERVICES)){
			services = (HashSet<String>) savedInstanceState.getSerializable(KEY_SERVICES);
		}else{
			// With no saved state, every service the user already has linked is preselected.
			if(ServiceButtonUtils.hasService(1))
				services.add("facebook");

			if(ServiceButtonUtils.hasService(2))
				services.add("twitter");
		}

		// Button states are refreshed only after the set is filled, so they match the restored or
		// default selection.
		thirdPartyServices.update_services_buttons();

		showInCompactMode(false);
		updateShareBackground();

		text = (EditText) root.findViewById(R.id.share_text);
		text.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				updateShareBackground();
			}

		});

		thirdPartyServices.onRestoreSavedInstance(savedInstanceState);

		return root;
	}

	public boolean underTwitterLimit(){
		// Passes when there is no text yet, the text is shorter than 117 characters, or Twitter is
		// not selected; a 117-character message with Twitter selected fails, the same one with
		// only Facebook passes.
		return text == null || text.getText() == null || text.getText().length() < 117 || !services.contains("twitter");
	}
	
	public void updateShareBackground(){
		// The "tap services" hint shows only while nothing is selected.
		tapServices.setVisibility(services.size() == 0 ? View.VISIBLE : View.INVISIBLE);
		
		// Both share buttons are enabled together, since only one of them is visible at a time.
		if ((services.size() > 0) && underTwitterLimit()) {
			
			shareButton.setEnabled(true);
			shareButtonCompat.setEnabled(true);
			
		} else {

			shareButton.setEnabled(false);
			shareButtonCompat.setEnabled(false);

		}
	}
	

	/**
	 * Bridges the shared service-button helper to this fragment's view and selection set; add and
	 * remove re-check the share buttons right after changing the set.
	 */
	ServiceButtonUtils.ThirdPartyServices thirdPartyServices = new ServiceButtonUtils.ThirdPartyServices() {

		@Override
		public View root() {
			return root;
		}

		@Override
		public FragmentManager fragmentManager() {
			return getFragmentManager();
		}

		@Override
		public boolean contains(String serviceName) {
			return services.contains(serviceName);
		}

		@Override
		public void add(String serviceName) {
			services.add(serviceName);
			updateShareBackground();
		}

		@Override
		public void remove(String serviceName) {
			services.remove(serviceName);
			updateShareBackground();
		}

	};
	
	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		out.putSerializable(KEY_SERVICES, services);

		thirdPartyServices.onSaveInstanceState(out);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.unlock_share: case R.id.unlock_share_compat:
				// Repeats the enable check so a click cannot share with no service selected or a
				// message over the Twitter limit.
				if(services.size() == 0 || !underTwitterLimit())
					break;
				
				doUnlockCall(text.getText().toString());
				
				
				Tools.createFile("PhotoFiltering.UnlockFilter");
				
				// The success message and the dialog dismissal follow right after the request is
				// started; nothing here waits for its response.
				Advice.Meissner().says(R.string.stu_success_dialog);
				((UnlockFilterDialogFragment)getParentFragment()).dismiss();
				
				new Track.Event("Share to unlock filters ")
				.param("method sharing",services_analytics())
				.send();
				
				
				break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		thirdPartyServices.onResume();
	}

	/**
	 * Posts the message and selected services to the user's unlock endpoint through a background
	 * task.
	 */
	void doUnlockCall(String message){
		RequestBuilder r = ObviTro.path("/v2/users/me/unlock")
						      .with(App.the().account())
				              .paramEncoded("services", TextUtils.join(",", services))
				              .param("message", message)
				              .post(); 
		   new ObviTroTask().setRequestBuilder(r).start(App.the()); 
		   
		   // The local account is marked as having filters unlocked and saved right after the
		   // request is started, so the local flag does not depend on the server's reply in this
		   // code.
		   Account account = App.the().account();
		   account.settings.filters_unlocked = true;
		   App.the().setCurrentUser(account);
		   account.save();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FilterUnlockActivity) activity;
		// Listens to layout changes of the activity's content view so compact mode can follow
		// changes in screen height.
		activity.findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(UnlockFilterShareFragment.this);
	}

	@Override
	public void onDetach() {
		// The listener is removed before activity is cleared, because the lookup needs the
		// activity.
		activity.findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(UnlockFilterShareFragment.this);
		activity = null;
		super.onDetach();
	}

	@Override
	public void onGlobalLayout() {
		// Guards against layout callbacks that arrive after onDetach has cleared the activity.
		if(activity == null)
			return;

		int globalH = activity.findViewById(android.R.id.content).getHeight();
		dialogH = Math.max(dialogH, root.getHeight());

		// Example: content height 800 and panel height 820 give compact mode; if the content later
		// grows to 900, normal mode returns.
		showInCompactMode(dialogH >= globalH);
	}
	
	/**
	 * Compact mode swaps the main share button for the compact one and left-aligns the title;
	 * normal mode does the reverse and centres it.
	 */
	public void showInCompactMode(boolean value) {
		if (value) {
			shareButton.setVisibility(View.GONE);
			shareButtonCompat.setVisibility(View.VISIBLE);
			title.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		} else {
			shareButton.setVisibility(View.VISIBLE);
			shareButtonCompat.setVisibility(View.GONE);
			title.setGravity(Gravity.CENTER);
		}
		
	}
	 
	/**
	 * Analytics label: one service gives its own name, both give "facebook_twitter", and any other
	 * size gives an empty string.
	 */
	private String services_analytics(){
	    
		String s = "";
		
		switch(services.size()){
			case 1: 
			s = services.iterator().next();
			break;
			case 2: 
				s = "facebook_twitter";
				break;
		
		}
		
		return s;
	}
	

}
