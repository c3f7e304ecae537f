/*
 * Exposes view state and actions as LiveData for BaseFragment to observe.
 */
package app.location.listener

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

abstract class BaseViewModel<VS : LocationEventMarker, AS : LocationMarker> : ViewModel() {

    val stateLiveData = MutableLiveData<VS>()
    val actionLiveData = MutableLiveData<AS>()

    abstract fun initialize(context: Context)
    abstract fun onViewDestroyed()

    /**
     * postValue may be called off the main thread, and rapid calls can collapse into the last
     * value.
     */
    fun postAction(actionState: AS) = actionLiveData.postValue(actionState)
    /**
     * setValue must run on the main thread.
     */
    fun postState(viewState: VS) = stateLiveData.setValue(viewState)
}
