// Stand-in for Play services ads' InitializationStatus (a type only).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
