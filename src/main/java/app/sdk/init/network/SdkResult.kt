package app.sdk.init.network

import task.error.TaskError

/** What a request gave: the body, nothing, a refusal, or an error. */
sealed class SdkResult : TaskError() {
    class Success(val data: ByteArray) : SdkResult()
    /**
     * A 2xx response whose body has no bytes.
     */
    object Empty : SdkResult()
    object Failure : SdkResult()
    class UnknownError(val error: Throwable) : SdkResult()
}
