package overlay

import android.content.Context
import android.graphics.Color
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.WalkPath

/**
 * Draws a walking path on the 2D map: one line from the start through every step of the path to
 * the end, a green marker at the start and a red one at the end.
 */
class WalkRouteOverlay(
    private val context: Context,
    private val aMap: AMap?,
    private val walkPath: WalkPath,
    private val startPoint: LatLonPoint,
    private val endPoint: LatLonPoint
) {

    fun addToMap() {
        val map = aMap ?: return
        val points = ArrayList<LatLng>()
        points.add(toLatLng(startPoint))
        walkPath.steps?.forEach { step ->
            step.polyline?.forEach { points.add(toLatLng(it)) }
        }
        points.add(toLatLng(endPoint))
        map.addPolyline(
            PolylineOptions().addAll(points)
                .width(6 * context.resources.displayMetrics.density)
                .color(Color.parseColor("#3A8EE6"))
        )
        map.addMarker(
            MarkerOptions().position(toLatLng(startPoint)).title("起點")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
        )
        map.addMarker(
            MarkerOptions().position(toLatLng(endPoint)).title("終點")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
        )
    }

    private fun toLatLng(point: LatLonPoint): LatLng = LatLng(point.latitude, point.longitude)
}
