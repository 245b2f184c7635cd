/*
 * Checks that each start subscribes to the "tips_ai" topic only while the stored notifications
 * setting is on. beforeStart clears the subscription, so the first assertion passes only if the
 * app's own start subscribed again. The test then turns notifications off, rebuilds the activity,
 * and expects no topic at all.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;

import com.google.firebase.messaging.FirebaseMessaging;
import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.sdk.helpers.NotificationHandler;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** At each start the topic subscription follows the stored notifications setting (on until turned off). */
public class NotificationsTest extends AppTest {
    @Override
    protected void beforeStart() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("tips_ai");
    }

    @Test
    public void startSubscribesTopicOnlyWhileNotificationsAreOn() {
        assertEquals(Collections.singleton("tips_ai"), FirebaseMessaging.getInstance().getSubscribedTopics());

        NotificationHandler.setNotificationsEnabled(false);
        // The old activity is fully torn down before a new one is built, so the second start runs
        // the subscription logic with the setting just stored.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        screen(MainGamesFragment.class);
        assertEquals(Collections.emptySet(), FirebaseMessaging.getInstance().getSubscribedTopics());
    }
}
