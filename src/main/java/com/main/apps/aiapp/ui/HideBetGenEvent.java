/*
 * Marker event with no fields; its type alone carries the message.
 */
package com.main.apps.aiapp.ui;

public class HideBetGenEvent {

    public HideBetGenEvent(){

    }
}
