// Stand-in for Azure Communication Services calling (not served by the registry): listeners kept per native handle and event.
package com.azure.android.communication.calling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class d0_2 {
    private static final Map<String, List<Object>> listeners = new ConcurrentHashMap<>();

    static void a(Object owner, long handle, String event, Object listener) {
        listeners.computeIfAbsent(handle + ":" + event, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @SuppressWarnings("rawtypes")
    static List c(Object owner, long handle, String event) {
        List<Object> list = listeners.get(handle + ":" + event);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
}
