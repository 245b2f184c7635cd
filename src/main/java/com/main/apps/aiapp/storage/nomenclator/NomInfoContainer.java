package com.main.apps.aiapp.storage.nomenclator;

/**
 * Explanation of one odd title, listed under its group.
 */
public class NomInfoContainer {

    public String title;
    public String explanation;
    /**
     * Plain text key; entries with equal group text fall under the same heading.
     */
    public String group;
}
