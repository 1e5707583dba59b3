package com.company.makmak.shop

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.company.makmak.Media
import com.company.makmak.R
import com.company.makmak.StandIns
import com.company.makmak.adapter.MyorderAdapter
import com.company.makmak.await
import com.company.makmak.module.ShopTask
import com.company.makmak.module.bean.AddressBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.module.shopbean.OrderListBean
import com.company.makmak.module.shopbean.OrderModel
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.picked
import com.company.makmak.signIn
import com.company.makmak.ui.order.EvaluationActivity
import com.company.makmak.ui.order.ExpressActivity
import com.company.makmak.ui.order.MyListActivity
import com.company.makmak.ui.order.MyListDetailActivity
import com.company.makmak.ui.order.RefundsListActivity
import com.company.makmak.ui.shop.IAreaCodeArtivity
import com.company.makmak.ui.shop.IShopAddressActivity
import com.company.makmak.ui.shop.IShopAddressListActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.waitUntil
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OrderTest {
    private val task = ShopTask()

    private fun idle() = waitUntil { AppUtils.mDialog?.isShowing != true }

    private fun <T : Activity> open(from: Activity, type: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(type.name, next.component!!.className)
        return Robolectric.buildActivity(type, next).setup().get()
    }

    private fun addresses() = await<AddressBean> { task.getAddressList(it) }.data

    private fun addressScreen(): IShopAddressActivity {
        val list = Robolectric.buildActivity(IShopAddressListActivity::class.java).setup().get()
        list.findViewById<View>(R.id.ic_car_icon).performClick()
        val add = open(list, IShopAddressActivity::class.java)
        waitUntil { AppUtils.options1Items.isNotEmpty() }
        return add
    }

    @Test
    fun addressIsAddedAndEditedWithTheAreaCodeAndRegionPickers() {
        signIn("13800000000", "secret3")
        val add = addressScreen()
        assertTrue(add.findViewById<TextView>(R.id.goods_title).text.startsWith(add.getString(R.string.add)))
        add.findViewById<EditText>(R.id.name_txt).setText("Cai")
        add.findViewById<EditText>(R.id.phone_txt).setText("66778899")
        add.findViewById<EditText>(R.id.region_txt).setText("Flat 5, 12 Some Road")
        add.findViewById<View>(R.id.area_code).performClick()
        val asked = shadowOf(add).nextStartedActivityForResult
        val codes = Robolectric.buildActivity(IAreaCodeArtivity::class.java, asked.intent).setup().get()
        val rows = codes.findViewById<RecyclerView>(R.id.area_code_list)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_code).text.toString() == "+853" }.performClick()
        assertTrue(codes.isFinishing)
        shadowOf(add).receiveResult(asked.intent, shadowOf(codes).resultCode, shadowOf(codes).resultIntent)
        assertEquals("(+853)", add.findViewById<TextView>(R.id.area_code).text.toString())
        add.findViewById<View>(R.id.region).performClick()
        val picker = ShadowDialog.getLatestDialog()
        fun texts(v: View): List<TextView> = if (v is TextView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf()
        texts(picker.window!!.decorView).first { it.text.toString() == add.getString(R.string.pickerview_submit) }.performClick()
        assertEquals("澳門 澳門半島 大堂區", add.findViewById<TextView>(R.id.region).text.toString())
        add.findViewById<View>(R.id.shop_view_address_buy).performClick()
        waitUntil { add.isFinishing }
        val made = addresses().last()
        assertEquals(listOf("Cai", "853", "66778899", "Flat 5, 12 Some Road", "大堂區"),
            listOf(made.name, made.area_code, made.phone, made.detail, made.region.region))

        // Edit from the list: the screen comes filled in and sends the address back changed.
        val list = Robolectric.buildActivity(IShopAddressListActivity::class.java).setup().get()
        val shown = list.findViewById<RecyclerView>(R.id.shop_view_order_list)
        waitUntil { shown.childCount == list.addressList.size && list.addressList.isNotEmpty() }
        shown.getChildAt(list.addressList.indexOfFirst { it.id == made.id }).findViewById<View>(R.id.edit).performClick()
        val edit = open(list, IShopAddressActivity::class.java)
        waitUntil { edit.findViewById<EditText>(R.id.region_txt).text.isNotEmpty() }
        idle()
        assertTrue(edit.findViewById<TextView>(R.id.goods_title).text.startsWith(edit.getString(R.string.edit)))
        assertEquals("Cai", edit.findViewById<EditText>(R.id.name_txt).text.toString())
        edit.findViewById<EditText>(R.id.name_txt).setText("Cai Wu")
        edit.findViewById<View>(R.id.shop_view_address_buy).performClick()
        waitUntil { edit.isFinishing }
        val changed = addresses().first { it.id == made.id }
        assertEquals(listOf("Cai Wu", "853", "Flat 5, 12 Some Road"), listOf(changed.name, changed.area_code, changed.detail))
    }

    @Test
    fun emptyRequiredAddressFieldsAreRefused() {
        signIn("13800000000", "secret3")
        val add = addressScreen()
        val count = addresses().size
        add.findViewById<View>(R.id.shop_view_address_buy).performClick()
        idle()
        assertEquals("請填寫收貨人", ShadowToast.getTextOfLatestToast())
        add.findViewById<EditText>(R.id.name_txt).setText("Cai")
        add.findViewById<EditText>(R.id.phone_txt).setText("66778899")
        add.findViewById<View>(R.id.shop_view_address_buy).performClick()
        idle()
        assertEquals("請選擇所在地區", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        assertEquals(count, addresses().size)
    }

    @Test
    fun addressListSetsTheDefaultAndDeletesAfterConfirming() {
        signIn("13800000000", "secret3")
        val form = mapOf("name" to "Cai", "area_code" to "853", "phone" to "66778899", "detail" to "Taipa 1", "region" to "澳門,離島,氹仔", "default" to "1")
        repeat(2) { await<EmptyBean> { task.addAddress(it, form) } }
        val list = Robolectric.buildActivity(IShopAddressListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.shop_view_order_list)
        waitUntil { list.addressList.size >= 2 && rows.childCount == list.addressList.size }
        val radio = { i: Int -> rows.getChildAt(i).findViewById<RadioButton>(R.id.tv_item_clothselect) }
        val other = list.addressList.indexOfFirst { !it.default }
        val old = list.addressList.indexOfFirst { it.default }
        radio(other).performClick()
        idle()
        assertTrue(radio(other).isChecked)
        assertFalse(radio(old).isChecked)
        assertEquals(list.addressList[other].id, addresses().single { it.default }.id)

        val gone = list.addressList[0].id
        rows.getChildAt(0).findViewById<View>(R.id.del).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(list.addressList.any { it.id == gone })
        assertFalse(addresses().any { it.id == gone })
    }

    @Test
    fun myOrdersShowTabsPagePayReceiveAndOpenEvaluationAndDetail() {
        signIn()
        while (await<OrderListBean> { task.getOrderList(it) }.data.list.next_page_url == null) {
            await<ShopBean> { task.postOrderBuynow(it, "1_1", "", 0, 1) }
        }
        val orders = Robolectric.buildActivity(MyListActivity::class.java).setup().get()
        val tabs = orders.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)
        assertEquals(listOf("全部", "待付款", "待發貨", "待收貨", "待評價"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        waitUntil { orders.DataList[0].size == 10 }
        orders.loadData(false)   // what the footer's load-more calls
        waitUntil { orders.DataList[0].size > 10 }
        assertEquals(orders.DataList[0].size, orders.DataList[0].map { it.id }.toSet().size)

        val pager = orders.findViewById<androidx.viewpager.widget.ViewPager>(R.id.temp_viewpager)
        fun rowsOf(tab: Int): RecyclerView {
            pager.currentItem = tab
            waitUntil { orders.DataList[tab].isNotEmpty() }
            val list = orders.views[tab].findViewById<RecyclerView>(R.id.recycleView)
            waitUntil { list.childCount > 0 }
            return list
        }
        val unpaid = rowsOf(1).getChildAt(0)
        assertEquals("• 待付款", unpaid.findViewById<TextView>(R.id.status).text.toString())
        assertEquals("價格:￥48.00, 運費:￥10.00, 總價: ￥58.00", unpaid.findViewById<TextView>(R.id.whole_price).text.toString())
        unpaid.findViewById<View>(R.id.payment).performClick()   // no WeChat app: nothing happens
        assertEquals(null, shadowOf(orders).nextStartedActivity)

        val shipped = rowsOf(3).getChildAt(0)
        assertEquals("• 已發貨", shipped.findViewById<TextView>(R.id.status).text.toString())
        shipped.findViewById<View>(R.id.btnReceiving).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { shipped.findViewById<View>(R.id.submit).visibility == View.VISIBLE }
        assertEquals(View.GONE, shipped.findViewById<View>(R.id.btnReceiving).visibility)
        shipped.findViewById<View>(R.id.submit).performClick()
        val id = orders.DataList[3][0].id
        assertEquals(id, open(orders, EvaluationActivity::class.java).intent.getIntExtra("order_id", -1))
        shipped.findViewById<RecyclerView>(R.id.order_detial).getChildAt(0).performClick()
        assertEquals(id, open(orders, MyListDetailActivity::class.java).intent.getIntExtra("order_id", -1))
    }

    @Test
    fun orderDetailShowsTheOrderAndItsLogisticsTrace() {
        signIn()
        val detail = Robolectric.buildActivity(MyListDetailActivity::class.java, Intent().putExtra("order_id", 2)).setup().get()
        waitUntil { detail.itemList.isNotEmpty() }
        assertTrue(detail.findViewById<TextView>(R.id.order_no).text.startsWith("訂單編號：20240501150000"))
        assertTrue(detail.findViewById<TextView>(R.id.text_address).text.endsWith("議事亭前地1號"))
        assertEquals(listOf("￥ 36.00", "￥ 10.00", "￥ 46.00"),
            listOf(R.id.subtotal_of_commodities, R.id.freight, R.id.total_settlement).map { detail.findViewById<TextView>(it).text.toString() })
        assertEquals("2024-05-04 18:00:00", detail.findViewById<TextView>(R.id.completion_date).text.toString())
        detail.findViewById<View>(R.id.logistics_information).performClick()
        val express = open(detail, ExpressActivity::class.java)
        val trace = express.findViewById<RecyclerView>(R.id.lvTrace)
        waitUntil { trace.adapter?.itemCount == 2 }
        assertTrue(express.findViewById<TextView>(R.id.logistics_company).text.endsWith("順豐速運"))
        assertEquals("快件已簽收", express.expressList[0].context)
    }

    @Test
    fun refundIsAppliedForOnAnOrderLine() {
        signIn()
        val detail = Robolectric.buildActivity(MyListDetailActivity::class.java, Intent().putExtra("order_id", 2)).setup().get()
        waitUntil { detail.itemList.isNotEmpty() }
        detail.findViewById<View>(R.id.apply_for_refund).performClick()
        val refund = open(detail, RefundsListActivity::class.java)
        val rows = refund.findViewById<RecyclerView>(R.id.refunds_recyclerview)
        waitUntil { rows.childCount == 1 }
        rows.getChildAt(0).findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()
        refund.findViewById<EditText>(R.id.remark_text).setText("Broken box")
        refund.findViewById<View>(R.id.btn_refunds).performClick()
        waitUntil { refund.isFinishing }
        val order = await<ShopBean> { task.getOrderDetail(it, 2) }.data.order
        assertEquals(10, order.item[0].refunds)
        assertEquals("Broken box", order.refund[0].remark)
    }

    @Test
    fun orderIsEvaluatedWithAScoreTextAndAnUploadedPicture() {
        signIn()
        Robolectric.setupContentProvider(Media::class.java, "media")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val photo = File(app.cacheDir, "tart.png")
        photo.outputStream().use { out -> Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out) }

        val screen = Robolectric.buildActivity(EvaluationActivity::class.java, Intent().putExtra("order_id", 2)).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.evaluation_recyclerview)
        waitUntil { rows.childCount == 1 }
        val row = rows.getChildAt(0)
        assertEquals("Egg Tarts (6)", row.findViewById<TextView>(R.id.goods_name).text.toString())
        row.findViewById<EditText>(R.id.item_regularevaluation_evaluationedittext).setText("Still warm")
        val scores = row.findViewById<ViewGroup>(R.id.item_regularevaluation_evaluatinview).getChildAt(0) as ViewGroup
        scores.getChildAt(1).performClick()
        val images = row.findViewById<ViewGroup>(R.id.item_regularevaluation_evaluationchoiceimageview)
        images.getChildAt(images.childCount - 1).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picked = Intent().setData(picked(photo))
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        waitUntil { screen.dataList[0].file.size == 1 }
        assertEquals(2, images.childCount)

        screen.findViewById<View>(R.id.evaluation_submit).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { screen.isFinishing }
        assertEquals(screen.getString(R.string.submitted_successfully), ShadowToast.getTextOfLatestToast())
        val comment = await<ShopBean> { task.getItemDetail(it, 3) }.data.detail.comment_data.first()
        assertEquals(listOf("Still warm", "中評", "1"), listOf(comment.content, comment.score.text, comment.is_picture.toString()))
    }

    @Test
    fun orderStatusWordsFollowTheStatusCodes() {
        fun order(pay: Int, order: Int = 10, delivery: Int = 10, receipt: Int = 10, comment: Int = 0, refund: Int? = null) = Gson().fromJson(
            """{"pay_price":"1.00","pay_status":{"value":$pay},"order_status":{"value":$order},"delivery_status":{"value":$delivery},
               "receipt_status":{"value":$receipt},"is_comment":$comment,"item":[{"id":1,"refunds":null}],
               "refund":${if (refund == null) "[]" else """[{"price":"1.00","refund_status":{"value":$refund}}]"""}}""",
            OrderModel::class.java)
        val cases = listOf(
            order(10) to "待付款", order(10, order = 20) to "已取消", order(20) to "待發貨", order(20, delivery = 20) to "已發貨",
            order(20, 30, 20, 20) to "待評價", order(20, 30, 20, 20, comment = 1) to "已完成",
            order(30, refund = 10) to "申請退款中", order(30, refund = 20) to "已拒絕", order(30, refund = 30) to "已同意", order(40) to "已完成")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val list = RecyclerView(host).apply { layoutManager = androidx.recyclerview.widget.LinearLayoutManager(host) }
        val adapter = MyorderAdapter(R.layout.my_order_list_detail, cases.map { it.first }.toMutableList())
        val words = cases.indices.map {
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(R.id.status).text.toString()
        }
        assertEquals(cases.map { "• " + it.second }, words)
    }
}
