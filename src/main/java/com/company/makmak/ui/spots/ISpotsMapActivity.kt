/*
 * Shows one spot on a 2D AMap MapView and offers to hand navigation to an external app. onCreate
 * reads four string extras, puts a custom-view marker at the given coordinates and moves the
 * camera there at zoom 15. Tapping lt opens a dialog that builds an AMap or Baidu Maps URI, and
 * the URI is launched only if checkAppInstalled finds that app's package. The activity's lifecycle
 * callbacks are passed on to the MapView.
 */
package com.company.makmak.ui.spots

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.company.makmak.R
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.order.EmptyPresenter
import com.company.makmak.ui.order.EmptyView

/**
 * 景點/植物地圖導航
 */
class ISpotsMapActivity : MvpActivity<EmptyView, EmptyPresenter<EmptyView>>(), EmptyView {
    /**
     * This screen loads no data, so it binds an empty presenter.
     */
    override fun createPresenter(): EmptyPresenter<EmptyView> {
        return EmptyPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spots_view_map)

        // The shared title bar is reused: ic_car is hidden and lt is shown as the navigation
        // button whose click is set further down.
        findViewById<RelativeLayout>(R.id.ic_car).visibility = View.GONE
        findViewById<TextView>(R.id.lt).visibility = View.VISIBLE
        findViewById<TextView>(R.id.lt).text = "導航"
        findViewById<TextView>(R.id.goods_title).text = resources.getString(R.string.spots_map_nav_text)

        findViewById<ImageView>(R.id.ic_ret).setOnClickListener {
            finish()
        }
        // This must run before the map is used below. The saved bundle is the one that
        // onSaveInstanceState fills.
        findViewById<MapView>(R.id.spots_map_view).onCreate(savedInstanceState)
        // All four extras are required. A missing one throws at !!, and a coordinate that is not a
        // number throws NumberFormatException.
        val latitude = intent.getStringExtra("latitude")!!.toDouble()
        val longitude = intent.getStringExtra("longitude")!!.toDouble()
        val name = intent.getStringExtra("name")!!.toString()
        val address = intent.getStringExtra("address")!!.toString()
        val markerLocation = LatLng(latitude, longitude)
        // Inflated without being attached, because it is only drawn into the marker's bitmap icon.
        val customMarkView = LayoutInflater.from(this).inflate(R.layout.view_marker_runningman, findViewById<MapView>(R.id.mapView), false)
        // 在此处把layout中用于定位图标的ImageView添加到设置给MakerOption的bitmapDescriptor上
        val markerOption = MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(customMarkView))
                .position(markerLocation)
                .title(name)
                .snippet(address)
                .draggable(true)
                .visible(true)
        findViewById<MapView>(R.id.spots_map_view).map!!.addMarker(markerOption)

        // Two instant moves: the first centres on the marker, and the second sets zoom level 15
        // with the marker still centred.
        findViewById<MapView>(R.id.spots_map_view).map!!.moveCamera(CameraUpdateFactory.changeLatLng(markerLocation))
        findViewById<MapView>(R.id.spots_map_view).map!!.moveCamera(CameraUpdateFactory.zoomTo(15f))

        findViewById<TextView>(R.id.lt).setOnClickListener {
            // The order of the items matters: index 0 selects the AMap branch and index 1 the
            // Baidu branch below.
            val array = arrayOf("高德地圖", "百度地圖")
            val dialog = AlertDialog.Builder(this)
                    .setTitle("請選擇第三方導航")
                    .setItems(array) { _, which ->
                        // 高德地图
                        if (which == 0 && checkAppInstalled(this, "com.autonavi.minimap")) {
                            // ACTION_VIEW with the app's custom scheme lets the installed app open
                            // its route planner at the marker's coordinates and name.
                            val uri = Uri.parse("amapuri://route/plan/?dlat=$latitude&dlon=$longitude&dname=$name&dev=0&t=0")
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                            // 百度地图
                        } else if (which == 1 && checkAppInstalled(this, "com.baidu.BaiduMap")) {
                            // Baidu's scheme takes the destination as latlng plus name and asks
                            // for driving directions.
                            val uri = Uri.parse("baidumap://map/direction?destination=latlng:$latitude,$longitude|name:$name&mode=driving")
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                        }
                    }.create()
            dialog.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.spots_map_view).onDestroy()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.spots_map_view).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.spots_map_view).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the MapView save its state so that a recreated activity can restore it through
        // onCreate.
        findViewById<MapView>(R.id.spots_map_view).onSaveInstanceState(outState)
    }

    // 检查是否安装了指定包名的应用
    private fun checkAppInstalled(context: Context, pkgName: String?): Boolean {
        // A null or empty package name counts as not installed and shows the same toast as every
        // other false result.
        if (pkgName == null || pkgName.isEmpty()) {
            Toast.makeText(context, "没安装", Toast.LENGTH_SHORT).show()
            return false
        }
        // 获取packagemanager
        val packageManager = context.packageManager
        // 获取所有已安装程序的包信息
        val packageInfos = packageManager.getInstalledPackages(0)

        // An empty package list also gives false. Otherwise the loop returns true at the first
        // exact package-name match.
        if (packageInfos == null || packageInfos.isEmpty()) {
            Toast.makeText(context, "没安装", Toast.LENGTH_SHORT).show()
            return false
        }
        for (i in packageInfos.indices) {
            if (pkgName == packageInfos[i].packageName) {
                return true
            }
        }
        Toast.makeText(context, "没安装", Toast.LENGTH_SHORT).show()
        return false
    }
}
