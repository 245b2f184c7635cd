package com.main.apps.aiapp.ui.account.events;

/**
 * EventBus marker event: the login state changed, so the side menu is rebuilt.
 */
public class MenuRefreshEvent {
}
