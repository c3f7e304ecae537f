package app.location.listener

import android.content.Context
import j.o.r_2
import j.o.y

/**
 * Holds two streams per screen: persistent view states and separate actions.
 */
abstract class BaseViewModel<VS : LocationEventMarker, AS : LocationMarker> : y() {

    val stateLiveData = r_2<VS>()
    val actionLiveData = r_2<AS>()

    abstract fun initialize(context: Context)
    abstract fun onViewDestroyed()

    /**
     * Actions and states are published through different calls on their streams.
     */
    fun postAction(actionState: AS) = actionLiveData.g(actionState)
    fun postState(viewState: VS) = stateLiveData.i(viewState)
}
