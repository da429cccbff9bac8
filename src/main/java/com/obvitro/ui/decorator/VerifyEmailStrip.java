/*
 * Adds a tappable header strip to a list when the account is a market seller with seller data and
 * an unverified market email. The strip is inflated once per view, and tapping it posts an
 * OnTap.SellerEmail event on the context's bus. syncUI later adds or removes the strip as that
 * condition changes. onDropView drops both the strip and the adapter, so syncUI does nothing until
 * setupRecycler runs again. configFor accepts a route only when App.isSelf holds for its id
 * parameter.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.router.AbstractRouter;
import com.squareup.otto.Bus;

/**
 * Header strip asking market sellers to verify their email.
 */
public class VerifyEmailStrip extends Deco {

    WrapAdapter wrapAdapter;
    View strip;

    @Override
    public void setupRecycler(RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        this.wrapAdapter = wrapAdapter;

        if(this.strip == null){
            this.strip = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.row_verify_email, recyclerView, false);
            this.strip.setOnClickListener(new OnStripClickListener());
        }

        if(shouldDisplayVerifyStrip()){
            this.wrapAdapter.addHeader(strip);
        }
    }

    /**
     * All four conditions must hold. hasAccount is checked first, so account() is read only when
     * an account exists.
     */
    public static boolean shouldDisplayVerifyStrip() {
        return App.the().hasAccount() && App.the().account().settings.account_market_seller &&
               App.the().account().sellerData != null && !App.the().account().isMarketEmailVerified();
    }

    @Override
    public void onDropView(View view) {

        this.wrapAdapter = null;
        this.strip = null;
    }

    public void syncUI(boolean shouldDisplayVerifyStrip){
        // Does nothing before setupRecycler has run or after onDropView has cleared the strip and
        // adapter.
        if(this.strip != null && this.wrapAdapter != null){
            if(shouldDisplayVerifyStrip) this.wrapAdapter.addHeader(strip);
            else this.wrapAdapter.removeHeader(strip, true);
        }
    }

    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext routeContext, Object config, Bundle state) {
        String id = (String) routeContext.getParams().get("id");
        return App.isSelf(id);
    }

    private static class OnStripClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With no bus in the view's context, the tap is ignored.
            Bus bus = BusService.get(v.getContext());
            if(bus != null){
                bus.post(new OnTap.SellerEmail(0));
            }
        }
    }
}
