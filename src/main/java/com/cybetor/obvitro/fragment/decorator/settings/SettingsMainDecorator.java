/*
 * Builds the main settings menu of ten rows and turns row taps into actions. Rows 0 to 5 post an
 * OnTap.Settings event carrying the row index on the activity's bus, for whatever code subscribes
 * to open the matching page. Rows 6 to 9 act here: they open the help site in a browser, open the
 * app's store listing, compose a feedback email, or show a logout confirmation dialog. The order
 * of entries in getList has to match the cases in onItemClick, because a position is all the click
 * handler gets.
 */
package com.cybetor.obvitro.fragment.decorator.settings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.DialogFragment;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.adapter.AbstractSectionAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.SettingsItem;
import com.obvitro.ui.adapters.SettingsSectionsAdapter;
import com.squareup.otto.Bus;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Container of the main settings menu, whose elements are always there.
 * This class sets the data of the view.
 */
public class SettingsMainDecorator extends BaseSettingsDecorator implements
        Decorator.RecyclerDecorator, OnItemClickListener {

    // region Init data
    @Override
    List<SettingsItem> getList() {
        // The array order fixes the positions used by onItemClick: Profile is 0, About is 5, FAQ
        // is 6 and Logout is 9.
        return Arrays.asList(new SettingsItem[]{
                new SettingsItem("KEY_TYPE_SMALL_ICON", fragment.getString(R.string.Settings_Profile), R.drawable.settings_icon_password),
                new SettingsItem("KEY_TYPE_SMALL_ICON", fragment.getString(R.string.Settings_Sharing), R.drawable.settings_icon_sharing),
                new SettingsItem("KEY_TYPE_SMALL_ICON", fragment.getString(R.string.Settings_Notifications), R.drawable.settings_icon_notifications),
                new SettingsItem("KEY_TYPE_SMALL_ICON", fragment.getString(R.string.Settings_NSFW), R.drawable.settings_icon_nsfw),
                new SettingsItem("KEY_TYPE_SMALL_ICON", fragment.getString(R.string.Settings_Email), R.drawable.settings_icon_password),
                new SettingsItem("KEY_TYPE_SMALL_ICON", fragment.getString(R.string.Settings_About), R.drawable.settings_icon_about),

                new SettingsItem("KEY_TYPE_SMALL_ICON", fragment.getString(R.string.Settings_FAQ), R.drawable.settings_icon_faq),
                new SettingsItem("KEY_TYPE_SMALL_ICON", fragment.getString(R.string.Settings_Rate), R.drawable.settings_icon_rate),
                new SettingsItem("KEY_TYPE_SMALL_ICON", fragment.getString(R.string.Settings_Feedback), R.drawable.settings_icon_feedback),

                new SettingsItem("KEY_TYPE_SMALL_ICON", fragment.getString(R.string.Settings_Logout), R.drawable.settings_icon_logout),
        });
    }

    @Override
    protected AbstractSectionAdapter getSectionsAdapter() {
        // Section start positions and header titles are paired by array index, so both arrays must
        // keep the same length and order.
        return new SettingsSectionsAdapter(
                new int[]{0, 6, 11},
                new int[]{R.string.Settings_Sharing_Headler, R.string.Settings_ObviTro,
                        R.string.Settings_Goodbye}
        );
    }
    // endregion

    // region get label
    @Override
    public String getPageName() {
        return "settings";
    }

    @Override
    public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recyclerView,
                              WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        // Registers this decorator as the click target, which routes taps to onItemClick.
        wrapAdapter.setOnItemClickListener(recyclerView, this);
    }
    // endregion

    // region user tapped on recylerView item
    /**
     * This function handles user taping rows on menu
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position, long id, RecyclerView.ViewHolder holder) {
        // The bus is looked up from the host activity on each tap rather than kept in a field.
        Bus bus = BusService.get(fragment.getActivity());
        // Example: tapping Notifications, row 2, posts OnTap.Settings(2). Positions outside 0 to 9
        // match no case and do nothing.
        switch (position) {

            case 0:
                bus.post(new OnTap.Settings(0));
                break;
            case 1:
                bus.post(new OnTap.Settings(1));
                break;
            case 2:
                bus.post(new OnTap.Settings(2));
                break;
            case 3:
                bus.post(new OnTap.Settings(3));
                break;
            case 4:
                bus.post(new OnTap.Settings(4));
                break;
            case 5:
                bus.post(new OnTap.Settings(5));
                break;

            case 6:
                showFAQ();
                break;
            case 7:
                showRateUs();
                break;
            case 8:
                showSendFeedback();
                break;
            case 9:
                showLogoutDialog();
                break;
        }
    }

    public void showFAQ() {
        Track.event("faq");
        // Any Throwable is swallowed, so if no app can show the page the tap simply does nothing.
        try {
            String url = "https://help.example/hc";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            fragment.startActivity(i);
        } catch (Throwable e) {
        }
    }

    public void showRateUs() {
        // Only ActivityNotFoundException is caught; with no store app or browser installed, the
        // tap does nothing.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cybetor.obvitro"));
            // Starts the store screen in its own task rather than on top of this app's back stack.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivity(i);
        } catch (ActivityNotFoundException e) {
        }
    }

    public void showSendFeedback() {
        Intent i = new Intent(Intent.ACTION_SEND);
        // This MIME type narrows the chooser toward apps that accept it.
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@help.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "ObviTro Feedback");

        // Prefills the body with build version, device, user id, display language and firmware,
        // then a blank line where the user's own text starts.
        i.putExtra(Intent.EXTRA_TEXT, ("Android Version: " + App.mBuildVersion + "\nDevice: "
                + App.the().mDevice + "\nUser-ID: " + App.the().account().user.id + "\nLanguage: "
                + Locale.getDefault().getDisplayLanguage() + "\nFirmware: " + App.the().mFirmware
                + "\n\n"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Tools.testIntent receives both the chooser and the raw intent, and its result is what
        // gets started.
        fragment.startActivity(Tools.testIntent(
                Intent.createChooser(i, "Email"), i));
    }

    public void showLogoutDialog() {
        Track.event("log out");

        // The title goes in the fragment arguments so onCreateDialog can read it, even after the
        // framework recreates the fragment from its saved arguments.
        LogoutDialogFragment frag = new LogoutDialogFragment();
        Bundle args = new Bundle();
        int title = R.string.Obvitro_dialog_logout_confirmation;
        args.putInt("title", title);
        frag.setArguments(args);
        // The child fragment manager ties the dialog to the settings fragment rather than to the
        // activity.
        frag.show(fragment.getChildFragmentManager(), "dialog");
    }

    public static class LogoutDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reads the key written by showLogoutDialog; the fragment must be created with those
            // arguments or getArguments() has no title to give.
            int title = getArguments().getInt("title");

            // The positive slot carries the cancel label and only dismisses; the confirm action
            // sits on the negative slot, labelled ok.
            return DialogUtil.getAlertDialogBuilder(getActivity())
                    .setTitle(title)
                    .setPositiveButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismiss();
                                }
                            }
                    )
                    .setNegativeButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The confirmation is tracked before Tools.byeByeMitte runs
                                    // with the host activity.
                                    Track.event("confirm logout");
                                    Tools.byeByeMitte(getActivity());
                                }
                            }
                    )
                    .create();
        }
    }
}
