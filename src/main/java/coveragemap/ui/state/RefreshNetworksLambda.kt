/*
 * Refetches networks on the IO dispatcher using the stored query params, with network types
 * swapped for ones mapped from the current filter, then rebuilds the view model's network list.
 */
package coveragemap.ui.state

import coveragemap.ui.model.NetworkQueryParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshNetworksLambda(
    private val viewModel: CoverageMapViewModel,
    private val updateParams: NetworkQueryParams
) {

    suspend operator fun invoke() {
        val params = updateParams.copy(
            networkTypes = viewModel.networkTypeRequestMapper.apply(viewModel.filterSettings)
        )
        val networkList = withContext(Dispatchers.IO) {
            viewModel.networkRepository.getNetworks(params)
        }
        // Drop all networks except those with id 0
        viewModel.networks.retainAll { it.id == 0 }

        // If the selected network is absent from the fresh list, such as networkId 5 when only ids
        // 1 and 2 come back, the selection falls back to 0 and updateFilters runs; a selection of
        // 0 is never reset.
        if (networkList.find { it.id == viewModel.filterSettings.networkId } == null && viewModel.filterSettings.networkId != 0) {
            viewModel.filterSettings.networkId = 0
            viewModel.updateFilters()
        }

        viewModel.networks.addAll(networkList)
    }
}
