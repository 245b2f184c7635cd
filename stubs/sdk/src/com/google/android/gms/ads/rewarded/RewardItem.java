// Stand-in for Play services ads' RewardItem (the callers read none of its members).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
