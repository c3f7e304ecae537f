package k.c.a.b.trigger

import task.trigger.Trigger

/** Builds triggers from the names a config or a stored task holds; unknown names are dropped. */
class TriggerFactory {
    /**
     * Names must match a constant exactly, case included, and the triggers keep the order of the
     * names.
     */
    fun createTriggers(names: List<String>): List<Trigger> =
        names.mapNotNull { name -> TriggerType.values().firstOrNull { it.name == name } }.map(::Trigger)
}
