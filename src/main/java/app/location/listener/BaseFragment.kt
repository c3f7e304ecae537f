/*
 * Wires each fragment to a BaseViewModel in a fixed order. It inflates getLayoutId(), observes the
 * state and action LiveData with the view lifecycle, and only then calls initialize(). Because the
 * observers come first, values set during initialization still reach renderState and handleAction.
 */
package app.location.listener

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

abstract class BaseFragment<VM : BaseViewModel<VS, VA>, VS : LocationEventMarker, VA : LocationMarker> :
    Fragment() {

    abstract fun getViewModel(): VM

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        getViewModel().stateLiveData.observe(
            viewLifecycleOwner,
            object : Observer<VS> {
                override fun onChanged(state: VS) = renderState(state)
            }
        )
        getViewModel().actionLiveData.observe(
            viewLifecycleOwner,
            object : Observer<VA> {
                override fun onChanged(action: VA) = handleAction(action)
            }
        )
        getViewModel().initialize(requireContext())
    }

    override fun onDestroyView() {
        // The view model is notified before super tears down the view.
        getViewModel().onViewDestroyed()
        super.onDestroyView()
    }

    abstract fun renderState(viewState: VS)
    abstract fun handleAction(viewAction: VA)
}
