package com.lanrato.riversdk.core.eventbus;

/**
 * Delivers an event to a subscriber, on the thread the poster stands for.
 */
public interface Poster<E> {
    void execute(ISubscriber<?> iSubscriber, E event);
}
