package task.trigger

/** Whether the SDK's task service is bound; nothing binds it yet, so it reports NOT_BOUND. */
class ActivityBinder {
    fun getState() = State.NOT_BOUND

    enum class State {
        NOT_BOUND, BOUND;

        /**
         * Only BOUND counts as ready, and getState never returns it.
         */
        fun isReady() = this == BOUND
    }
}
