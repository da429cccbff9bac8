/*
 * Provides market items parsed from the bundled mock_releases.json asset to the decorators on
 * scope entry; any read or parse failure is swallowed and nothing is provided.
 */
package com.obvitro.ui.decorator;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.MarketItem;

import mortar.MortarScope;

import org.json.JSONArray;

public class MockReleases extends Deco {
    @Override
    protected void onEnterScope(MortarScope scope) {
        try {
            String jsonStr = Tools.readAssetTextFile(App.the(), "mock_releases.json");
            JSONArray releasesJSON = new JSONArray(jsonStr);
            getDecorators().onDataProvided(this, MarketItem.fromJSONArray(releasesJSON));
        } catch (Exception ignored) {
        }
    }
}
