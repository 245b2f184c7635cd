// Stand-in for Play services ads' LoadAdError.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    LoadAdError(int code, String message, String domain) { super(code, message, domain); }
}
