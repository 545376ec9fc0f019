package com.lanrato.riversdk.core.eventbus;

/**
 * Receives the params of the events it subscribed to while it is active, after its delay (ms)
 * where the poster honours one.
 */
public interface ISubscriber<T> {
    boolean getActive();

    long getDelay();

    void onReceive(T params);
}
