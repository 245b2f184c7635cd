// Stand-in for Play services ads' MobileAds: initialisation completes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener l) {
        // Reports completion on the next main-loop turn, with no adapter states.
        new Handler(Looper.getMainLooper()).post(() -> l.onInitializationComplete(new InitializationStatus()));
    }
}
