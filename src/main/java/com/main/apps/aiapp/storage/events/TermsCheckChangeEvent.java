/*
 * Carries no fields, so the event's type alone is the message.
 */
package com.main.apps.aiapp.storage.events;

public class TermsCheckChangeEvent {
}
