package com.qualevio.armada.ui.components

import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.qualevio.armada.data.route.RoutePlan
import java.io.File
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay

/**
 * Pixel margin kept between the fitted bounds and the view edges.
 */
private const val FIT_PADDING_PX = 160
const val INITIAL_ZOOM = 16.0
internal const val DEFAULT_FLY_ZOOM = 14.0
internal const val DIMMED_ALPHA = 0.45f

/** How the camera moves on a map update. */
enum class CameraMove { JUMP, PAN, NONE }

/**
 * The first fit jumps without animation; afterwards the followed truck is panned to always
 * ([FollowPolicy.ALWAYS]) or only once it has left the view ([FollowPolicy.WHEN_OFFSCREEN]).
 */
fun cameraMoveFor(needsInitialFit: Boolean, policy: FollowPolicy, inView: Boolean): CameraMove = when {
    needsInitialFit -> CameraMove.JUMP
    policy == FollowPolicy.ALWAYS -> CameraMove.PAN
    policy == FollowPolicy.WHEN_OFFSCREEN && !inView -> CameraMove.PAN
    else -> CameraMove.NONE
}

@Composable
fun rememberTruckMapController(): TruckMapController =
    remember { TruckMapController() }

/**
 * OpenStreetMap tile map via osmdroid, wrapped for Compose AndroidView.
 * Draws the truck markers and, when [route] is set, the planned route
 * beneath them. The camera follows [followId] according to [followPolicy].
 */
@Composable
fun TruckMapView(
    markers: List<TruckMarker>,
    modifier: Modifier = Modifier,
    controller: TruckMapController = rememberTruckMapController(),
    selectedId: Int? = null,
    showLabels: Boolean = false,
    route: RoutePlan? = null,
    followId: Int? = null,
    followPolicy: FollowPolicy = FollowPolicy.NONE,
    onMarkerClick: ((Int) -> Unit)? = null,
    onMapTap: () -> Unit = {},
    onUserGesture: () -> Unit = {},
) {
    val context = LocalContext.current
    // The overlay and touch listener are built once inside remember; reading these holders makes
    // them call the newest lambdas.
    val latestOnUserGesture = rememberUpdatedState(onUserGesture)
    val latestOnMapTap = rememberUpdatedState(onMapTap)

    val mapView = remember {
        // Runs before the MapView is constructed so the view reads these settings.
        configureOsmdroid(context)
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            zoomController.setVisibility(
                CustomZoomButtonsController.Visibility.NEVER,
            )
            // A single tap anywhere on the map (not on a pin) is reported
            // to the host.
            overlays.add(MapEventsOverlay(object : MapEventsReceiver {
                override fun singleTapConfirmedHelper(p: GeoPoint): Boolean {
                    latestOnMapTap.value()
                    // Returning false leaves the tap unconsumed for other overlays.
                    return false
                }
                override fun longPressHelper(p: GeoPoint): Boolean = false
            }))
            // Keeps parents from stealing the touch while the finger is
            // down, and reports a drag as a user gesture.
            setOnTouchListener { v, event ->
                val parent = v.parent
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> parent?.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        parent?.requestDisallowInterceptTouchEvent(false)
                    MotionEvent.ACTION_MOVE -> {
                        parent?.requestDisallowInterceptTouchEvent(true)
                        latestOnUserGesture.value()
                    }
                }
                // Returning false lets MapView still handle the touch itself for panning and pinch
                // zoom.
                false
            }
        }
    }
    val markerLayer = remember(mapView) { MarkerLayer(context, mapView, showLabels) }
    val routeLayer = remember(mapView) { RouteLayer(context, mapView) }
    // A one-slot array keeps the flag mutable inside update without triggering recomposition, and
    // it resets only when a new MapView is built.
    val initialFitDone = remember(mapView) { booleanArrayOf(false) }

    // Runs after every successful composition, so the controller always sees the current map and
    // markers.
    SideEffect {
        controller.mapView = mapView
        controller.markers = markers
    }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { mapView.onResume() }
    LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) { mapView.onPause() }
    DisposableEffect(mapView) {
        onDispose {
            // Cleared before detaching so the controller never drives a detached map.
            controller.mapView = null
            mapView.onDetach()
        }
    }

    AndroidView(
        factory = { mapView },
        modifier = modifier,
        update = { map ->
            routeLayer.sync(route)
            markerLayer.sync(markers, selectedId, onMarkerClick)

            // Fit to all markers once, on the first update that has any;
            // afterwards only the followed marker moves the camera.
            val followMarker = followId?.let { id -> markers.firstOrNull { it.id == id } }
            val inView = followMarker == null ||
                map.boundingBox.contains(GeoPoint(followMarker.latitude, followMarker.longitude))
            when (
                cameraMoveFor(
                    !initialFitDone[0] && markers.isNotEmpty(),
                    if (followMarker == null) FollowPolicy.NONE else followPolicy,
                    inView,
                )
            ) {
                CameraMove.JUMP -> {
                    // Set before applyFit, because a fit deferred to layout would otherwise repeat
                    // on every update until then.
                    initialFitDone[0] = true
                    applyFit(map, fitPlanFor(markers), animate = false)
                }
                CameraMove.PAN -> {
                    followMarker?.let {
                        map.controller.animateTo(GeoPoint(it.latitude, it.longitude))
                    }
                }
                CameraMove.NONE -> Unit
            }
            map.invalidate()
        },
    )
}

/**
 * Applies a FitPlan to the camera once the MapView has been laid out at
 * its real size — zooming to a bounding box before layout has no real
 * dimensions to work with.
 */
fun applyFit(map: MapView, plan: FitPlan, animate: Boolean) {
    fun doFit() {
        when (plan) {
            FitPlan.None -> Unit
            is FitPlan.Center -> {
                val point = GeoPoint(plan.latitude, plan.longitude)
                if (animate) map.controller.animateTo(point, INITIAL_ZOOM, null)
                else {
                    map.controller.setZoom(INITIAL_ZOOM)
                    map.controller.setCenter(point)
                }
            }
            is FitPlan.Bounds -> {
                map.zoomToBoundingBox(
                    BoundingBox(plan.north, plan.east, plan.south, plan.west),
                    animate,
                    FIT_PADDING_PX,
                )
            }
        }
    }

    // A view can report isLaidOut while a new layout is still pending, so its size may yet change;
    // both checks must pass before fitting now.
    val laidOut = map.isLaidOut && !map.isLayoutRequested
    if (laidOut) {
        doFit()
    } else {
        map.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
            ) {
                // The listener removes itself first, so each deferred fit runs exactly once, on
                // the first layout pass.
                view.removeOnLayoutChangeListener(this)
                doFit()
            }
        })
    }
}

private fun configureOsmdroid(context: Context) {
    val config = Configuration.getInstance()
    // OpenStreetMap tile servers expect an identifying user agent.
    config.userAgentValue = context.packageName
    // Tiles live under the app cache, which the system may clear.
    val base = File(context.cacheDir, "osmdroid")
    config.osmdroidBasePath = base
    config.osmdroidTileCache = File(base, "tiles")
}
