package task.trigger

import k.c.a.b.trigger.TriggerType

/** A device state that a task waits for (execute trigger) or that stops it (interruption trigger). */
data class Trigger(val type: TriggerType)
