package com.main.apps.aiapp.storage;

/**
 * An item of a multi-select picker: the text shown, the value handed back when it is picked, an
 * optional group header and its checked state.
 */
public class CheckContainer {

    private String text;
    private boolean checked;

    public CheckContainer(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    public String getText() {
        return text;
    }

    /**
     * The base item hands back its text as its value; subclasses override this.
     */
    public String getValue() {
        return text;
    }

    /**
     * No group by default. SelectCheckFragment with showHeaders calls equalsIgnoreCase on this, so
     * base items must not be listed with headers on.
     */
    public String getGroup() {
        return null;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
