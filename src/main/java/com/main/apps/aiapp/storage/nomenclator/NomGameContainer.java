package com.main.apps.aiapp.storage.nomenclator;

/**
 * One cell of a game screen odds row: "pink" title, "gray" odd with its code, or "empty".
 */
public class NomGameContainer {

    public String type;
    public String title;
    /**
     * Only cells with a code can be found by NomContainer.getShortLabelByCode.
     */
    public String code;
}
