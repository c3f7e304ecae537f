package app.measure.video

import app.core.crash.CrashReporter
import app.sdk.init.SdkProcessChecker
import app.telemetry.snapshot.JobResultsUploader
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import task.scheduling.ApiSecretStore
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository
import task.scheduling.JobResultRepository
import task.scheduling.PrivacyRepository

/**
 * Uploads the stored results of its tasks (of every task when none is named) and then removes
 * them. Nothing is sent without the user's consent, in a process that is not the SDK's chosen
 * collector, or without the API secrets.
 */
class ResultsTask(
    private val apiSecretStore: ApiSecretStore,
    private val privacyRepository: PrivacyRepository,
    private val jobResultsUploader: JobResultsUploader,
    private val crashReporter: CrashReporter,
    private val dateTimeRepository: DateTimeRepository,
    private val sdkProcessChecker: SdkProcessChecker,
    private val jobResultRepository: JobResultRepository,
    private val configProvider: ConfigRepository,
    private val taskNames: List<String>,
    type: JobType,
    jobIdFactory: SpeedTestHelper
) : BackgroundJob(jobIdFactory) {
    override val jobType = type.name

    /** The upload of the stored results, or null when none is stored. */
    fun payload(): String? = jobResultsUploader.payload(records())

    /**
     * An empty taskNames means every stored result. Otherwise only results whose task_name is
     * listed are included.
     */
    private fun records() = jobResultRepository.getResults().filter { taskNames.isEmpty() || it.task_name in taskNames }

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        // Consent is checked first, then the process. send() runs only when both pass, and its
        // null means success or nothing to send.
        val error = when {
            !privacyRepository.hasConsent() -> "No consent to send results"
            !sdkProcessChecker.shouldRunSdk() -> "Another app sends the results"
            else -> send()
        }
        if (error != null) testListener?.onError(jobType, error)
        finishRun(startTime, taskName)
    }

    private fun send(): String? {
        // The records are read once. The same list builds the payload and names what is deleted,
        // so results stored during the upload stay for a later run.
        val records = records()
        val payload = try {
            // A null payload means nothing to send. It returns null, so no error is reported, even
            // when API secrets are absent.
            jobResultsUploader.payload(records)
        } catch (e: Exception) {
            crashReporter.report("Results upload failed", e)
            return "Results upload failed"
        } ?: return null
        if (apiSecretStore.getApiSecrets() == null) return "No API secrets"
        return try {
            if (jobResultsUploader.upload(payload)) {
                // Records are deleted only after the server accepts the upload. A refusal or
                // exception keeps them for the next run.
                jobResultRepository.deleteResults(records.map { it.id })
                null
            } else {
                "Results upload refused"
            }
        } catch (e: Exception) {
            crashReporter.report("Results upload failed", e)
            "Results upload failed"
        }
    }
}
