/*
 * Shows a fixed card asking the user to enable location, with a full-width square image, and posts
 * a code-9 card event when the photo is tapped. GotPermission is a PermissionControl action: when
 * run, it publishes an action to the "discover" list and then asks the fused location provider for
 * a location.
 */
package com.obvitro.holders;

import android.view.View;

import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.storage.BatchStorage;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;
import com.obvitro.sdk.CardItem;
import com.obvitro.storage.Storage;
import com.obvitro.ui.util.PermissionControl;

@Layout(R.layout.card_enable_location)
@SubType("enableLocation")
public class CardLocation extends CardContent {

    /**
     * Server file id of the fixed card image; getSquareThumbnail combines it with the width.
     */
    public static final String FILE_ID = "9371dc14024a772bb1c2f3976276832a9dd21129-1428648812";

    public CardLocation(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindCardItem(CardItem cardItem, int position) {
        // The card uses the full screen width and caps it at 4096 pixels; a 5000-pixel-wide screen
        // requests 4096.
        int width = DeviceInfo.get(itemView).widthPixels;

        if (width > 4096) {
            width = 4096;
        }

        String url = Tools.getSquareThumbnail(width, FILE_ID);
        // The same value is passed as width and height, because the thumbnail is square.
        picassoLoad(url, width, width);

        subtitle.setText(R.string.card_location_info);
        category.setText(R.string.enable);
    }

    @OnClick(R.id.card_photo)
    public void onCardTap(View view) {
        // Without a bus the tap is ignored, so no event is posted.
        if (bus == null) {
            return;
        }
        // Code 9 identifies the enable-location card.
        bus.post(new OnTap.Card(this, view, 9, currentCartItem));
    }

    /**
     * Runs when PermissionControl invokes it. It first publishes to the "discover" list and then
     * requests a location fix.
     */
    public static class GotPermission implements PermissionControl.Actionable {
        @Override
        public void run(PermissionControl permissionControl) {
            BatchStorage
                    .getInstance()
                    .obtainList("discover")
                    .publish(
                            new Storage.Subscription.Action("got location permission")
                    );
            App.the().getFusedLocationProvider().requestLocation();
        }
    }
}
