package app.location.listener

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import j.o.s

/**
 * Base for screens driven by a view model: states go to renderState, one-off actions to
 * handleAction.
 */
abstract class BaseFragment<VM : BaseViewModel<VS, VA>, VS : LocationEventMarker, VA : LocationMarker> :
    Fragment() {

    abstract val viewModel: VM

    abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        with(inflater.inflate(layoutId, container, false)) {
            this
        }

    /**
     * Observers are tied to viewLifecycleOwner so they stop with the view, not the fragment;
     * initialize runs after both are attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.stateLiveData.d(
            viewLifecycleOwner,
            object : s<VS> {
                override fun a(state: VS) = renderState(state)
            }
        )
        viewModel.actionLiveData.d(
            viewLifecycleOwner,
            object : s<VA> {
                override fun a(action: VA) = handleAction(action)
            }
        )
        viewModel.initialize(requireContext())
    }

    /**
     * The view model is told before the superclass tears the view down.
     */
    override fun onDestroyView() {
        viewModel.onViewDestroyed()
        super.onDestroyView()
    }

    abstract fun renderState(viewState: VS)
    abstract fun handleAction(viewAction: VA)
}
