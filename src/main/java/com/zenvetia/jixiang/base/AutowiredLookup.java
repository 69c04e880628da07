package com.zenvetia.jixiang.base;

import com.therouter.inject.DebugOnlyKt;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Lets {@code TheRouter.inject} reach a screen's {@code __TheRouter__Autowired} class. TheRouter's
 * Gradle plugin would wire it in, or its debug lookup would find it in the app's dex file, which
 * the JVM does not have; here it is looked up by its name and put in the same index.
 */
final class AutowiredLookup {
    private AutowiredLookup() {
    }

    static void register(Class<?> type) {
        HashMap<Class<?>, Method> index = DebugOnlyKt.getAutowiredIndex();
        if (index.containsKey(type)) {
            return;
        }
        try {
            Class<?> injector = Class.forName(type.getName() + "__TheRouter__Autowired");
            index.put(type, injector.getMethod("autowiredInject", type));
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // A screen without route parameters has no injector.
        }
    }
}
