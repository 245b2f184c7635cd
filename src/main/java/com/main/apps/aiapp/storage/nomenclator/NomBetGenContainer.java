package com.main.apps.aiapp.storage.nomenclator;

/**
 * Bet generator prediction: long name, short name and code.
 */
public class NomBetGenContainer {

    public String l_name;
    public String s_name;
    /**
     * NomContainer calls equalsIgnoreCase on this, so every non-null entry needs a code.
     */
    public String code;
}
