/*
 * Pads day numbers below 10 with a leading zero, e.g. 7 becomes "07".
 */
package com.main.apps.sdk.helpers;

public class TextUtils {


    public static String intToDate(int day){
        if(day >= 10) return day + "";
        else return "0" + day;
    }

}
