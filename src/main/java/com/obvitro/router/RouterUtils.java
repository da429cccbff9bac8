package com.obvitro.router;

/**
 * Class lookup for the names the navigation map gives.
 */
public class RouterUtils {

    /**
     * A name with a dot is taken as a full class name, any other is looked up in the package.
     * Returns null when there is no such class.
     */
    public static Class<?> classForName(String packageName, String name) {
        try {
            return Class.forName(name.indexOf('.') > 0 ? name : packageName + "." + name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** the first package that holds the class, null when none does */
    public static Class<?> classForName(String[] packageNames, String name) {
        for (String packageName : packageNames) {
            Class<?> clazz = classForName(packageName, name);
            if (clazz != null) return clazz;
        }
        return null;
    }
}
