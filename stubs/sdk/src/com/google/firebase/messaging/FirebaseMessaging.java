// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: keeps the subscribed topics.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = ConcurrentHashMap.newKeySet();

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    /**
     * Returns void here; the real method returns a Task.
     */
    public void subscribeToTopic(String topic) { topics.add(topic); }

    public void unsubscribeFromTopic(String topic) { topics.remove(topic); }

    /** Test accessor: the topics subscribed now. */
    public Set<String> getSubscribedTopics() { return topics; }
}
