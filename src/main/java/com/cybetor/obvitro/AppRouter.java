/*
 * Builds the app's router once: a RouterLoader is set up with a fixed chain of plugins, fed a
 * navigation map read with Kryo from an asset, and the resulting router gets device-type global
 * params. The loader stays in a static field so that a later map can be merged into an existing
 * router by forceApplyDiffToExistingRouter, which therefore needs buildRouter to have run first.
 */
package com.cybetor.obvitro;

import android.content.res.AssetManager;

import com.cybetor.obvitro.utils.Log;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.router.ActivityPlugin;
import com.obvitro.router.DecoratorsPlugin;
import com.obvitro.router.GridPlugin;
import com.obvitro.router.HolderPlugin;
import com.obvitro.router.plugin.KDecoratorsPlugin;
import com.obvitro.router.NewsIconPlugin;
import com.obvitro.router.RedirectPlugin;
import com.obvitro.router.RequestPlugin;
import com.obvitro.router.Router;
import com.obvitro.router.RouterLoader;
import com.obvitro.router.TypePlugin;
import com.obvitro.router.UrlPlugin;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Handles everything regarding Router
 */

public class AppRouter {
  public static final String NAVIGATION_FILE = "navigation.kryo";

  private static RouterLoader sLoader;
  private static boolean diffApplied;

  public static Router buildRouter(App app) {
    // sLoader doubles as the built-once flag, so a second call in the same process throws.
    if (sLoader != null) throw new IllegalStateException("Router has been built already!");
    sLoader = RouterLoader.prepare()
                        .plugin(new DecoratorsPlugin())
                        .plugin(new KDecoratorsPlugin())
                        .plugin(new RequestPlugin())
                        .plugin(new GridPlugin())
                        .plugin(new TypePlugin())
                        .plugin(new HolderPlugin())
                        .plugin(new RedirectPlugin())
                        .plugin(new UrlPlugin())
                        .plugin(new NewsIconPlugin())
                        .plugin(new ActivityPlugin())
                        ;

    // If the asset is missing or unreadable, loadSync returns null and that null is what gets
    // passed to load.
    Map<String, Object> map = defaultRouterMap(app);
    return sLoader.load(map)
                  .globalParam("isTablet", DeviceInfo.get(app).isTablet)
                  .globalParam("isPhone", DeviceInfo.get(app).isPhone)
                  .globalParam("devHost", "")
                  ;
  }

  private static Map<String, Object> defaultRouterMap(App app) {
    // default map
    return loadSync(NAVIGATION_FILE);
  }

  public static Map<String, Object> routerMapFromBase64(String b64) {
    return null;
  }

  static HashMap loadSync(String filePath) {
    // A new Kryo instance is made on each call.
    Kryo kryo = new Kryo();

    try {
      AssetManager assetManager = App.the().getAssets();
      InputStream inputStream = assetManager.open(filePath);
      Input input = new Input(inputStream);
      try {
        // A LinkedHashMap keeps the entries in the order they were written.
        return kryo.readObject(input, LinkedHashMap.class);
      } finally {
        // Closed in finally, whether or not readObject throws.
        input.close();
      }
    } catch (FileNotFoundException e) {
      // A missing file is only a warning; any other failure is logged as an error. In both cases
      // the method falls through and returns null.
      Log.w("loadSync", "load() error: file missing");
    } catch (Throwable e) {
      Log.e("loadSync", "load() error", e);
    }

    return null;
  }

  public static void forceApplyDiffToExistingRouter(Router oldRouter, Map<String, Object> router) {
    // Cached lookups are dropped before the new entries are merged in.
    oldRouter.clearCache();
    // Relies on buildRouter having set sLoader; before that it is null.
    sLoader.loadInto(router, oldRouter);
  }
}
