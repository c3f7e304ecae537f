/*
 * Runs a speed test as an SDK task and turns its callbacks into a stream of TestState updates for
 * one optional listener. initialize registers the inner callback, start schedules a one-time task
 * and shutdown stops the use case. Each job result is merged into a CurrentSpeedTestResult and
 * mapped to a state, and the repository keeps both between callbacks. Completion, from the task or
 * from a failed results send, can fill in skipped upload states, then reports JUST_COMPLETED and
 * clears the state.
 */
package app.speedtest

import android.content.Context
import app.speedtest.mapper.SpeedTestResultMapper
import app.speedtest.model.CurrentSpeedTestResult
import app.speedtest.repository.SpeedTestRepository
import sdk.result.JsonResultMapper
import sdk.schedule.Schedule
import sdk.task.SdkTaskUseCase

class SpeedTestManager(
    sdkTaskUseCase: SdkTaskUseCase,
    sdkResultMapper: JsonResultMapper,
    speedTestStateMapper: SpeedTestStateMapper,
    speedTestResultMapper: SpeedTestResultMapper,
    speedTestRepository: SpeedTestRepository
) : SpeedTester {

    private val sdkTaskUseCase: SdkTaskUseCase = sdkTaskUseCase

    private val sdkResultMapper: JsonResultMapper = sdkResultMapper

    private val speedTestStateMapper: SpeedTestStateMapper = speedTestStateMapper

    private val speedTestResultMapper: SpeedTestResultMapper = speedTestResultMapper

    private val speedTestRepository: SpeedTestRepository = speedTestRepository

    private val callback = SpeedTestCallback()

    private var listener: SpeedTester.Listener? = null


    override fun setListener(listener: SpeedTester.Listener?) {
        this.listener = listener
    }

    override fun initialize(context: Context) {
        sdkTaskUseCase.initialize(callback)
    }

    override fun shutdown(context: Context) {
        sdkTaskUseCase.shutdown()
    }

    /**
     * Resets the stored state and clears the error flag on every TestState constant only when the
     * repository reports no active test, so a start during a run keeps its progress; it then
     * schedules a one-time manual task and always returns true.
     */
    override fun start(): Boolean {
        if (!speedTestRepository.isActive()) {
            speedTestRepository.setState(null)
            TestState.values().forEach { it.setError(false) }
        }
        sdkTaskUseCase.schedule("manual", Schedule.ONCE)
        return true
    }

    // Advances the current state by one step towards the upload phase.
    private fun resolveNextState(): TestState {
        // Any state outside the four listed, including null, maps straight to UL_RUNNING, so
        // calling this in UL_RUNNING stays there.
        return when (speedTestRepository.getState()) {
            TestState.DL_PREPARING -> {
                TestState.DL_RUNNING
            }

            TestState.DL_RUNNING -> {
                TestState.UL_PREPARING
            }

            TestState.UL_PREPARING -> {
                TestState.UL_STARTED
            }

            TestState.UL_STARTED -> {
                TestState.UL_RUNNING
            }

            else -> {
                TestState.UL_RUNNING
            }
        }
    }

    private inner class SpeedTestCallback : SdkTaskUseCase.Callback {
        /**
         * Id of the last task reported as completed, used to ignore a second completion for the
         * same task.
         */
        private var completedTaskId: String? = null

        /**
         * Flags the current state as failed and reports it with the current result; with no stored
         * state nothing happens. The flag lives on the enum constant until a start clears it.
         */
        override fun onError(taskId: String) {
            val state = speedTestRepository.getState()
            if (state != null) {
                state.setError(true)
                val speedTestListener = listener
                if (speedTestListener != null) {
                    val currentResult = speedTestRepository.getCurrentResult()
                    speedTestListener.onNewValue(state, currentResult)
                }
            }
        }

        override fun onJobFailed(taskId: String, jobId: String, error: String) {
            // Only a failed SEND_RESULTS job ends the run, as a completion with an empty result;
            // other job failures are ignored.
            if (jobId == "SEND_RESULTS") {
                onTaskCompleted(taskId, "")
            }
        }

        override fun onTaskCompleted(taskId: String, result: String?) {
            // A failed upload completes the run before its task's finish does: each run completes once.
            if (taskId == completedTaskId) return
            completedTaskId = taskId
            // Only a run last seen in DL_RUNNING is walked forward: the loop sets UL_PREPARING,
            // UL_STARTED and UL_RUNNING, sleeping 500 ms before each report, so the calling thread
            // is blocked about 1.5 s.
            if (speedTestRepository.getState() == TestState.DL_RUNNING) {
                // Walks through the remaining upload states so the listener sees each of them.
                while (speedTestRepository.getState() !== TestState.UL_RUNNING) {
                    val nextState = resolveNextState()
                    speedTestRepository.setState(nextState)
                    Thread.sleep(500)
                    val speedTestListener = listener
                    if (speedTestListener != null) {
                        val currentResult = speedTestRepository.getCurrentResult()
                        speedTestListener.onNewValue(nextState, currentResult)
                    }
                }
            }
            val speedTestListener = listener
            if (speedTestListener != null) {
                speedTestListener.onNewValue(TestState.JUST_COMPLETED, speedTestRepository.getCurrentResult())
            }
            // Clearing the state makes the next download result start again at DL_PREPARING.
            speedTestRepository.setState(null)
        }

        override fun onTaskStopped() {
        }

        override fun onStart(taskId: String) {
            speedTestRepository.setCurrentResult(CurrentSpeedTestResult())
            val speedTestListener = listener
            if (speedTestListener != null) {
                speedTestListener.onNewValue(TestState.PING_RUNNING, CurrentSpeedTestResult())
            }
        }

        override fun onJobProgress(taskId: String, jobId: String, progress: String?) {
        }


        override fun onJobResult(taskId: String, jobId: String, result: String?) {
            if (result == null) return
            val sdkResult = sdkResultMapper.map(jobId, result)
            // The mapper's state is refined by where the run is: the first download result after
            // no state or PING_RUNNING is reported as DL_PREPARING, later ones as DL_RUNNING, and
            // each upload result advances one step, e.g. from DL_RUNNING to UL_PREPARING, then
            // UL_STARTED, then UL_RUNNING.
            var nextState = speedTestStateMapper.map(jobId)
            val currentResult = speedTestResultMapper.map(sdkResult, speedTestRepository.getCurrentResult())
            nextState = if (nextState == TestState.DL_RUNNING) {
                if (speedTestRepository.getState() == null) {
                    TestState.DL_PREPARING
                } else if (speedTestRepository.getState() == TestState.PING_RUNNING) {
                    TestState.DL_PREPARING
                } else {
                    TestState.DL_RUNNING
                }
            } else if (nextState == TestState.UL_RUNNING) {
                resolveNextState()
            } else {
                nextState
            }

            speedTestRepository.setCurrentResult(currentResult)
            speedTestRepository.setState(nextState)
            if (nextState != null) {
                val speedTestListener = listener
                if (speedTestListener != null) {
                    speedTestListener.onNewValue(nextState, currentResult)
                }
            }
        }
    }
}
