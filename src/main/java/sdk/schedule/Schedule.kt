package sdk.schedule

/** How often a task scheduled through SdkTaskUseCase runs. */
enum class Schedule {
    /**
     * The one value. A task scheduled with it runs once, now.
     */
    ONCE
}
