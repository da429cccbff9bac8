package com.obvitro.router;

import android.os.Bundle;

/**
 * Support for:
 * type, the screen's type number ("NavIntent.key.type") or a type name ("NavIntent.key.typeString")
 */
public class TypePlugin extends RouterLoader.Plugin {

    public TypePlugin() {
        super("type");
    }

    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object data, Bundle output) {
        if (data instanceof Number) {
            output.putInt("NavIntent.key.type", ((Number) data).intValue());
        } else if (data instanceof String) {
            output.putString("NavIntent.key.typeString", (String) data);
        }
    }
}
