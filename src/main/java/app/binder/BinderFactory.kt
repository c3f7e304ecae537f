/*
 * Maps each BinderType to a new IBinder for job results or video, built from the constructor's
 * dependencies on every call.
 */
package app.binder

import android.os.IBinder
import k.c.a.c.json.JsonUtils
import k.c.a.c.json.VideoTestDataMapper
import task.scheduling.DateTimeRepository

class BinderFactory(private val dateTimeRepository: DateTimeRepository,
                    private val videoTestDataMapper: VideoTestDataMapper,
                    private val videoResourceMapper: JsonUtils) {
  fun createBinder(binderType: BinderType): IBinder {
    // Exhaustive over BinderType, so a new constant won't compile without a branch here.
    return when (binderType) {
      BinderType.JOB_RESULT -> {
        JobResultBinder(dateTimeRepository)
      }
      BinderType.VIDEO -> {

        VideoBinder(videoTestDataMapper, videoResourceMapper)
      }
    }
  }
}
