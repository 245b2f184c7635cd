package com.main.apps.aiapp.storage;

/**
 * One game statistic with the home and away values.
 */
public class Statistic {

    public String type;
    /**
     * Both values stay text as received; nothing here parses them.
     */
    public String home;
    public String away;
}
