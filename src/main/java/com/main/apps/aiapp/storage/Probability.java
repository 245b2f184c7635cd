package com.main.apps.aiapp.storage;

/**
 * Home win, draw and away win probabilities in percent.
 */
public class Probability {

    /**
     * All three stay text; nothing here parses or checks their range.
     */
    public String prob_HW;
    public String prob_D;
    public String prob_AW;
}
