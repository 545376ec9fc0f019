/*
 * Keeps, per event name, a list of subscriptions, each pairing a subscriber with the poster chosen
 * when it subscribed. post looks up the list for the name and hands the message to each poster in
 * list order, and the poster decides the thread. The map and lists are concurrent, so subscribing,
 * unsubscribing and posting can come from different threads.
 */
package com.lanrato.riversdk.core.eventbus;

import com.lanrato.riversdk.core.eventbus.model.EventMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the SDK's events on: subscribers register for an event name and get each EventMessage
 * posted under it, on the main thread (after their delay) or on a background thread.
 */
public class EventBus {
    public static final int THREAD_MAIN = 0;
    public static final int THREAD_BACKGROUND = 1;

    private static final EventBus INSTANCE = new EventBus();

    private final Poster<EventMessage<?>> mainThreadPoster = new MainThreadPoster();
    private final Poster<EventMessage<?>> backgroundPoster = new BackgroundPoster();
    private final Map<String, List<Subscription>> subscriptions = new ConcurrentHashMap<String, List<Subscription>>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void subscribe(String event, ISubscriber<?> subscriber, int threadMode) {
        List<Subscription> list = subscriptions.get(event);
        if (list == null) {
            // putIfAbsent followed by get makes two racing first subscribers share one list
            // instead of one overwriting the other's.
            subscriptions.putIfAbsent(event, new CopyOnWriteArrayList<Subscription>());
            list = subscriptions.get(event);
        }
        // Any threadMode other than THREAD_MAIN, for example 2, gets the background poster.
        list.add(new Subscription(subscriber, threadMode == THREAD_MAIN ? mainThreadPoster : backgroundPoster));
    }

    public void unsubscribe(String event, ISubscriber<?> subscriber) {
        List<Subscription> list = subscriptions.get(event);
        if (list != null) {
            // Removing inside this loop is allowed because a CopyOnWriteArrayList iterator walks a
            // snapshot; matching is by identity, so every subscription of this subscriber for the
            // event goes.
            for (Subscription subscription : list) {
                if (subscription.subscriber == subscriber) {
                    list.remove(subscription);
                }
            }
        }
    }

    public void post(String event, EventMessage<?> message) {
        List<Subscription> list = subscriptions.get(event);
        // An event nobody subscribed to is dropped without error.
        if (list != null) {
            for (Subscription subscription : list) {
                subscription.poster.execute(subscription.subscriber, message);
            }
        }
    }

    private static class Subscription {
        final ISubscriber<?> subscriber;
        final Poster<EventMessage<?>> poster;

        Subscription(ISubscriber<?> subscriber, Poster<EventMessage<?>> poster) {
            this.subscriber = subscriber;
            this.poster = poster;
        }
    }
}
