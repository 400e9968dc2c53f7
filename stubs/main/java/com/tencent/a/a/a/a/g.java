package com.tencent.a.a.a.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the class inside the old WeChat SDK that ShareToThirdView clears by reflection: the one
 * static instance V, whose map U keeps the context of each registered app id.
 */
public class g {
    private static g V;
    private final Map<String, Context> U = new HashMap<>();

    public static synchronized void put(String appId, Context context) {
        if (V == null) {
            V = new g();
        }
        V.U.put(appId, context);
    }

    public static synchronized void remove(String appId) {
        if (V != null) {
            V.U.remove(appId);
        }
    }
}
