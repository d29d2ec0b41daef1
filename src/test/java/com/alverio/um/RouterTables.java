package com.alverio.um;

import com.alibaba.android.arouter.core.LogisticsCenter;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The host's part of ARouter's start: on a device its build plugin registers the generated route
 * tables, found in the app's dex. Under Robolectric there is no dex, so the tables compiled into
 * target/classes are handed to the library's own LogisticsCenter.register, then the router finishes
 * its start as it would after a scan.
 */
public final class RouterTables {
    private static final String PACKAGE = "com.alibaba.android.arouter.routes";

    private RouterTables() {}

    /** Call after the Application has run ARouter.init. */
    public static void load() throws Exception {
        Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        File[] tables = new File("target/classes/" + PACKAGE.replace('.', '/')).listFiles();
        if (tables != null) {
            for (File table : tables) {
                String name = table.getName();
                if (name.endsWith(".class") && !name.contains("$$Group$$")) {
                    register.invoke(null, PACKAGE + "." + name.substring(0, name.length() - ".class".length()));
                }
            }
        }
        Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
        afterInit.setAccessible(true);
        afterInit.invoke(null);
    }
}
