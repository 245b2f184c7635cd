package com.main.apps.aiapp.storage;

/**
 * Prediction type of the bet generator, picked by its code.
 */
public class RemotePrediction extends CheckContainer {

    public String label;
    public String code;

    public RemotePrediction() {
        // The base text stays null; label and code back getText and getValue.
        super(null, false);
    }

    @Override
    public String getText() {
        return label;
    }

    @Override
    public String getValue() {
        return code;
    }
}
