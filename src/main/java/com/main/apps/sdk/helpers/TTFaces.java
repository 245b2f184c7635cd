/*
 * Creates a Typeface from a font file path relative to the assets folder. It fails with a
 * described NullPointerException when no Context is given.
 */
package com.main.apps.sdk.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class TTFaces {

    public static Typeface getFont(Context context, String fontName){

        if(context == null){
            throwExcNull();
        }

        //fontName - relatively to ASSET path
        return Typeface.createFromAsset(context.getAssets(), fontName);
    }

    private static void throwExcNull(){
        throw new NullPointerException("TypeFace Context not set!");
    }

}
