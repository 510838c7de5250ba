// Stand-in for the call engine's native bridge: a handle for a Java object, and the object back.
package com.tencent.cloud.tuikit.engine.impl.call;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TUICallEngineJni {
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();

    public static long getJObjectAddress(Object object) {
        long handle = System.identityHashCode(object);
        objects.put(handle, object);
        return handle;
    }

    public static Object getObject(long handle) {
        return objects.get(handle);
    }
}
