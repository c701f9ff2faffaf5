// Stand-in for Fabric (Fabric is not served here): keeps the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric instance;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            for (Kit kit : kits) {
                kit.start(app);
            }
            instance = new Fabric(new ArrayList<>(Arrays.asList(kits)));
        }
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (instance == null) return null;
        for (Kit kit : instance.kits) {
            if (type.isInstance(kit)) return type.cast(kit);
        }
        return null;
    }
}
