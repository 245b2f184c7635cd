/*
 * Wraps a list of Tip objects that starts empty and can be replaced with setTips.
 */
package com.main.apps.sdk.storage;

import java.util.ArrayList;

public class DayTipContainer {

    private ArrayList<Tip> tips = new ArrayList<Tip>();

    /**
     * Returns null when the list is empty or set to null, because the resulting exception is
     * caught.
     */
    public Tip getLastTip(){
        try{
            return getTips().get(getTips().size()-1);
        }catch (Exception e ){

        }
        return null;
    }

    public ArrayList<Tip> getTips() {
        return tips;
    }

    public void setTips(ArrayList<Tip> tips) {
        this.tips = tips;
    }
}
