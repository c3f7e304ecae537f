/*
 * A Koin module with the two speed test singletons, and the lookup from a job id to its running
 * step. SpeedTestManager receives this object as its state mapper and gets its fifth argument from
 * Koin through get().
 */
package app.speedtest

import app.measure.video.JobType
import app.speedtest.mapper.SpeedTestResultMapper
import app.speedtest.repository.SpeedTestRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import sdk.result.JsonResultMapper
import sdk.task.SdkTaskUseCase

/**
 * The speed test's bindings, and the step each job's result stands for.
 */
object SpeedTestStateMapper {
    val module = module {
        single { SpeedTestRepository() }
        single<SpeedTester> {
            SpeedTestManager(SdkTaskUseCase(androidContext()), JsonResultMapper(), SpeedTestStateMapper,
                SpeedTestResultMapper(), get())
        }
    }

    /**
     * Every other job type gives null, so callers must allow for no step.
     */
    fun map(jobId: String): TestState? = when (JobType.fromName(jobId)) {
        JobType.SPEED_TEST -> TestState.PING_RUNNING
        JobType.DOWNLOAD_SPEED -> TestState.DL_RUNNING
        JobType.UPLOAD_SPEED -> TestState.UL_RUNNING
        else -> null
    }
}
