package com.obvitro.router.plugin;

import android.os.Bundle;

import com.obvitro.router.AbstractRouter;
import com.obvitro.router.DecoratorsPlugin;

import java.lang.reflect.Field;

/**
 * Support for:
 * kdecorators, decorators written in Kotlin: their configFor sits on a companion object that
 * implements {@link ConfigFor}.
 */
public class KDecoratorsPlugin extends DecoratorsPlugin {

    public interface ConfigFor {
        boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object config, Bundle bundle);
    }

    public KDecoratorsPlugin() {
        super("kdecorators");
    }

    @Override
    protected boolean configFor(Class<?> decorator, AbstractRouter<Bundle, Bundle>.RouteContext context, Object config, Bundle output) {
        try {
            Field companion = decorator.getField("Companion");
            Object value = companion.get(null);
            if (value instanceof ConfigFor) return ((ConfigFor) value).configFor(context, config, output);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // no companion: always used
        }
        return super.configFor(decorator, context, config, output);
    }
}
