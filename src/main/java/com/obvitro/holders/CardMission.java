/*
 * Shows a mission card: a category label, the mission title, an optional "by partner" line, the
 * prize caption and a square header image sized to one grid column. Tapping the photo posts a
 * code-2 card event. The views come from CardContent plus the author and prize fields, which
 * create binds.
 */
package com.obvitro.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;
import com.obvitro.sdk.CardItem;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;

@Layout(R.layout.card_mission)
@SubType("mission")
public class CardMission extends CardContent {

    @BindView(R.id.card_mission_author) TextView author;
    @BindView(R.id.card_mission_prize) TextView prize;

    public CardMission(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        super.create();
        // Binds author and prize. Running after super.create keeps the base setup first.
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindCardItem(CardItem cardItem, int position) {
        // Nothing is updated when the item or its mission is null.
        if (cardItem == null || cardItem.mission == null) {
            return;
        }

        Mission mission = cardItem.mission;
        category.setText(R.string.mission);
        subtitle.setText(cardItem.mission.title);
        // The author line stays empty unless partnerName has text; otherwise it is formatted
        // through the missions_by string.
        String authorText = "";
        if (!TextUtils.isEmpty(mission.partnerName))
            authorText = App.the().getResources().getString(R.string.missions_by, mission.partnerName);
        author.setText(authorText);
        prize.setText(cardItem.mission.prizeCaption);

        // Without a header photo the text is set and no image load is started.
        Photo photo = mission.headerPhoto;
        if (photo == null) {
            return;
        }

        // Width is the screen width divided by the column count; 1080 pixels over 2 columns gives
        // 540, and any result above 4096 is capped.
        int width = DeviceInfo.get(itemView).widthPixels / App.the().getResources().getInteger(R.integer.card_columns);
        if (width > 4096) {
            width = 4096;
        }
        String url = Tools.getSquareThumbnail(width, photo.file_id);
        picassoLoad(url, width, width);
    }

    @OnClick(R.id.card_photo)
    public void onCardTap(View view) {
        if (bus == null) {
            return;
        }
        // Code 2 identifies a mission card tap.
        bus.post(new OnTap.Card(this, view, 2, currentCartItem));
    }
}
