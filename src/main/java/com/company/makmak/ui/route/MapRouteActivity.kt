/*
 * Shows the stops from DetailRouteActivity.instancet's detailList on an AMap 2D map. Each stop
 * gets a numbered marker, each pair of consecutive stops gets an asynchronous walking-route
 * search, and the camera is fitted to all stops. A horizontal RecyclerView lists the same stops,
 * and scrolling it highlights the matching marker and zooms to it. The markers in mMarkers and the
 * highlighted index in oldPosition are the state shared between the map and the list.
 * DetailRouteActivity.instancet must be set before this activity is created, and each lifecycle
 * callback is forwarded to the MapView.
 */
package com.company.makmak.ui.route

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.company.makmak.R
import com.company.makmak.adapter.RouteDetailAdapter
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.ui.order.EmptyPresenter
import com.company.makmak.ui.order.EmptyView
import overlay.WalkRouteOverlay

class MapRouteActivity : MvpActivity<EmptyView, EmptyPresenter<EmptyView>>(), EmptyView {

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, so it is null outside that window.
         */
        var instancet: MapRouteActivity? = null
    }

    override fun createPresenter(): EmptyPresenter<EmptyView> {
        return EmptyPresenter(this)
    }

    /**
     * Holds one marker per detailList entry, in the same order, so a list position is also a
     * marker index.
     */
    private val mMarkers: MutableList<Marker> = ArrayList()
    private var aMap: AMap? = null


    /**
     * Every stop is added to the bounds builder. Every stop except the last starts a walk search
     * toward the next one, so n stops produce n-1 searches. A null DetailRouteActivity.instancet
     * makes the !! throw.
     */
    fun init() {
        findViewById<RelativeLayout>(R.id.ic_car).visibility = RelativeLayout.GONE
        findViewById<TextView>(R.id.goods_title).text =
            DetailRouteActivity.instancet!!.detail.title

        findViewById<ImageView>(R.id.ic_ret).setOnClickListener { PopActivityCollector.back(1) }

        aMap = findViewById<MapView>(R.id.mapView).map
        val builder = LatLngBounds.Builder()
        // Coordinates are parsed from strings, and a non-numeric value throws
        // NumberFormatException. mMarkers ends up indexed the same as detailList, which highlightMarker
        // relies on.
        DetailRouteActivity.instancet!!.detailList.forEachIndexed { index, it ->
            var latLng =
                LatLng(
                    it.info.latitude.toDouble(),
                    it.info.longitude.toDouble()
                )
            builder.include(latLng)
            // The last stop has no following stop, so the camera is just centred on it here. The
            // animateCamera call after the loop then replaces this view.
            if (index == DetailRouteActivity.instancet!!.detailList.size - 1) {
                aMap!!.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
            } else {
                // Walking route from this stop to the next one
                var nextLatLng =
                    LatLng(
                        DetailRouteActivity.instancet!!.detailList[index + 1].info.latitude.toDouble(),
                        DetailRouteActivity.instancet!!.detailList[index + 1].info.longitude.toDouble()
                    )
                val mStartPoint = LatLonPoint(latLng.latitude, latLng.longitude)
                val mEndPoint = LatLonPoint(nextLatLng.latitude, nextLatLng.longitude)
                val fromAndTo = RouteSearch.FromAndTo(mStartPoint, mEndPoint)
                var query = RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WALK_MULTI_PATH)
                // Each pair of stops gets its own RouteSearch, and the results can arrive in any
                // order. Each result adds its own overlay, so segments appear on the map
                // independently.
                RouteSearch(this).apply {
                    setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
                        override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

                        }

                        override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {

                        }

                        override fun onDriveRouteSearched(p0: DriveRouteResult?, p1: Int) {

                        }

                        // Only the first returned path is drawn. A non-success code, a null result
                        // or an empty path list adds nothing and gives the user no error.
                        override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
                            if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                                if (result != null && result.paths != null && result.paths.size > 0) {
                                    val walkPath = result.paths[0]
                                    var walkRouteOverlay = WalkRouteOverlay(
                                        this@MapRouteActivity,
                                        aMap,
                                        walkPath,
                                        result.startPos,
                                        result.targetPos
                                    )
                                    walkRouteOverlay.addToMap()
                                }
                            }
                        }
                    })
                    calculateWalkRouteAsyn(query)
                }

            }

            // Labels are 1-based, so index 2 shows "3". Index 0 passes 0 as position, so the first
            // marker starts highlighted, which matches oldPosition's initial 0. Every other index
            // passes -1 for the plain style.
            mMarkers.add(
                aMap!!.addMarker(
                    MarkerOptions().icon(
                        BitmapDescriptorFactory.fromView(
                            createMarkerView(
                                (index + 1).toString(),
                                if (index == 0) index else -1
                            )
                        )
                    )
                        .position(
                            latLng
                        )
                )
            )

        }
        // Fits every stop into view with 50 pixels of padding, overriding the earlier moveCamera.
        aMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50))
    }

    /**
     * A position of -1 keeps the layout's default look, and any other value sets the map_circle2
     * background. Each call inflates a new view for the icon.
     */
    private fun createMarkerView(label: String, position: Int = -1): View {
        val view: View = layoutInflater.inflate(R.layout.route_map_market, null)
        val title = view.findViewById<View>(R.id.title) as TextView

        if (position != -1) {
            title.background = resources.getDrawable(R.drawable.map_circle2)
        }

        title.text = label
        return view
    }

    /**
     * Index of the marker that currently has the highlighted icon.
     */
    private var oldPosition = 0

    /**
     * Resets the previously highlighted marker to plain, highlights the new one, then animates to
     * it at zoom 15 with no tilt or bearing. For example, scrolling from item 0 to item 2 turns
     * marker "1" plain and marker "3" highlighted. The caller is expected to update oldPosition
     * afterwards.
     */
    private fun highlightMarker(position: Int = 0) {

        mMarkers[oldPosition].setIcon(BitmapDescriptorFactory.fromView(createMarkerView((oldPosition + 1).toString())))

        mMarkers[position].setIcon(
            BitmapDescriptorFactory.fromView(
                createMarkerView((position + 1).toString(), position)
            )
        )
        aMap!!.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    mMarkers[position].position,
                    15f,
                    0f,
                    0f
                )
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        instancet = this
        super.onCreate(savedInstanceState)
        setContentView(R.layout.route_view_map)

        // The MapView receives onCreate here, before init() reads its map.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)

        init()

        (findViewById<View>(R.id.detail_recyclerview) as RecyclerView).apply {
            adapter = RouteDetailAdapter(
                R.layout.route_view_map_detail,
                DetailRouteActivity.instancet!!.detailList
            ).apply {
                // Item clicks are received but do nothing.
                setOnItemClickListener { adapter, view, position ->  }
            }
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }

            // Runs on every scroll change and looks up the last completely visible item. That
            // position is -1 when no item is fully visible, and such scrolls are ignored.
            setOnScrollChangeListener { view, i, i2, i3, i4 ->
                // Highlight the marker of the last fully visible item
                var visibleItemPosition =
                    ((findViewById<View>(R.id.detail_recyclerview) as RecyclerView).layoutManager as LinearLayoutManager?)!!.findLastCompletelyVisibleItemPosition()
                // Skips the work when the same item is still last, so icons are rebuilt only when
                // the position actually changes.
                if (oldPosition != visibleItemPosition) {
                    if (visibleItemPosition != -1) {
                        highlightMarker(visibleItemPosition)
                        oldPosition = visibleItemPosition
                    }
                }
            }
        }
    }

    /**
     * Clears the static reference and the map so they are not used after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
        instancet = null
        aMap = null
    }

    /**
     * MapView lifecycle forwarding, matching the calls in onCreate and onDestroy.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    /**
     * Lets the MapView store its own state alongside the activity's state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

}
