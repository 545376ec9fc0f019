package com.lanrato.riversdk.core.eventbus.model;

/**
 * One posted event and the params it carries to subscribers.
 */
public class EventMessage<T> {
    private final T params;

    public EventMessage(T params) {
        this.params = params;
    }

    public T getParams() {
        return params;
    }
}
