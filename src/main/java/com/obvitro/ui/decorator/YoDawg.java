/*
 * Route config hook that, in dev builds only, patches the running app router with a diff passed as
 * a route parameter, and always accepts the route.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.router.AbstractRouter;
import com.cybetor.obvitro.AppRouter;
import com.obvitro.router.Router;

import java.util.Map;

public class YoDawg extends Deco {

    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object id, Bundle bundle) {

        boolean devBuild = Track.isDev();
        if(devBuild) {
            // dev builds only: apply a base64 encoded router diff to the running router
            String diff = (String) context.getParams().get("diff");
            // A null decode result skips the patch; non-dev builds never read the "diff"
            // parameter.
            Map<String, Object> applied = AppRouter.routerMapFromBase64(diff);
            if (applied != null) {
                AppRouter.forceApplyDiffToExistingRouter(Router.from(App.the()), applied);
            }
        }

        return true;
    }
}
