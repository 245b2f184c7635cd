/*
 * Holds the two strings passed to its constructor in the public fields p and c.
 */
package com.main.apps.sdk.storage;

public class Prediction {

    public String p;
    public String c;

    public Prediction(String _p, String _c){
        p = _p;
        c = _c;
    }
}
