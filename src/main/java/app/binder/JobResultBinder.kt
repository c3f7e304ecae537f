/*
 * Relays speed-test job events from the ResultCallback side to remote listeners registered through
 * the JobResultService stub. Every event fans out through runOnListeners under the listeners lock.
 * onResult throttles by content and by time, and onFinish clears that throttle state so the next
 * job starts fresh.
 */
package app.binder

import android.os.DeadObjectException
import task.scheduling.DateTimeRepository
import k.c.a.c.speedtest.ResultCallback
import k.c.a.c.speedtest.TestResult
import app.service.aidl.JobResultListener
import app.service.aidl.JobResultService
import java.util.concurrent.CopyOnWriteArrayList

class JobResultBinder(
    private val dateTimeRepository: DateTimeRepository
) : JobResultService.Stub(),
    ResultCallback<TestResult> {

  /**
   * Elements are nullable to match the AIDL signatures, and addListener keeps nulls and duplicates
   * out.
   */
  private val listeners = CopyOnWriteArrayList<JobResultListener?>()
  /**
   * Holds the last forwarded result data, with its send time in lastNotifyTime; onFinish resets
   * both.
   */
  private var lastResult = ""
  private var lastNotifyTime = 0L
  override fun onStart(jobId: String) {
    runOnListeners {
      it.onJobUpdated(jobId)
    }
  }

  override fun onFinish(jobId: String) {
    lastResult = ""
    lastNotifyTime = 0L
    runOnListeners {
      it.onFinish(jobId)
    }
  }

  override fun addListener(listener: JobResultListener?) {
    synchronized(listeners) {
      if (listener != null && !listeners.contains(listener)) listeners.add(listener)
    }
  }

  override fun removeListener(listener: JobResultListener?) {
    synchronized(listeners) {
      listeners.remove(listener)
    }
  }

  /**
   * Holds the listeners lock for the whole callback; a listener whose process has died is removed,
   * and the later listeners still hear the event.
   */
  fun runOnListeners(function: (JobResultListener) -> Unit) {
    synchronized(listeners) {
      for (listener in listeners) {
        try {
          listener?.let(function)
        } catch (d: DeadObjectException) {
          // a listener's process has died
          listeners.remove(listener)
        }
      }
    }
  }

  override fun onResult(taskId: String, jobId: String, result: TestResult) {
    val data = result.resultData()
    // skip repeated results and notify at most once every 50 ms
    if (data == lastResult)
      return
    // Example: last notify at 1000 ms and now 1030 gives 1050 > 1030, so the result is dropped; at
    // 1050 it passes.
    if (lastNotifyTime + 50 > dateTimeRepository.currentTimeMillis())
      return
    // Only forwarded results update these fields, so a dropped result leaves them unchanged.
    lastNotifyTime = dateTimeRepository.currentTimeMillis()
    lastResult = data
    runOnListeners {
      it.onResult(taskId, jobId, data)
    }
  }

  override fun onError(taskId: String, jobId: String, error: String) {
    runOnListeners {
      it.onError(taskId, jobId, error)
    }
  }

  override fun onSuccess(id: String, result: TestResult) {
    runOnListeners {
      // Sends the result's own id rather than the id argument.
      it.onSuccess(result.resultId(), result.resultData())
    }
  }

  override fun onPartialResult(taskId: String, jobId: String, result: TestResult?) {
    runOnListeners {
      // A null result is sent as an empty string.
      it.onPartialResult(taskId, jobId, result?.resultData() ?: "")
    }
  }
}
