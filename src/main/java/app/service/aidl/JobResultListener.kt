package app.service.aidl

/** A client's receiver of the job results of the SDK's tasks (see JobResultBinder). */
interface JobResultListener {
    /**
     * Takes a single id, unlike the task-and-job pairs of the result calls.
     */
    fun onJobUpdated(id: String)

    fun onFinish(id: String)

    fun onResult(taskId: String, jobId: String, result: String)

    fun onError(taskId: String, jobId: String, error: String)

    fun onPartialResult(taskId: String, jobId: String, result: String)

    fun onSuccess(id: String, result: String)
}
