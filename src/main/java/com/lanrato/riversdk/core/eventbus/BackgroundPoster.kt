/*
 * Hands an event's params to a subscriber through TaskExecutor.execute. The subscriber's delay is
 * not applied, and whether the subscriber is active is checked only when the task runs.
 */
package com.lanrato.riversdk.core.eventbus

import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.eventbus.model.EventMessage

/**
 * 将消息发布在后台线程中
 */
class BackgroundPoster : Poster<EventMessage<*>> {
    override fun execute(iSubscriber: ISubscriber<*>, event: EventMessage<*>) {
        TaskExecutor.getInstance().execute {
            // Checked inside the task, so a subscriber made inactive between posting and running
            // gets nothing.
            if (iSubscriber.active) {
                (iSubscriber as ISubscriber<Any>).onReceive(event.params)
            }
        }
    }
}
