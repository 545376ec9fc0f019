// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging). There is
// no messaging service: the token is one random id made per install and the subscribed topics are a
// set, both kept in the application's SharedPreferences file "stub_firebase_messaging". With no
// application running (ActivityThread has none) the tasks fail.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS = "stub_firebase_messaging";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return Task.forException(new IOException("no application to keep the token"));
        }
        String token = prefs.getString("token", null);
        if (token == null) {
            // A 32-character hex string, far shorter than the tokens Firebase issues; it stays the
            // same until the app's data is cleared.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return Task.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return changeTopics(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return changeTopics(topic, false);
    }

    /**
     * Any topic name is accepted here; Firebase rejects names outside its allowed character
     * pattern with IllegalArgumentException.
     */
    private synchronized Task<Void> changeTopics(String topic, boolean subscribe) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return Task.forException(new IOException("no application to keep the topics"));
        }
        Set<String> topics = new HashSet<String>(prefs.getStringSet("topics", new HashSet<String>()));
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        prefs.edit().putStringSet("topics", topics).commit();
        return Task.forResult(null);
    }

    private static SharedPreferences prefs() {
        Context context = ActivityThread.currentApplication();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
