/*
 * On a(), calls m() on the task, then casts any non-null source to LocationPresenter and starts
 * its location service.
 */
package app.config

import app.location.LocationPresenter
import k.b.a.c.k.d
import k.b.a.c.k.i

class LocationStopListener<TResult>(private val source: NetworkMarker?) : d<Boolean> {
    override fun a(task: i<Boolean>) {
        task.m()
        if (source != null) {
            (source as LocationPresenter).startLocationService()
        }
    }
}
