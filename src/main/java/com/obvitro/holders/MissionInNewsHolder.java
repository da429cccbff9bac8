/*
 * Binds a Mission to a news list card whose width is computed so a configured number of cards fit
 * across the content width. create must run before bind, since bind reads the resources and the
 * sizes that create stores. bind picks a thumbnail by comparing the photo's aspect ratio with the
 * card's, and loads it with Picasso only when UserAgreementFragment.canIntoInternetz() allows.
 * Tapping the backdrop posts the bound mission on the bus.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.UserAgreementFragment;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.widgets.PressStateImageView;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.sdk.Mission;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

@Layout(R.layout.row_mission_in_news)
public class MissionInNewsHolder extends GenericHolder<Mission> {

    @BindView(R.id.mission_title)
    TextView title;
    @BindView(R.id.mission_subtitle)
    TextView subtitle;
    @BindView(R.id.mission_backdrop)
    PressStateImageView backdrop;

    int itemWidth;
    int itemHeight;
    float itemRatio;

    public Bus bus;
    Resources r;

    public MissionInNewsHolder(View view) {
        super(view);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);

        bus = BusService.get(getContext());
        r = App.the().getResources();

        float itemPadding = r.getDimensionPixelSize(R.dimen.news_mission_item_padding);

        float outsidePadding = r.getDimensionPixelSize(R.dimen.news_mission_outside_padding);
        float missionsPerRow = r.getInteger(R.integer.missions_in_news);
        float screenWidth = App.getDeviceInfo().widthPixels * r.getFraction(R.dimen.tablet_content_width, 1, 1);

        // Subtracts the gaps between cards and both outer paddings, then divides; e.g. width 1080,
        // 3 per row, padding 16, outside 24 gives (1080 - 32 - 48) / 3 = 333 after truncation.
        itemWidth = (int) ((screenWidth - ((missionsPerRow - 1) * itemPadding) - (2 * outsidePadding)) / missionsPerRow);
        itemHeight = r.getDimensionPixelSize(R.dimen.header_mission_in_news_height);

        itemRatio = (float) itemHeight / (float) itemWidth;
    }

    @Override
    public void bind(Mission data, int position) {
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Only the width is overridden; the height stays as the layout defines it.
        layoutParams.width = itemWidth;

        title.setText(data.title);
        subtitle.setText(r.getString(R.string.missions_by, data.partnerName));

        String openedPhoto;
        float photoRatio = (float) (data.headerPhoto.height) / data.headerPhoto.width;

        // A photo taller in proportion than the card is requested by width, so its scaled height
        // still covers the card for centerCrop. E.g. with a card ratio of 0.6 and a photo ratio of
        // 0.8, the width decides. Otherwise the height decides.
        if (photoRatio > itemRatio) {
            openedPhoto = Tools.getThumbnailPathByWidth(itemWidth, data.headerPhoto);
        } else {
            openedPhoto = Tools.getThumbnailPathByHeight(itemHeight, data.headerPhoto);
        }

        if(UserAgreementFragment.canIntoInternetz()) {
            Picasso.with(App.the())
                    .load(openedPhoto)
                    .resize(itemWidth, itemHeight)
                    .centerCrop()
                    .tag(App.PICASSO_TAG)
                    .config(App.BITMAP_CONFIG)
                    .placeholder(null)
                    .into(backdrop);
        }
    }

    @OnClick(R.id.mission_backdrop)
    public void onTapBackdrop(View v) {
        // bus is set in create; the check skips posting if create has not run.
        if (bus != null) bus.post(new OnTap.Missions(getData()));
    }
}
