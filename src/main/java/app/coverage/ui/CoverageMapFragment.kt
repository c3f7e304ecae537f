/*
 * Shows a map with a coverage tile overlay, plus a city search, an operator and network-type
 * filter dialog, and banners for location permission and location settings. onCreateView builds
 * the view binding by hand, onViewCreated wires the listeners and asks for the map, and onMapReady
 * configures the map and adds the overlay. Each time the camera settles, onCameraIdle sends the
 * visible bounds to the view model. The view model's CoverageMapAction states arrive in
 * renderState and its CoverageMapEffect values in handleAction. Permission results pass through
 * EasyPermissions into onPermissionsGranted and onPermissionsDenied, which recompute the banner
 * state and post it again. The map and overlay fields are lateinit and checked with isInitialized
 * because the map arrives asynchronously, and the binding is only valid between onCreateView and
 * onDestroyView.
 */
package app.coverage.ui

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.view.isGone
import androidx.core.view.isVisible

import app.coverage.di.NetworkTileProvider
import app.common.Utils
import app.config.CoverageConfigMapper
import meteor.test.and.grade.internet.connection.speed.callback.FragmentHost
import app.location.listener.BaseFragment
import app.location.listener.LocationStateListener
import meteor.test.and.grade.internet.connection.speed.manager.MapManager
import app.permissions.RuntimePermissions
import app.ui.bindings.DetailCardViews
import app.ui.bindings.FilterPanelViews
import app.ui.bindings.HeaderLayoutViews
import app.ui.bindings.MainScreenViews
import app.ui.bindings.RatingCardViews
import app.ui.bindings.SpeedResultCardViews
import app.ui.bindings.SummaryViews
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.City
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.CityListAdapterModel
import coveragemap.ui.model.CoverageMapFilterSettings
import coveragemap.ui.model.NetworkQueryParams

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

import coveragemap.ui.state.CoverageMapAction
import coveragemap.ui.state.CoverageMapEffect
import coveragemap.ui.state.CoverageMapViewModel
import coveragemap.ui.state.LocationPermissionState

import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.SearchCardView
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

import timber.log.Timber

/**
 * The BaseFragment type arguments pair this fragment's view model with its state type
 * (CoverageMapAction, handled in renderState) and its effect type (CoverageMapEffect, handled in
 * handleAction). The other interfaces make the fragment the map-ready callback, the camera-idle
 * listener, the EasyPermissions result receiver and a location on/off listener.
 */
class CoverageMapFragment : BaseFragment<CoverageMapViewModel, CoverageMapAction, CoverageMapEffect>(),
  OnMapReadyCallback,
  GoogleMap.OnCameraIdleListener,
  EasyPermissions.PermissionCallbacks,
  LocationStateListener {

  companion object {
    private const val DEFAULT_INDEX = 0
    /**
     * The two request codes must stay distinct, because onPermissionsGranted and
     * onPermissionsDenied tell the foreground and background requests apart only by these values.
     */
    private const val LOCATION_PERMISSION_REQUEST_CODE: Int = 10
    private const val BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE: Int = 20;
    /**
     * Coarse and fine location are requested together and are spread with * into both
     * hasPermissions and the EasyPermissions request.
     */
    private val LOCATION_PERMISSION = arrayOf(
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION
    )
    /**
     * Background location is requested on its own, through the fragment's requestPermissions in
     * the RequestBackgroundPermission effect, and never together with LOCATION_PERMISSION.
     */
    private val BACKGROUND_LOCATION_PERMISSION = arrayOf(
      Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )
  }

  /**
   * Starts empty and is only handed to CityListAdapterModel at setup. Later city updates replace
   * the adapter's contents in renderState and never touch this list.
   */
  private val cities = ArrayList<City>()
  /**
   * Koin's viewModel delegate creates or reuses the view model for this fragment's scope.
   * getViewModel returns this same instance, so every getViewModel() call in the class talks to
   * one object.
   */
  private val coverageMapViewModel by viewModel<CoverageMapViewModel>()
  private val permissionChecker by inject<RuntimePermissions>()
  private val coverageConfigMapper: CoverageConfigMapper by inject()
  /**
   * This tile provider instance is shared with the overlay created in addCoverageOverlay.
   * displayNetworkFilterState pushes new filter settings into it, so tiles fetched after a filter
   * change use the new settings.
   */
  private val tileProvider by inject<NetworkTileProvider>()

  /**
   * Matches the layout that onCreateView inflates.
   */
  override fun getLayoutId(): Int = R.layout.fragment_coverage

  override fun getViewModel(): CoverageMapViewModel = coverageMapViewModel

  private var _binding: MainScreenViews? = null
  /**
   * Valid only from onCreateView until onDestroyView nulls the backing field. Reading it outside
   * that window throws a NullPointerException from the !! operator.
   */
  private val binding get() = _binding!!

  /**
   * Holds 12 until onMapReady replaces it with the configured default. moveCamera applies this
   * zoom to every city or location jump.
   */
  private var defaultZoom: Float = 12f

  /**
   * Assigned in onViewCreated. renderState fills it with cities, and onCameraIdle sets its
   * targetLocation.
   */
  private lateinit var searchViewAdapter: SearchSuggestionAdapter
  /**
   * Assigned only in onMapReady. Every reader except onCameraIdle checks isInitialized first;
   * onCameraIdle can only run after onMapReady has registered it as the camera listener.
   */
  private lateinit var map: GoogleMap
  /**
   * Assigned in addCoverageOverlay once a map exists. displayNetworkFilterState checks
   * isInitialized before clearing its tile cache.
   */
  private lateinit var tileOverlay: TileOverlay

  /**
   * Built once in onViewCreated: full width, wrap-content height and a 20dp bottom margin. The
   * same params object is passed for every operator radio button in each filter dialog.
   */
  private lateinit var radioButtonLayoutParams: LinearLayout.LayoutParams

  /**
   * Updated on each camera idle and sent with the network query.
   */
  private var currentZoom: Float = 0f

  /**
   * Created on the first ShowBackgroundPermissionSheet effect and reused for every later one.
   */
  private lateinit var backgroundLocationPermissionDialog: BottomSheetDialog
  private var isBackgroundPermissionRequested = false
  private var mapFragment: SupportMapFragment? = null

  /**
   * Computed just before the background permission request. When it is true, a denial opens the
   * app settings screen instead of reposting the banner state.
   */
  private var openSettingsOnDenied: Boolean = false

  /**
   * Builds the binding by hand. It inflates the layout, finds each included card and the children
   * it needs, and wraps them in binding objects. A missing view throws a NullPointerException
   * naming that view's resource, and a view of the wrong type throws a ClassCastException at its
   * cast. getResourceName is used only to build the error message.
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // attachToRoot is false because the fragment manager adds the returned root to the container.
    val root = inflater.inflate(
      R.layout.fragment_coverage, container, false
    )

    val backgroundLocationPermissionView =
      root.findViewById<View>(R.id.backgroundLocationPermissionView)

    // The included view's root must be a CardView, and its three required children are looked up
    // inside that card, not in the whole screen.
    val backgroundLocationPermissionBinding = if (backgroundLocationPermissionView != null) {
      SpeedResultCardViews(
        backgroundLocationPermissionView as androidx.cardview.widget.CardView,
        backgroundLocationPermissionView.findViewById(R.id.learnHowButton) ?: throw NullPointerException(
          "Missing required view with ID: ${backgroundLocationPermissionView.resources.getResourceName(R.id.learnHowButton)}"
        ),
        backgroundLocationPermissionView.findViewById(R.id.minimiseButton) ?: throw NullPointerException(
          "Missing required view with ID: ${backgroundLocationPermissionView.resources.getResourceName(R.id.minimiseButton)}"
        ),
        backgroundLocationPermissionView.findViewById(R.id.shortMessageBackgroundLocation) ?: throw NullPointerException(
          "Missing required view with ID: ${backgroundLocationPermissionView.resources.getResourceName(R.id.shortMessageBackgroundLocation)}"
        )
      )
    } else {
      throw NullPointerException(
        "Missing required view with ID: ${root.resources.getResourceName(R.id.backgroundLocationPermissionView)}"
      )
    }

    val legendView =
      root.findViewById<View>(R.id.coverageMapLegend)

    // The legend's root must be a RelativeLayout, unlike the other included blocks, which are
    // CardViews.
    val legendBinding = if (legendView != null) {
      HeaderLayoutViews(
        legendView as android.widget.RelativeLayout,
        legendView.findViewById(R.id.legend) ?: throw NullPointerException(
          "Missing required view with ID: ${legendView.resources.getResourceName(R.id.legend)}"
        ),
        legendView.findViewById(R.id.textViewBad) ?: throw NullPointerException(
          "Missing required view with ID: ${legendView.resources.getResourceName(R.id.textViewBad)}"
        )
      )
    } else {
      throw NullPointerException(
        "Missing required view with ID: ${root.resources.getResourceName(R.id.coverageMapLegend)}"
      )
    }

    val locationDisabledView =
      root.findViewById<View>(R.id.layoutLocationDisabled)

    val locationDisabledBinding = if (locationDisabledView != null) {
      SummaryViews(
        locationDisabledView as androidx.cardview.widget.CardView,
        locationDisabledView.findViewById(R.id.locationDisabledTextView) ?: throw NullPointerException(
          "Missing required view with ID: ${locationDisabledView.resources.getResourceName(R.id.locationDisabledTextView)}"
        )
      )
    } else {
      throw NullPointerException(
        "Missing required view with ID: ${root.resources.getResourceName(R.id.layoutLocationDisabled)}"
      )
    }

    val noPermissionView =
      root.findViewById<View>(R.id.layoutNoPermissionCoverage)

    // The no-permission card itself is passed twice, as the first and the last constructor
    // argument.
    val noPermissionBinding = if (noPermissionView != null) {
      DetailCardViews(
        noPermissionView as androidx.cardview.widget.CardView,
        noPermissionView.findViewById(R.id.btSettingsPermissionMapFragment) ?: throw NullPointerException(
          "Missing required view with ID: ${noPermissionView.resources.getResourceName(R.id.btSettingsPermissionMapFragment)}"
        ),
        noPermissionView.findViewById(R.id.messageNoPermission) ?: throw NullPointerException(
          "Missing required view with ID: ${noPermissionView.resources.getResourceName(R.id.messageNoPermission)}"
        ),
        noPermissionView
      )
    } else {
      throw NullPointerException(
        "Missing required view with ID: ${root.resources.getResourceName(R.id.layoutNoPermissionCoverage)}"
      )
    }

    // These four views sit directly under the root, so they are looked up on root rather than
    // inside an included card.
    val locateMeButton = root.findViewById<FloatingActionButton>(R.id.locateMeButton) ?: throw NullPointerException(
      "Missing required view with ID: ${root.resources.getResourceName(R.id.locateMeButton)}"
    )
    val locationPermissionMapImage = root.findViewById<ImageView>(R.id.locationPermissionMapImage) ?: throw NullPointerException(
      "Missing required view with ID: ${root.resources.getResourceName(R.id.locationPermissionMapImage)}"
    )
    val locationSearchButton = root.findViewById<FloatingActionButton>(R.id.locationSearchButton) ?: throw NullPointerException(
      "Missing required view with ID: ${root.resources.getResourceName(R.id.locationSearchButton)}"
    )
    val locationSearchView = root.findViewById<SearchCardView>(R.id.locationSearchView) ?: throw NullPointerException(
      "Missing required view with ID: ${root.resources.getResourceName(R.id.locationSearchView)}"
    )

    val operatorFilterView =
      root.findViewById<View>(R.id.operatorFilterCardView)

    // The operator filter card is passed both as the cast CardView and as a plain view argument,
    // alongside four children found inside it.
    val operatorFilterBinding = if (operatorFilterView != null) {
      RatingCardViews(
        operatorFilterView as androidx.cardview.widget.CardView,
        operatorFilterView.findViewById(R.id.changeFilterButton) ?: throw NullPointerException(
          "Missing required view with ID: ${operatorFilterView.resources.getResourceName(R.id.changeFilterButton)}"
        ),
        operatorFilterView.findViewById(R.id.networkTypeTextView) ?: throw NullPointerException(
          "Missing required view with ID: ${operatorFilterView.resources.getResourceName(R.id.networkTypeTextView)}"
        ),
        operatorFilterView,
        operatorFilterView.findViewById(R.id.operatorTextView) ?: throw NullPointerException(
          "Missing required view with ID: ${operatorFilterView.resources.getResourceName(R.id.operatorTextView)}"
        ),
        operatorFilterView.findViewById(R.id.showNetworkRankButton) ?: throw NullPointerException(
          "Missing required view with ID: ${operatorFilterView.resources.getResourceName(R.id.showNetworkRankButton)}"
        )
      )
    } else {
      throw NullPointerException(
        "Missing required view with ID: ${root.resources.getResourceName(R.id.operatorFilterCardView)}"
      )
    }

    // _binding is set before returning, so the binding getter works by the time onViewCreated
    // runs. The root must be a ConstraintLayout.
    _binding = MainScreenViews(
      root as androidx.constraintlayout.widget.ConstraintLayout,
      backgroundLocationPermissionBinding,
      legendBinding,
      locationDisabledBinding,
      noPermissionBinding,
      locateMeButton,
      locationPermissionMapImage,
      locationSearchButton,
      locationSearchView,
      operatorFilterBinding,
      root.findViewById(R.id.topBarBarrier) ?: throw NullPointerException(
        "Missing required view with ID: ${root.resources.getResourceName(R.id.topBarBarrier)}"
      )
    )

    return root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // The base class setup runs first, then the host is told that this fragment was created.
    super.onViewCreated(view, savedInstanceState)
    (context as FragmentHost?)?.onFragmentCreated(this)
    // Setup map
    // The map fragment is looked up in childFragmentManager. The cast throws if R.id.coverageMap
    // is missing or is not a SupportMapFragment.
    mapFragment = childFragmentManager.findFragmentById(R.id.coverageMap) as SupportMapFragment
    // Created here because it needs a context for the dp-to-pixel conversion. It is shared by
    // every operator radio button.
    radioButtonLayoutParams =
      LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    radioButtonLayoutParams.bottomMargin = Utils.dpToPx(requireContext(), 20)
    // The async map request is made only while no map has been stored in the field. onMapReady
    // completes the map setup.
    if (!::map.isInitialized) {
      mapFragment?.getMapAsync(this)
    }

    // Posted so the card has been measured before its height is read. The radius is half the
    // height, which rounds the ends fully, e.g. a 56px-high card gets a 28px radius.
    binding.footer.card.post(object : Runnable {
      override fun run() {
        binding.footer.card.radius = binding.footer.card.height / 2f
      }
    })

    // Setup city list
    searchViewAdapter =
      SearchSuggestionAdapter(requireContext(), CityListAdapterModel(cities))
    // A closed search collapses, and picking a suggestion posts CitySelectedState, which
    // renderState handles by moving the camera and collapsing the search. The cast in itemClick
    // throws if the adapter ever hands back something other than a City.
    binding.searchCard.apply {
      adapter = searchViewAdapter
      editorActionListener = hideKeyboardOnEditorAction
      closeClick = {
        collapseLocationSearch()
      }
      itemClick = {
        getViewModel().postState(CoverageMapAction.CitySelectedState(it as City))
      }
    }

    // Setup buttons
    binding.locationSearchButton.setOnClickListener {
      // This opens the search: it loads the cities, hides locationSearchButton, rotates the search card flat into
      // view, and shrinks and hides the footer. collapseLocationSearch reverses these steps.
      getViewModel().loadCities()
      // The button shrinks and fades over 400ms and becomes GONE only when the animation ends, so
      // it stays visible while it shrinks.
      binding.locationSearchButton.animate()
        .scaleX(0f)
        .scaleY(0f)
        .alpha(0f)
        .setDuration(400)
        .setListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            binding.locationSearchButton.visibility = View.GONE
          }
        }).start()
      // The card is enabled and made visible before it rotates to 0°, so the user sees it swing
      // in. setListener(null) clears the listener that collapseLocationSearch left on this view's
      // reused animator; without that, the old listener would set the card GONE at the end of this
      // opening animation.
      binding.searchCard.isEnabled = true
      binding.searchCard.visibility = View.VISIBLE
      binding.searchCard.animate()
        .rotationX(0f)
        .setDuration(200)
        .setListener(null)
        .start()
      // The footer waits 100ms and then shrinks over 100ms, finishing with the 200ms card
      // rotation. It is disabled only once hidden, so it cannot be tapped while invisible.
      binding.footer.card.animate()
        .scaleY(0f)
        .alpha(0f)
        .setDuration(100)
        .setStartDelay(100)
        .setListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            binding.footer.card.visibility = View.GONE
            binding.footer.card.isEnabled = false
          }
        })
        .start()
    }

    // A manual refresh through the view model. Camera jumps come back through renderState when the
    // state carries a location.
    binding.locateMeButton.setOnClickListener {
      getViewModel().refresh()
    }

    binding.footer.button.setOnClickListener {
      getViewModel().onChangeFilterClicked()
    }

    // The banner's button and label both act on the background-permission banner: the button opens
    // the app's system settings, and the label hides the banner.
    binding.header.button.setOnClickListener {
      openAppSettings()
    }

    binding.header.label.setOnClickListener {
      hideBackgroundPermissionView()
    }

    // The no-permission card's message and the location-disabled message are set here in code
    // rather than in the layout.
    binding.details.label.text = resources.getString(R.string.message_no_permission_coverage_map)

    binding.summary.text.text =
      resources.getString(R.string.message_location_disabled_coverage_map)

    binding.details.button.setOnClickListener {
      openAppSettings()
    }

    // The background-permission banner and its map image start hidden. Only a
    // BackgroundLocationPermissionNotGranted state in renderState shows them.
    binding.header.card.visibility = View.GONE
    binding.image.visibility = View.GONE
    // The image is made clickable so the listener below receives taps even though it starts GONE.
    binding.image.isClickable = true

    binding.image.setOnClickListener(PermissionMapImageClickListener(this))
  }

  /**
   * Dispatches on the concrete CoverageMapAction type. Types not listed here are logged and
   * otherwise ignored.
   */
  override fun renderState(viewState: CoverageMapAction) {
    Timber.d("updateViewState() called with: viewState = $viewState")

    // Only a city list update enables locationSearchButton.
    if (viewState is CoverageMapAction.UpdateCitiesList) {
      binding.locationSearchButton.isEnabled = true
      viewState.cityList.apply {
        // Clearing before adding replaces the suggestions rather than appending, and an empty city
        // list leaves the adapter empty.
        searchViewAdapter.clear()
        searchViewAdapter.addAll(this)
      }
    } else if (viewState is CoverageMapAction.CitySelectedState) {
      // Moves the camera first, then reverses the search-open animation.
      moveCamera(viewState.city.location)
      collapseLocationSearch()
    } else if (viewState == CoverageMapAction.NoNetworkTypeSelected) {
        Toast.makeText(requireContext(), getString(R.string.coverage_map_unselected_network_type_error), Toast.LENGTH_SHORT).show()
    } else if (viewState is CoverageMapAction.UiState) {
      val state = viewState.state
      Timber.d("updateUiState() called with: state = $state")
      // Each banner state decides which permission views show, and the location and filter parts
      // of the same state are applied afterwards.
      when (state.locationBannerState) {
        LocationPermissionState.LocationPermissionNotGranted -> {
          // If the no-permission card is already visible, it shakes instead of being shown again.
          // Otherwise its translation is reset to 0 first, because runWhenViewGone leaves it
          // shifted up by its own height when it hides it.
          if (binding.details.innerCard.isVisible) {
            binding.details.innerCard.startAnimation(
              AnimationUtils.loadAnimation(context, R.anim.anim_shake)
            )
          } else {
            binding.details.innerCard.translationY = 0f
            binding.details.innerCard.visibility = View.VISIBLE
            binding.summary.card.visibility = View.GONE
          }
          // The location-disabled card and the background banner both give way to the
          // no-permission card.
          hideLocationDisabled()
          hideBackgroundPermissionView()
        }
        is LocationPermissionState.AllLocationPermissionsGranted -> {
          // Slides the no-permission card away and then hides the banner. The immediate call below
          // hides it even when runWhenViewGone drops its callback because an animation is already
          // running. A second call does nothing, because hideBackgroundPermissionView returns
          // early once the banner is GONE.
          runWhenViewGone {
            hideBackgroundPermissionView()
          }
          hideBackgroundPermissionView()
        }
        is LocationPermissionState.BackgroundLocationPermissionNotGranted -> {
          // The image and banner are shown at once, and the lambda shows them again after the
          // details card has slid away. Resetting translationY undoes the downward shift that
          // hideBackgroundPermissionView adds, so the banner reappears in place.
          runWhenViewGone {
            binding.image.visibility = View.VISIBLE
            binding.header.card.visibility = View.VISIBLE
          }
          binding.image.visibility = View.VISIBLE
          binding.header.card.visibility = View.VISIBLE
          binding.image.translationY = 0f
          binding.header.card.translationY = 0f
        }
      }
      // A null location or null filter settings leaves the camera or the filter unchanged.
      state.location?.let {
        moveCamera(location = it)
      }
      state.filterSettings?.let { filterState ->
        displayNetworkFilterState(filterState)
      }
    } else if (viewState is CoverageMapAction.UpdateFilterSelected) {
      displayNetworkFilterState(viewState.filterSettings)
    }
  }

  /**
   * Writes the operator name and network type into the footer, then applies the filter to the tile
   * provider.
   */
  private fun displayNetworkFilterState(filterSettings: CoverageMapFilterSettings) {
    Timber.d("displayNetworkFilterState() called with: filterSettings = $filterSettings")
    binding.footer.apply {
      subtitle.text = filterSettings.operatorName
      title.text = filterSettings.networkType
    }
    // Refresh map when filter changed
    tileProvider.updateFilterSettings(filterSettings)
    // Clearing the cache makes the overlay request its tiles again, so they reflect the new
    // filter. Before the map is ready there is no overlay to clear, but the provider already holds
    // the new settings for when one is added.
    if (::tileOverlay.isInitialized) {
      tileOverlay.clearTileCache()
    }
  }

  override fun handleAction(viewAction: CoverageMapEffect) {
    Timber.d("performViewAction() called with: viewAction = $viewAction")
    when (viewAction) {
      // When location permission is missing, EasyPermissions shows its rationale and the system
      // prompt. The answer comes back through onRequestPermissionsResult to onPermissionsGranted
      // or onPermissionsDenied. When permission is already held, the banner state is recomputed
      // and posted, then the data is refreshed.
      CoverageMapEffect.CheckLocationPermission -> {
        if (!permissionChecker.hasPermissions(*LOCATION_PERMISSION)) {
          EasyPermissions.requestPermissions(
            PermissionRequest.Builder(this, LOCATION_PERMISSION_REQUEST_CODE, *LOCATION_PERMISSION)
              .setRationale(R.string.missing_location_permissions_rationale_label)
              .setTheme(R.style.AlertDialogCustom)
              .build()
          )
        } else {
          // uiState is changed in place and then posted wrapped in a new UiState action.
          getViewModel().apply {
            uiState.locationBannerState = locationPermissionState()
            postState(CoverageMapAction.UiState(uiState))
          }
          getViewModel().refresh()
        }
      }

      CoverageMapEffect.ShowBackgroundPermissionSheet -> {
        // The dialog and its listeners are built only on the first ShowBackgroundPermissionSheet effect and reused after
        // that. Later calls just reset the sheet behaviour and show it again.
        if (!::backgroundLocationPermissionDialog.isInitialized) {
          // Inflated with no parent because the dialog's content view becomes the parent in
          // setContentView.
          val layout = requireActivity().layoutInflater.inflate(R.layout.background_permission_request_dialog, null)
          backgroundLocationPermissionDialog = BottomSheetDialog(requireContext(), R.style.TransparentBottomSheetDialog)
          backgroundLocationPermissionDialog.setContentView(layout)

          // ScrollingMovementMethod lets a long message scroll inside the TextView, and fromHtml
          // turns the string resource's markup into styled text.
          layout.findViewById<TextView>(R.id.messageBackgroundLocation).run {
            movementMethod = ScrollingMovementMethod()
            text = Utils.fromHtml(this@CoverageMapFragment.resources.getString(R.string.message_background_location_permission))
          }
          // The sheet cannot be closed by tapping outside or pressing back. It closes only through
          // dismissButton or the RequestBackgroundPermission path, which both call dismissBackgroundPermissionDialog.
          backgroundLocationPermissionDialog.setCancelable(false)

          layout.findViewById<View>(R.id.dismissButton).setOnClickListener {
            dismissBackgroundPermissionDialog()
          }

          // The accept button does not request the permission itself. It posts
          // RequestBackgroundPermission, which is handled further down in this same method.
          layout.findViewById<View>(R.id.iAmInButton).setOnClickListener {
            getViewModel().postAction(CoverageMapEffect.RequestBackgroundPermission)
          }
        }
        // Set on every show: with dragging off and the state expanded, the sheet cannot be swiped
        // down and always opens fully.
        backgroundLocationPermissionDialog.behavior.run {
          isDraggable = false
          state = BottomSheetBehavior.STATE_EXPANDED
        }
        backgroundLocationPermissionDialog.show()
      }

      CoverageMapEffect.Back -> {
        dismissBackgroundPermissionDialog()
      }

      CoverageMapEffect.OpenAppSettings -> {
        openAppSettings()
      }

      // Opens the app settings screen and closes the background-permission sheet.
      CoverageMapEffect.OpenSettingsAndDismiss -> {
        openAppSettings()
        dismissBackgroundPermissionDialog()
      }

      CoverageMapEffect.RequestBackgroundPermission -> {
        isBackgroundPermissionRequested = true
        // Read before the request so it reflects the rationale flag as it was before this system
        // prompt.
        openSettingsOnDenied = !permissionChecker.shouldShowRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)

        // This uses the fragment's own requestPermissions rather than an EasyPermissions request.
        // The result still goes through the onRequestPermissionsResult override into
        // EasyPermissions, and from there to the BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE
        // branches.
        requestPermissions(
          BACKGROUND_LOCATION_PERMISSION,
          BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE
        )
        // The sheet is dismissed right after the prompt is requested, so it is not shown behind
        // the system dialog.
        dismissBackgroundPermissionDialog()
      }

      is CoverageMapEffect.ShowNetworkFilter -> showNetworkFiltersDialog(viewAction.filterSettings, viewAction.operatorList)
      // Posted from onPermissionsGranted after a background grant. It clears the requested flag
      // and shows a long, tinted snackbar.
      CoverageMapEffect.ShowBackgroundPermissionThanks -> {
        isBackgroundPermissionRequested = false
        val view = requireView()
        val snackBar = Snackbar.make(view, view.resources.getText(R.string.background_location_thanks_message), Snackbar.LENGTH_LONG)
        val snackBarTextColor = resources.getColor(R.color.backgroundLocationPermissionColorPrimary)
        // Reaches the message view through the snackbar's first child. The cast throws if that
        // child is not a SnackbarContentLayout.
        val snackBarText = ((snackBar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView
        snackBarText.setTextColor(snackBarTextColor)
        snackBar.view.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.backgroundLocationPermissionColor))
        snackBar.show()
      }
      else -> {}
    }
  }

  /**
   * Replaced by a new dialog each time the filter dialog opens. The close icon dismisses whichever
   * dialog is current.
   */
  private lateinit var filtersDialog: AlertDialog

  /**
   * Replaced on each showNetworkFiltersDialog call, so it always refers to the most recently
   * inflated filter layout.
   */
  private var _networkFilterDialogBinding: FilterPanelViews? = null
  private val networkFilterDialogBinding get() = _networkFilterDialogBinding!!

  /**
   * Builds a new filter dialog on each call from the given settings and operators, then positions
   * it just above the footer card. Every control is set to its initial value before its listener
   * is attached, so filling in the dialog reports nothing to the view model.
   */
  private fun showNetworkFiltersDialog(
    filterSettings: CoverageMapFilterSettings,
    operatorList: List<OperatorNetwork>,
  ) {
    Timber.d("showNetworkFiltersDialog() called with: filterSettings = $filterSettings, operatorList = $operatorList")
    // A fresh layout per call means no state is carried over from an earlier dialog.
    val layout = layoutInflater.inflate(R.layout.coverage_map_network_filter_dialog, null, false)

    _networkFilterDialogBinding = FilterPanelViews(
      layout as androidx.cardview.widget.CardView,
      layout.findViewById(R.id.checkBox2g) ?: throw NullPointerException(
        "Missing required view with ID: ${layout.resources.getResourceName(R.id.checkBox2g)}"
      ),
      layout.findViewById(R.id.checkBox4g) ?: throw NullPointerException(
        "Missing required view with ID: ${layout.resources.getResourceName(R.id.checkBox4g)}"
      ),
      layout.findViewById(R.id.checkBox5g) ?: throw NullPointerException(
        "Missing required view with ID: ${layout.resources.getResourceName(R.id.checkBox5g)}"
      ),
      layout.findViewById(R.id.closeIcon) ?: throw NullPointerException(
        "Missing required view with ID: ${layout.resources.getResourceName(R.id.closeIcon)}"
      ),
      layout.findViewById(R.id.guideline1) ?: throw NullPointerException(
        "Missing required view with ID: ${layout.resources.getResourceName(R.id.guideline1)}"
      ),
      layout.findViewById(R.id.guideline3) ?: throw NullPointerException(
        "Missing required view with ID: ${layout.resources.getResourceName(R.id.guideline3)}"
      ),
      layout.findViewById(R.id.infoIcon) ?: throw NullPointerException(
        "Missing required view with ID: ${layout.resources.getResourceName(R.id.infoIcon)}"
      ),
      layout.findViewById(R.id.networkRadioGroup) ?: throw NullPointerException(
        "Missing required view with ID: ${layout.resources.getResourceName(R.id.networkRadioGroup)}"
      ),
      layout.findViewById(R.id.operatorLabel) ?: throw NullPointerException(
        "Missing required view with ID: ${layout.resources.getResourceName(R.id.operatorLabel)}"
      ),
      layout.findViewById(R.id.typeLabel) ?: throw NullPointerException(
        "Missing required view with ID: ${layout.resources.getResourceName(R.id.typeLabel)}"
      )
    )

    // Setup operators
    networkFilterDialogBinding.radioGroup.apply {
      // Clears any buttons the layout defines before adding one per operator.
      removeAllViews()
      // Each button's tag holds its operator so the checked-change listener can map a button id
      // back to the operator. If no operator's id equals filterSettings.networkId, no button
      // starts checked.
      operatorList.forEach { operator ->
        val radioButton =
          LayoutInflater.from(requireContext()).inflate(
            R.layout.styled_radio_button,
            null
          ) as AppCompatRadioButton
        radioButton.text = operator.name
        radioButton.tag = operator
        addView(radioButton, radioButtonLayoutParams)

        if (filterSettings.networkId == operator.id) {
          // check runs before the group listener is attached, so the preselection does not call
          // onOperatorSelected.
          check(radioButton.id)
        }
      }
      setOnCheckedChangeListener { group, checkedId ->
        val selectedOperator = group.findViewById<View>(checkedId).tag as OperatorNetwork
        // Passes the filterSettings given when this dialog was built, together with the chosen
        // operator.
        getViewModel().onOperatorSelected(filterSettings, selectedOperator)
      }
    }

    // Setup network types
    networkFilterDialogBinding.checkBox2g.apply {
      isChecked = filterSettings.include2G3G
      // Each checkbox reports its own index: 0 for the 2G/3G box, 1 for 4G and 2 for 5G.
      setOnCheckedChangeListener { _, checked ->
        getViewModel().onNetworkTypeChecked(filterSettings, 0, checked)
      }
    }

    networkFilterDialogBinding.checkBox4g.apply {
      isChecked = filterSettings.include4G
      setOnCheckedChangeListener { _, checked ->
        getViewModel().onNetworkTypeChecked(filterSettings, 1, checked)
      }
    }

    Timber.d("showNetworkFiltersDialog() firebase config = ${coverageConfigMapper.toCoverageConfig()}")
    networkFilterDialogBinding.checkBox5g.apply {
      // The 5G box is shown only when the config flag allows it, but its checked state is set
      // either way.
      visibility = if (coverageConfigMapper.toCoverageConfig().coverage5gEnabled) View.VISIBLE else View.GONE
      isChecked = filterSettings.include5G
      setOnCheckedChangeListener { _, checked ->
        getViewModel().onNetworkTypeChecked(filterSettings, 2, checked)
      }
    }
    // Show the dialog right above the operator filter card
    networkFilterDialogBinding.let {
      with(networkFilterDialogBinding) {
        infoIcon.setOnClickListener { }
        // filtersDialog is assigned below, before the dialog is shown, so it is set by the time
        // the close icon can be tapped.
        closeIcon.setOnClickListener { filtersDialog.dismiss() }
      }
      // getLocationOnScreen writes x into index 0 and y into index 1; only y is used below.
      val locations = IntArray(2)
      binding.footer.card.getLocationOnScreen(locations)
      val footerHeight = binding.footer.card.height
      // Only the inflated layout is set, with no title or buttons.
      filtersDialog = AlertDialog.Builder(requireContext()).apply {
        setView(layout)
      }.create()
      filtersDialog.run {
        // The no-title feature is requested before show, because window features must be set
        // before the content is added. The transparent background lets the card's own corners
        // show.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wmlp = window?.attributes
        wmlp?.gravity = Gravity.TOP
        // With TOP gravity, the y offset is measured from the top of the screen. For example, a
        // footer at y 1800 with a height of 120 places the dialog's top at 1680.
        wmlp?.y = locations[1] - footerHeight
        show()
      }
    }
  }

  /**
   * Reverses the steps taken when locationSearchButton opens the search. These
   * ViewPropertyAnimators start on their own on the next frame, without an explicit start().
   */
  fun collapseLocationSearch() {
    Utils.hideKeyboard(view)
    binding.locationSearchButton.visibility = View.VISIBLE
    binding.locationSearchButton.animate()
      .scaleX(1f)
      .scaleY(1f)
      .alpha(1f)
      .setDuration(400)
      .setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          super.onAnimationEnd(animation)
          binding.locationSearchButton.visibility = View.VISIBLE
        }
      })
    // The card is disabled before it turns edge-on at -90°, so it stops taking input while it
    // disappears. It becomes GONE when the rotation ends.
    binding.searchCard.isEnabled = false
    binding.locationSearchButton.visibility = View.VISIBLE
    binding.searchCard.animate()
      .rotationX(-90f)
      .setDuration(200)
      .setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          super.onAnimationEnd(animation)
          binding.searchCard.visibility = View.GONE
        }
      })
    // The footer regrows after a 100ms delay and is enabled again only when fully visible.
    binding.footer.card.animate()
      .scaleY(1f)
      .alpha(1f)
      .setDuration(100)
      .setStartDelay(100)
      .setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          super.onAnimationEnd(animation)
          binding.footer.card.visibility = View.VISIBLE
          binding.footer.card.isEnabled = true
        }
      })
  }

  /**
   * Hands every result to EasyPermissions with this fragment as the receiver, which calls
   * onPermissionsGranted or onPermissionsDenied. This includes the background request made with
   * plain requestPermissions.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    Timber.d("onRequestPermissionsResult() called with: requestCode = $requestCode, permissions = $permissions, grantResults = $grantResults")
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
  }

  override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    Timber.d("onPermissionsGranted() called with: requestCode = $requestCode, perms = $perms")
    when (requestCode) {
      LOCATION_PERMISSION_REQUEST_CODE -> {
        // My-location can be switched on here only if the map already exists. Otherwise onMapReady
        // switches it on when it finds the permission.
        if (::map.isInitialized) map.isMyLocationEnabled = true
        getViewModel().apply {
          uiState.locationBannerState = locationPermissionState()
          postState(CoverageMapAction.UiState(uiState))
        }
        getViewModel().refresh()
      }
      // A background grant reposts the banner state and posts the thanks effect, which
      // handleAction turns into a snackbar.
      BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE -> {
        getViewModel().apply {
          uiState.locationBannerState = locationPermissionState()
          postState(CoverageMapAction.UiState(uiState))
        }
        getViewModel().postAction(CoverageMapEffect.ShowBackgroundPermissionThanks)
      }
    }
  }

  override fun onPermissionsDenied(
    requestCode: Int,
    perms: List<String>
  ) {
    Timber.d("onPermissionsDenied() called with: requestCode = $requestCode, perms = $perms")
    when (requestCode) {
      LOCATION_PERMISSION_REQUEST_CODE -> {
        // Clearing pendingRefresh stops addCoverageOverlay from triggering a refresh that would
        // need the denied permission.
        getViewModel().pendingRefresh = false
        getViewModel().apply {
          uiState.locationBannerState = locationPermissionState()
          postState(CoverageMapAction.UiState(uiState))
        }
      }
      BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE -> {
        // When openSettingsOnDenied is set, the user is sent to the settings screen rather than
        // shown the updated banner.
        if (openSettingsOnDenied) {
            openAppSettings()
        } else {
          getViewModel().apply {
            uiState.locationBannerState = locationPermissionState()
            postState(CoverageMapAction.UiState(uiState))
          }
        }
      }
    }
  }

  override fun onDestroyView() {
    // The super call tells the view model before the binding is released, so anything it triggers
    // during teardown can still reach the views.
    super.onDestroyView()
    // Any binding access after this point throws.
    _binding = null
  }

  /**
   * Stores the map, applies the configured zoom limits and style, turns off the toolbar and rotate
   * gestures, and places the camera at the default location. Only then is the coverage overlay
   * added, because addCoverageOverlay needs the map field set.
   */
  @SuppressLint("MissingPermission")
  override fun onMapReady(googleMap: GoogleMap) {
    map = googleMap
    val coverageConfig = coverageConfigMapper.toCoverageConfig()
    defaultZoom = coverageConfig.coverageDefaultZoom
    // The default, minimum and maximum zoom all come from the coverage config, so the user cannot
    // zoom beyond its limits.
    val minZoom = coverageConfig.coverageMinZoom
    val maxZoom = coverageConfig.coverageMaxZoom
    googleMap.apply {
      setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_style))
      setMinZoomPreference(minZoom)
      setMaxZoomPreference(maxZoom)
      uiSettings.isMapToolbarEnabled = false
      uiSettings.isRotateGesturesEnabled = false
      // My-location is switched on only with permission, which is why the MissingPermission lint
      // above is suppressed. onPermissionsGranted switches it on when permission comes later.
      if (permissionChecker.hasLocationPermission()) {
        isMyLocationEnabled = true
      }
      // The camera listener is registered before the first camera move, so the idle that follows
      // that move reaches onCameraIdle and starts the first network query.
      setOnCameraIdleListener(this@CoverageMapFragment)
      moveCamera(CameraUpdateFactory.newLatLngZoom(MapManager.defaultLocation, defaultZoom))
    }
    addCoverageOverlay()
  }

  /**
   * Runs each time the camera stops. It records the zoom, gives the search adapter the map's
   * centre, and sends the visible bounds to the view model.
   */
  override fun onCameraIdle() {
    currentZoom = map.cameraPosition.zoom
    searchViewAdapter.targetLocation = map.cameraPosition.target
    // With rotation disabled, farLeft is the north-west corner and nearRight the south-east
    // corner. For example, farLeft (52.5, 13.3) and nearRight (52.4, 13.5) give latMax 52.5,
    // latMin 52.4, lngMin 13.3 and lngMax 13.5.
    val farLeft = map.projection.visibleRegion.farLeft
    val nearRight = map.projection.visibleRegion.nearRight
    val latMax = farLeft.latitude
    val latMin = nearRight.latitude
    val lngMax = nearRight.longitude
    val lngMin = farLeft.longitude
    // Operator ids and network types are sent as empty lists.
    val operatorIds = emptyList<Int>()
    val networkTypes = emptyList<String>()
    // The argument order is latMax, lngMax, latMin, lngMin, then the zoom and the two lists.
    getViewModel().refreshNetworks(NetworkQueryParams(
      latMax,
      lngMax,
      latMin,
      lngMin,
      currentZoom,
      networkTypes,
      operatorIds
    ))
  }

  override fun onResume() {
    super.onResume()
    getViewModel().apply {
      // locationSettingsLiveData is read before the state is posted. The refresh happens only when device
      // location is on.
      val isLocationEnabled = locationSettingsLiveData.isEnabled()
      uiState.locationBannerState = locationPermissionState()
      // Posted on every resume, so permission changes made in system settings while the app was
      // away show up in the banners.
      postState(CoverageMapAction.UiState(uiState))
      if (isLocationEnabled) {
        refresh()
      }
      // isPaused is cleared only after the state and refresh calls above.
      isPaused = false
    }
  }

  private fun openAppSettings() {
    // Does nothing when the fragment is not attached to an activity.
    if (activity != null) {
      // A "package:" URI with the app's package name opens this app's details screen in system
      // settings.
      val packageUri = Uri.parse("package:" + context?.packageName)
      val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        packageUri
      )
      intent.addCategory(Intent.CATEGORY_DEFAULT)
      // NEW_TASK opens the settings screen in its own task.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      startActivity(intent)
    }
  }

  /**
   * Moves the view relative to its current translation with a 230ms overshoot, so repeated calls
   * add up. The listener passed in, or null, replaces any listener left on this view's animator.
   */
  fun animateTranslationY(view: View, value: Float, listener: AnimatorListenerAdapter?) {
    view.animate().translationYBy(value).setInterpolator(OvershootInterpolator())
        .setListener(listener)
      .setDuration(230)
  }

  fun moveCamera(location: Location) {
    try {
      if (::map.isInitialized) {
        // The move is instant, not animated, and resets the zoom to defaultZoom, discarding any
        // zoom the user chose. Before the map is ready nothing happens.
        map.moveCamera(
          CameraUpdateFactory.newLatLngZoom(
            LatLng(location.latitude, location.longitude),
            defaultZoom
          )
        )
      }
    } catch (e: NullPointerException) {
    }
  }

  /**
   * If the location-disabled card is already visible, it shakes instead of being shown again.
   */
  fun showLocationDisabled() {
    if (binding.summary.card.isVisible) {
      binding.summary.card.startAnimation(
        AnimationUtils.loadAnimation(context, R.anim.anim_shake)
      )
    } else {
      binding.summary.card.visibility = View.VISIBLE
    }
  }

  fun hideBackgroundPermissionView() {
    // The early return makes repeated calls cost nothing once the banner is hidden.
    if(binding.header.card.isGone) {
      return
    }
    // translationYBy adds to the current translation. Each time this runs it pushes both views a
    // further image-height downward; showing them again resets the offset.
    animateTranslationY(binding.image, binding.image.height.toFloat(), null)
    animateTranslationY(binding.header.card, binding.image.height.toFloat(), null)
    binding.image.visibility = View.GONE
    binding.header.card.visibility = View.GONE
  }

  private fun dismissBackgroundPermissionDialog() {
    // Both checks are needed: the dialog may never have been created, and dismissing one that is
    // not showing is skipped.
    if (::backgroundLocationPermissionDialog.isInitialized && backgroundLocationPermissionDialog.isShowing) {
      backgroundLocationPermissionDialog.dismiss()
    }
  }

  /**
   * GoogleMap.clear removes every marker and overlay, including the coverage tiles. Only
   * addCoverageOverlay puts the coverage back.
   */
  fun clearMap() {
    if (::map.isInitialized) {
      map.clear()
    }
  }

  fun addCoverageOverlay() {
    if (::map.isInitialized) {
      // fadeIn is off, so tiles appear at once when they are reloaded after a cache clear.
      val options = TileOverlayOptions().fadeIn(false).tileProvider(tileProvider)
      tileOverlay = map.addTileOverlay(options)
    }
    // The pending refresh runs even if there is no map yet to hold an overlay.
    if (getViewModel().pendingRefresh) getViewModel().refresh()
  }

  fun hideLocationDisabled() {
    binding.summary.card.visibility = View.GONE
  }

  // MainActivity calls onLocationDisabled when this tab is shown and onLocationEnabled when it is left.
  override fun onLocationDisabled() {
    // Checks the actual location setting, and shows the disabled card only when location really is
    // off.
    if (getViewModel().locationSettingsLiveData.isEnabled()) hideLocationDisabled() else showLocationDisabled()
  }

  override fun onLocationEnabled() = hideLocationDisabled()

  /**
   * Slides binding.details.card up by its own height, marks it GONE, then runs the callback. If
   * the card is already gone, the callback runs at once. If a slide is already running, this call
   * returns without running its callback. For example, a card 300px high moves by -300.
   */
  private fun runWhenViewGone(onViewGone: () -> Unit) {
    val viewToHide = binding.details.card
    if (viewToHide.isGone) return onViewGone.invoke()
    // The IS_ANIMATING_TAG tag marks that a slide is in progress. It is set before the animation
    // starts and cleared in the end listener, so overlapping calls cannot stack extra offsets.
    val isAnimating = viewToHide.getTag(R.id.IS_ANIMATING_TAG) as? Boolean
    if (isAnimating == true) return
    viewToHide.setTag(R.id.IS_ANIMATING_TAG, true)
    val yTranslation = -viewToHide.height.toFloat()
    val listener = object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        viewToHide.visibility = View.GONE
        viewToHide.setTag(R.id.IS_ANIMATING_TAG, false)
        onViewGone.invoke()
      }
    }
    animateTranslationY(viewToHide, yTranslation, listener)
  }
}
