/*
 * Loads cities on the IO dispatcher, then passes them to the view model as UpdateCitiesList back
 * on the caller's context.
 */
package coveragemap.ui.state

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadCitiesLambda(
    private val viewModel: CoverageMapViewModel
) {


    suspend operator fun invoke() {
        val cityList = withContext(Dispatchers.IO) {
            viewModel.cityRepository.getCities()
        }
        viewModel.onAction(CoverageMapAction.UpdateCitiesList(cityList))
    }
}
