package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the Fabric crash-reporting service, which is not rebuilt here: it only notes
 * the kits that the app starts, so that the app's start runs.
 */
public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "stand-in: " + kit.getClass().getSimpleName() + " started for " + context.getPackageName());
        }
        return new Fabric();
    }
}
