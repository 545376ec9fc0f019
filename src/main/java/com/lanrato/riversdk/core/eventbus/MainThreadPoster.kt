/*
 * Schedules delivery of an event's params through TaskExecutor.executeDelayed, waiting for the
 * subscriber's own delay. Whether the subscriber is active is checked when the task fires.
 */
package com.lanrato.riversdk.core.eventbus

import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.eventbus.model.EventMessage

/**
 * 将消息发布在主线程上
 */
class MainThreadPoster : Poster<EventMessage<*>> {
    override fun execute(iSubscriber: ISubscriber<*>, event: EventMessage<*>) {
        TaskExecutor.getInstance().executeDelayed({
            // Because this runs after the delay, a subscriber deactivated during the wait is
            // skipped.
            if (iSubscriber.active) {
                (iSubscriber as ISubscriber<Any>).onReceive(event.params)
            }
        }, iSubscriber.delay)
    }
}
