/*
 * Robolectric tests drive the shop's address, order list, order detail, logistics, refund and
 * evaluation screens against StandIns.server, then check both what the screens show and what the
 * server holds, read back through ShopTask calls wrapped in await. Replies arrive asynchronously,
 * so tests poll with waitUntil, and idle waits for the shared loading dialog in AppUtils.mDialog
 * to go away. A few helpers support the tests: answering swaps one endpoint's handler for the
 * length of a block, open moves to an activity a screen has started, row lays a RecyclerView
 * position out, and phoneWith with pickFor prepares and picks a picture. Blocks run under offline
 * or failing are where tests expect the network-failure or "server error" toast. Some tests build
 * screens inside synchronized(StandIns.server), relying on replies waiting until that lock is
 * released.
 */
package com.company.makmak.shop

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.company.makmak.Media
import com.company.makmak.R
import com.company.makmak.StandIns
import com.company.makmak.adapter.MyorderAdapter
import com.company.makmak.await
import com.company.makmak.failing
import com.company.makmak.module.ShopTask
import com.company.makmak.module.bean.AddressBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.module.shopbean.OrderListBean
import com.company.makmak.module.shopbean.OrderModel
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.offline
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
import com.google.gson.JsonParser
import io.reactivex.plugins.RxJavaPlugins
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
import standin.server.StandInServer
import java.io.File
import java.time.Duration

/**
 * Each test builds its own screens and server state, with no shared setup. All tests but the
 * status-words one sign in first.
 */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    /**
     * Reads or seeds server data directly, without going through screens, so assertions see what
     * was actually saved.
     */
    private val task = ShopTask()

    /**
     * Comparing with != true makes both an absent dialog (null) and a hidden one count as idle.
     */
    private fun idle() = waitUntil { AppUtils.mDialog?.isShowing != true }

    /**
     * Takes the activity that `from` last started and checks its class. It then builds that
     * activity from the same intent, so extras such as order_id carry over. If nothing was
     * started, next is null and the call throws.
     */
    private fun <T : Activity> open(from: Activity, type: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(type.name, next.component!!.className)
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /**
     * Reads the server's list, not the screen's copy, so a check fails if a screen only changed
     * its own state.
     */
    private fun addresses() = await<AddressBean> { task.getAddressList(it) }.data

    /** Runs [block] while the stand-in answers [endpoint] with the JSON that [reply] makes of the call's parameters. */
    private fun <T> answering(endpoint: String, reply: (Map<String, String>) -> String, block: () -> T): T {
        // The handler map is private, so it is reached by reflection. Its keys are
        // method-and-endpoint strings such as "GET order-evaluate".
        @Suppress("UNCHECKED_CAST")
        val handlers = StandInServer::class.java.getDeclaredField("handlers").apply { isAccessible = true }
            .get(StandIns.server) as MutableMap<String, StandInServer.Handler>
        // getValue throws when no handler is registered, so only existing endpoints can be
        // overridden.
        val real = handlers.getValue(endpoint)
        // The replacement reads the request's private q parameter map by reflection, passes it to
        // reply, and parses the returned text as the JSON reply.
        handlers[endpoint] = StandInServer.Handler { r ->
            @Suppress("UNCHECKED_CAST")
            JsonParser().parse(reply(r.javaClass.getDeclaredField("q").apply { isAccessible = true }.get(r) as Map<String, String>))
        }
        // The finally block puts the original handler back even when block fails. Nested calls on
        // different endpoints therefore unwind in order.
        try {
            return block()
        } finally {
            handlers[endpoint] = real
        }
    }

    /** Row [position] of [rows], scrolled to and laid out. */
    private fun row(rows: RecyclerView, position: Int): View {
        // A RecyclerView only creates views for positions near the visible area. Scrolling one
        // position at a time makes it recycle holders, which the scrolling tests rely on.
        rows.scrollToPosition(position)
        // Each poll advances the main looper by 20 ms so the scroll and layout passes run. Polling
        // stops once no layout is pending and the position has a holder.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); !rows.isLayoutRequested && rows.findViewHolderForAdapterPosition(position) != null }
        return rows.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Whether the screen shows its status view's retry line. */
    private fun offersRetry(screen: Activity): Boolean {
        // The retry line may exist hidden inside a status view, so only views that are actually
        // shown count.
        val found = ArrayList<View>()
        screen.window.decorView.findViewsWithText(found, "網絡連接失敗，點擊重試", View.FIND_VIEWS_WITH_TEXT)
        return found.any { it.isShown }
    }

    /** Lets the evaluation screen pick [photo] from the phone's pictures. */
    private fun phoneWith(photo: File) {
        // Registers the Media provider under the "media" authority before a screen reads a picked
        // picture.
        Robolectric.setupContentProvider(Media::class.java, "media")
        val app = RuntimeEnvironment.getApplication()
        // Granting camera and storage permissions up front keeps the screen from stopping at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Writes a small 40×30 PNG. PNG is lossless, so the quality argument has no effect.
        photo.outputStream().use { out -> Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out) }
    }

    /** Picks [photo] for the evaluation row [row] through its add tile. */
    private fun pickFor(screen: EvaluationActivity, row: View, photo: File) {
        // The add tile is the last child of the row's picture group. Earlier children are pictures
        // already picked.
        val images = row.findViewById<ViewGroup>(R.id.item_regularevaluation_evaluationchoiceimageview)
        images.getChildAt(images.childCount - 1).performClick()
        // The tile must start an ACTION_GET_CONTENT request. The result is then delivered back
        // with the picture's URI, as a chooser would return it.
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked(photo)))
    }

    /** Presses submit and confirms. */
    private fun submit(screen: EvaluationActivity) {
        // The cast assumes the newest dialog is the confirmation AlertDialog. If it is not, the
        // test fails.
        screen.findViewById<View>(R.id.evaluation_submit).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * Opens the add screen from the address list's icon, then waits until AppUtils.options1Items
     * has region choices. The region picker at the region field needs them.
     */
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
        // A new address shows the title that begins with the "add" string. The edit path below
        // checks for the "edit" string instead.
        assertTrue(add.findViewById<TextView>(R.id.goods_title).text.startsWith(add.getString(R.string.add)))
        add.findViewById<EditText>(R.id.name_txt).setText("Cai")
        add.findViewById<EditText>(R.id.phone_txt).setText("66778899")
        add.findViewById<EditText>(R.id.region_txt).setText("Flat 5, 12 Some Road")
        // The area code is picked on its own screen. Robolectric only records the started
        // activity, so the code screen is built from that intent.
        add.findViewById<View>(R.id.area_code).performClick()
        val asked = shadowOf(add).nextStartedActivityForResult
        val codes = Robolectric.buildActivity(IAreaCodeArtivity::class.java, asked.intent).setup().get()
        val rows = codes.findViewById<RecyclerView>(R.id.area_code_list)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_code).text.toString() == "+853" }.performClick()
        assertTrue(codes.isFinishing)
        // Robolectric does not return results on its own, so the finished code screen's result
        // code and intent are passed back by hand.
        shadowOf(add).receiveResult(asked.intent, shadowOf(codes).resultCode, shadowOf(codes).resultIntent)
        // The screen shows the code in brackets with a plus, but it is saved as plain "853", as
        // checked below.
        assertEquals("(+853)", add.findViewById<TextView>(R.id.area_code).text.toString())
        add.findViewById<View>(R.id.region).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // The picker dialog's buttons are found by walking its view tree for TextViews, matching
        // the confirm button by its string.
        fun texts(v: View): List<TextView> = if (v is TextView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf()
        // Confirming without turning any wheel accepts the options the picker starts on, which
        // gives the three-level region asserted next.
        texts(picker.window!!.decorView).first { it.text.toString() == add.getString(R.string.pickerview_submit) }.performClick()
        assertEquals("澳門 澳門半島 大堂區", add.findViewById<TextView>(R.id.region).text.toString())
        add.findViewById<View>(R.id.shop_view_address_buy).performClick()
        waitUntil { add.isFinishing }
        // The new address is taken to be the last one in the server's list.
        val made = addresses().last()
        // made.region.region holds only the last of the three levels shown on screen.
        assertEquals(listOf("Cai", "853", "66778899", "Flat 5, 12 Some Road", "大堂區"),
            listOf(made.name, made.area_code, made.phone, made.detail, made.region.region))

        // Edit from the list: the screen comes filled in and sends the address back changed.
        val list = Robolectric.buildActivity(IShopAddressListActivity::class.java).setup().get()
        val shown = list.findViewById<RecyclerView>(R.id.shop_view_order_list)
        // Waits until every address has a laid-out row, so a list index can be used directly as a
        // child index. This assumes all rows fit on screen.
        waitUntil { shown.childCount == list.addressList.size && list.addressList.isNotEmpty() }
        shown.getChildAt(list.addressList.indexOfFirst { it.id == made.id }).findViewById<View>(R.id.edit).performClick()
        val edit = open(list, IShopAddressActivity::class.java)
        // The edit screen fills its fields from a request. The test waits for that, then for the
        // loading dialog to close, before reading fields.
        waitUntil { edit.findViewById<EditText>(R.id.region_txt).text.isNotEmpty() }
        idle()
        assertTrue(edit.findViewById<TextView>(R.id.goods_title).text.startsWith(edit.getString(R.string.edit)))
        assertEquals("Cai", edit.findViewById<EditText>(R.id.name_txt).text.toString())
        edit.findViewById<EditText>(R.id.name_txt).setText("Cai Wu")
        edit.findViewById<View>(R.id.shop_view_address_buy).performClick()
        waitUntil { edit.isFinishing }
        // Only the name changed, so the area code and detail must survive the edit unchanged.
        val changed = addresses().first { it.id == made.id }
        assertEquals(listOf("Cai Wu", "853", "Flat 5, 12 Some Road"), listOf(changed.name, changed.area_code, changed.detail))
    }

    @Test
    fun emptyRequiredAddressFieldsAreRefused() {
        signIn("13800000000", "secret3")
        val add = addressScreen()
        // The count taken before pressing save lets the end of the test show that neither refused
        // attempt saved anything.
        val count = addresses().size
        add.findViewById<View>(R.id.shop_view_address_buy).performClick()
        idle()
        // With everything empty, the receiver's name is the first field refused.
        assertEquals("請填寫收貨人", ShadowToast.getTextOfLatestToast())
        add.findViewById<EditText>(R.id.name_txt).setText("Cai")
        add.findViewById<EditText>(R.id.phone_txt).setText("66778899")
        add.findViewById<View>(R.id.shop_view_address_buy).performClick()
        idle()
        // With name and phone filled, the missing region is refused next.
        assertEquals("請選擇所在地區", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        assertEquals(count, addresses().size)
    }

    @Test
    fun addressListSetsTheDefaultAndDeletesAfterConfirming() {
        signIn("13800000000", "secret3")
        // Both copies ask to be the default. The test then expects the server to keep exactly one
        // default, shown by single below.
        val form = mapOf("name" to "Cai", "area_code" to "853", "phone" to "66778899", "detail" to "Taipa 1", "region" to "澳門,離島,氹仔", "default" to "1")
        // Adding two guarantees a second, non-default address to switch to.
        repeat(2) { await<EmptyBean> { task.addAddress(it, form) } }
        val list = Robolectric.buildActivity(IShopAddressListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.shop_view_order_list)
        waitUntil { list.addressList.size >= 2 && rows.childCount == list.addressList.size }
        val radio = { i: Int -> rows.getChildAt(i).findViewById<RadioButton>(R.id.tv_item_clothselect) }
        val other = list.addressList.indexOfFirst { !it.default }
        val old = list.addressList.indexOfFirst { it.default }
        // Checking another row's radio must move the default mark, both on screen and on the
        // server.
        radio(other).performClick()
        idle()
        assertTrue(radio(other).isChecked)
        assertFalse(radio(old).isChecked)
        assertEquals(list.addressList[other].id, addresses().single { it.default }.id)

        // The id is read before deleting, because the list shifts once row 0 is removed.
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
        // Keeps placing orders until the order list has a next page, so load-more has something to
        // fetch.
        while (await<OrderListBean> { task.getOrderList(it) }.data.list.next_page_url == null) {
            await<ShopBean> { task.postOrderBuynow(it, "1_1", "", 0, 1) }
        }
        val orders = Robolectric.buildActivity(MyListActivity::class.java).setup().get()
        val tabs = orders.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)
        assertEquals(listOf("全部", "待付款", "待發貨", "待收貨", "待評價"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The first page of the "all" tab holds 10 orders.
        waitUntil { orders.DataList[0].size == 10 }
        orders.loadData(false)   // what the footer's load-more calls
        waitUntil { orders.DataList[0].size > 10 }
        // After the second page is appended, no order id appears twice.
        assertEquals(orders.DataList[0].size, orders.DataList[0].map { it.id }.toSet().size)

        val pager = orders.findViewById<androidx.viewpager.widget.ViewPager>(R.id.temp_viewpager)
        // Switching the pager tab triggers that tab's load. The function waits for the data and
        // then for rows.
        fun rowsOf(tab: Int): RecyclerView {
            pager.currentItem = tab
            waitUntil { orders.DataList[tab].isNotEmpty() }
            val list = orders.views[tab].findViewById<RecyclerView>(R.id.recycleView)
            waitUntil { list.childCount > 0 }
            return list
        }
        val unpaid = rowsOf(1).getChildAt(0)
        assertEquals("• 待付款", unpaid.findViewById<TextView>(R.id.status).text.toString())
        // The total is price plus freight: 48.00 + 10.00 = 58.00.
        assertEquals("價格:￥48.00, 運費:￥10.00, 總價: ￥58.00", unpaid.findViewById<TextView>(R.id.whole_price).text.toString())
        unpaid.findViewById<View>(R.id.payment).performClick()   // no WeChat app: nothing happens
        // Paying starts no activity here.
        assertEquals(null, shadowOf(orders).nextStartedActivity)

        val shipped = rowsOf(3).getChildAt(0)
        assertEquals("• 已發貨", shipped.findViewById<TextView>(R.id.status).text.toString())
        // Confirming receipt needs the dialog's positive button. Afterwards the row swaps the
        // receive button for the evaluation button.
        shipped.findViewById<View>(R.id.btnReceiving).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { shipped.findViewById<View>(R.id.submit).visibility == View.VISIBLE }
        assertEquals(View.GONE, shipped.findViewById<View>(R.id.btnReceiving).visibility)
        shipped.findViewById<View>(R.id.submit).performClick()
        val id = orders.DataList[3][0].id
        // Both the evaluation screen and the detail screen must receive this row's order id.
        assertEquals(id, open(orders, EvaluationActivity::class.java).intent.getIntExtra("order_id", -1))
        shipped.findViewById<RecyclerView>(R.id.order_detial).getChildAt(0).performClick()
        assertEquals(id, open(orders, MyListDetailActivity::class.java).intent.getIntExtra("order_id", -1))
    }

    @Test
    fun orderDetailShowsTheOrderAndItsLogisticsTrace() {
        signIn()
        // Order 2 is loaded directly by its id extra.
        val detail = Robolectric.buildActivity(MyListDetailActivity::class.java, Intent().putExtra("order_id", 2)).setup().get()
        waitUntil { detail.itemList.isNotEmpty() }
        assertTrue(detail.findViewById<TextView>(R.id.order_no).text.startsWith("訂單編號：20240501150000"))
        assertTrue(detail.findViewById<TextView>(R.id.text_address).text.endsWith("議事亭前地1號"))
        // Subtotal plus freight gives the total settlement: 36.00 + 10.00 = 46.00.
        assertEquals(listOf("￥ 36.00", "￥ 10.00", "￥ 46.00"),
            listOf(R.id.subtotal_of_commodities, R.id.freight, R.id.total_settlement).map { detail.findViewById<TextView>(it).text.toString() })
        assertEquals("2024-05-04 18:00:00", detail.findViewById<TextView>(R.id.completion_date).text.toString())
        detail.findViewById<View>(R.id.logistics_information).performClick()
        val express = open(detail, ExpressActivity::class.java)
        val trace = express.findViewById<RecyclerView>(R.id.lvTrace)
        // The trace list is filled asynchronously. The test waits until its adapter holds the two
        // trace entries.
        waitUntil { trace.adapter?.itemCount == 2 }
        assertTrue(express.findViewById<TextView>(R.id.logistics_company).text.endsWith("順豐速運"))
        assertEquals("快件已簽收", express.expressList[0].context)
    }

    @Test
    fun refundIsAppliedForOnAnOrderLine() {
        signIn()
        val detail = Robolectric.buildActivity(MyListDetailActivity::class.java, Intent().putExtra("order_id", 2)).setup().get()
        waitUntil { detail.itemList.isNotEmpty() }
        // The refund screen opens from the order detail. It lists the order's lines with check
        // boxes.
        detail.findViewById<View>(R.id.apply_for_refund).performClick()
        val refund = open(detail, RefundsListActivity::class.java)
        val rows = refund.findViewById<RecyclerView>(R.id.refunds_recyclerview)
        waitUntil { rows.childCount == 1 }
        rows.getChildAt(0).findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()
        refund.findViewById<EditText>(R.id.remark_text).setText("Broken box")
        refund.findViewById<View>(R.id.btn_refunds).performClick()
        waitUntil { refund.isFinishing }
        val order = await<ShopBean> { task.getOrderDetail(it, 2) }.data.order
        // After applying, the first line's refunds value on the server becomes 10 and the remark
        // is stored with the refund.
        assertEquals(10, order.item[0].refunds)
        assertEquals("Broken box", order.refund[0].remark)
    }

    @Test
    fun orderIsEvaluatedWithAScoreTextAndAnUploadedPicture() {
        signIn()
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "tart.png")
        phoneWith(photo)

        val screen = Robolectric.buildActivity(EvaluationActivity::class.java, Intent().putExtra("order_id", 2)).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.evaluation_recyclerview)
        waitUntil { rows.childCount == 1 }
        val row = rows.getChildAt(0)
        assertEquals("Egg Tarts (6)", row.findViewById<TextView>(R.id.goods_name).text.toString())
        row.findViewById<EditText>(R.id.item_regularevaluation_evaluationedittext).setText("Still warm")
        // Taps the second option in the first score group. The saved comment later reads it back
        // as "中評".
        val scores = row.findViewById<ViewGroup>(R.id.item_regularevaluation_evaluatinview).getChildAt(0) as ViewGroup
        scores.getChildAt(1).performClick()
        pickFor(screen, row, photo)
        waitUntil { screen.dataList[0].file.size == 1 }
        // The picture group now holds the picked picture plus the add tile.
        assertEquals(2, row.findViewById<ViewGroup>(R.id.item_regularevaluation_evaluationchoiceimageview).childCount)

        // Failures are told, and each press goes on from where the last one stopped.
        offline { submit(screen); waitUntil { ShadowToast.getTextOfLatestToast() == "網絡連接失敗" } }   // the picture cannot go up
        failing("POST order-evaluate") {                                                                // it goes up; the save fails
            submit(screen)
            waitUntil { ShadowToast.getTextOfLatestToast()?.endsWith("server error") == true }
        }
        offline { submit(screen); waitUntil { ShadowToast.getTextOfLatestToast() == "網絡連接失敗" } }   // the save meets no network
        assertFalse(screen.isFinishing)
        submit(screen)
        waitUntil { screen.isFinishing }
        assertEquals(screen.getString(R.string.submitted_successfully), ShadowToast.getTextOfLatestToast())
        // The saved comment is read back from item 3's detail. is_picture is 1 because a picture
        // was attached.
        val comment = await<ShopBean> { task.getItemDetail(it, 3) }.data.detail.comment_data.first()
        assertEquals(listOf("Still warm", "中評", "1"), listOf(comment.content, comment.score.text, comment.is_picture.toString()))
    }

    @Test
    fun evaluationRowsShowTheirOwnTextAndAFailedSaveLeavesNoLoadingUp() {
        signIn()
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "tarts.png")
        phoneWith(photo)
        // Builds ten items with ids 801 to 810 and empty attributes.
        val items = (1..10).joinToString(",") { """{"id":${800 + it},"name":"Tart $it","item_attr":"","total_num":1,"total_price":"6.00"}""" }
        answering("GET order-evaluate", { """{"itemsList":[$items]}""" }) {
            val screen = Robolectric.buildActivity(EvaluationActivity::class.java, Intent().putExtra("order_id", 2)).setup().get()
            val rows = screen.findViewById<RecyclerView>(R.id.evaluation_recyclerview)
            waitUntil { screen.dataList.size == 10 }
            fun text(position: Int) = row(rows, position).findViewById<EditText>(R.id.item_regularevaluation_evaluationedittext).text.toString()
            row(rows, 0).findViewById<EditText>(R.id.item_regularevaluation_evaluationedittext).setText("Warm")
            // Scrolled down and up again one row at a time, rows come back reused for other items.
            assertEquals(List(9) { "" }, (1..9).map { text(it) })
            // Scrolling back up, row 0 rebinds with its own text.
            assertEquals("Warm", (9 downTo 0).map { text(it) }.last())
            // The typed text is stored per item in dataList, not only in the view.
            assertEquals(listOf("Warm") + List(9) { "" }, screen.dataList.map { it.content })

            // Pictures are picked on two different rows before the save fails.
            pickFor(screen, row(rows, 0), photo)
            waitUntil { screen.dataList[0].file.size == 1 }
            pickFor(screen, row(rows, 1), photo)
            waitUntil { screen.dataList[1].file.size == 1 }
            failing("POST order-evaluate") {
                submit(screen)
                waitUntil { ShadowToast.getTextOfLatestToast()?.endsWith("server error") == true }
            }
            // After the failed save, no non-alert dialog, such as a loading dialog, may still be
            // showing.
            assertEquals(listOf<Dialog>(), ShadowDialog.getShownDialogs().filter { it.isShowing && it !is AlertDialog })
            assertFalse(screen.isFinishing)
        }
    }

    @Test
    fun refundChecksStayWithTheirItemsWhileTheListScrolls() {
        signIn()
        // Line 2 may not be refunded and has no attributes; the others may and have.
        val lines = (1..12).joinToString(",") {
            """{"id":${900 + it},"name":"Line $it","refunds":${if (it == 2) 20 else null},"item_attr":"${if (it == 2) "" else "Size: M"}","total_num":1,"total_price":"1.00"}"""
        }
        // Captures the parameters of the refund request, so its ids can be checked after the
        // screen closes.
        var asked = mapOf<String, String>()
        answering("POST order-detail", { """{"order":{"id":1,"item":[$lines]}}""" }) {
            answering("POST order-apply-for-refund", { asked = it; "{}" }) {
                val refund = Robolectric.buildActivity(RefundsListActivity::class.java, Intent().putExtra("order_id", 1)).setup().get()
                val rows = refund.findViewById<RecyclerView>(R.id.refunds_recyclerview)
                waitUntil { refund.itemList.size == 12 }
                fun box(row: View) = row.findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect)
                box(row(rows, 0)).performClick()
                assertEquals(View.INVISIBLE, box(row(rows, 1)).visibility)
                // Scrolled down one row at a time, rows come back reused for other items.
                assertEquals(List(10) { listOf(View.VISIBLE, false, View.VISIBLE) },
                    (2..11).map { row(rows, it).let { r -> listOf(box(r).visibility, box(r).isChecked, r.findViewById<View>(R.id.item_attr).visibility) } })
                box(row(rows, 11)).performClick()
                refund.findViewById<View>(R.id.btn_refunds).performClick()
                waitUntil { refund.isFinishing }
            }
        }
        // Only the checked lines are sent: their ids joined by commas in list order, "901,912".
        assertEquals("901,912", asked["order_list_ids"])
    }

    @Test
    fun aRefundOrAReceiptThatMeetsNoNetworkIsTold() {
        signIn()
        val refund = Robolectric.buildActivity(RefundsListActivity::class.java, Intent().putExtra("order_id", 2)).setup().get()
        val rows = refund.findViewById<RecyclerView>(R.id.refunds_recyclerview)
        waitUntil { rows.childCount == 1 }
        rows.getChildAt(0).findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()
        // With no network, the refund fails with the network toast and the screen stays open.
        offline {
            refund.findViewById<View>(R.id.btn_refunds).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "網絡連接失敗" }
        }
        assertFalse(refund.isFinishing)

        // Clears earlier toasts, so the next wait cannot be satisfied by the refund's toast.
        ShadowToast.reset()
        // A delivery status of 20 with a receipt status of 10 makes the detail screen offer the
        // confirm-receipt button.
        val shipped = """{"order":{"id":2,"delivery_time":"2024-05-02 10:00:00","receipt_time":"","transaction_id":"","pay_status":{"value":20},
            "delivery_status":{"value":20},"receipt_status":{"value":10},"order_status":{"value":10},"item":[],"refund":[],"address":{"region":{}}}}"""
        answering("POST order-detail", { shipped }) {
            val detail = Robolectric.buildActivity(MyListDetailActivity::class.java, Intent().putExtra("order_id", 2)).setup().get()
            waitUntil { detail.findViewById<View>(R.id.confirm_receipt).visibility == View.VISIBLE }
            offline {
                detail.findViewById<View>(R.id.confirm_receipt).performClick()
                (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                waitUntil { ShadowToast.getTextOfLatestToast() == "網絡連接失敗" }
            }
            // A failed receipt leaves the button in place so the user can try again.
            assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.confirm_receipt).visibility)
        }
    }

    @Test
    fun anOrderReloadedOnResumeShowsItsNewDates() {
        signIn()
        // An empty receipt time gives receipt and order status 10. Any other time gives 20 and 30,
        // the received state.
        fun order(receipt: String) = """{"order":{"id":2,"delivery_time":"2024-05-02 10:00:00","receipt_time":"$receipt","transaction_id":"1",
            "pay_status":{"value":20},"delivery_status":{"value":20},"receipt_status":{"value":${if (receipt.isEmpty()) 10 else 20}},
            "order_status":{"value":${if (receipt.isEmpty()) 10 else 30}},"item":[{"id":1,"name":"Tart","picture":"","refunds":null}],"refund":[],
            "address":{"region":{}}}}"""
        // answering returns its block's value, so the activity controller leaves the block and can
        // be paused and resumed later.
        val screen = answering("POST order-detail", { order("") }) {
            Robolectric.buildActivity(MyListDetailActivity::class.java, Intent().putExtra("order_id", 2)).setup()
                .also { waitUntil { it.get().findViewById<View>(R.id.confirm_receipt).visibility == View.VISIBLE } }
        }
        val completion = screen.get().findViewById<View>(R.id.completion_date_layout)
        // The completion row stays hidden until the order is received.
        assertEquals(View.GONE, completion.visibility)
        answering("POST order-detail", { order("2024-05-04 18:00:00") }) {      // received meanwhile, e.g. on another screen
            // Pausing and resuming makes the screen load the order again, this time getting the
            // received version.
            screen.pause().resume()
            waitUntil { screen.get().findViewById<View>(R.id.evaluation).visibility == View.VISIBLE }
        }
        assertEquals(View.VISIBLE, completion.visibility)
    }

    @Test
    fun orderScreensLeftBeforeTheirReplyComesDoNotCrash() {
        signIn()
        val crashes = mutableListOf<Throwable>()
        // Errors that RxJava cannot deliver go to this handler, which collects them instead of
        // letting them surface as crashes.
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        try {
            answering("GET order-evaluate", { """{"itemsList":[{"id":1,"name":"Tart"}]}""" }) {
                answering("GET order-list", { """{"list":{"data":[],"next_page_url":null}}""" }) {
                    val order = Intent().putExtra("order_id", 2)
                    // Each screen is created and destroyed while the lock is held, so every reply
                    // arrives after its screen is gone.
                    val left = synchronized(StandIns.server) {                 // the stand-in answers once the screens are gone
                        listOf(MyListActivity::class.java, MyListDetailActivity::class.java, ExpressActivity::class.java,
                            RefundsListActivity::class.java, EvaluationActivity::class.java)
                            .map { Robolectric.buildActivity(it, order).setup().pause().stop().destroy().get() }
                    }
                    // Polls each destroyed screen's fields until all five replies have been
                    // handled.
                    waitUntil {                                                 // each reply has come
                        (left[0] as MyListActivity).mPresenter!!.noMoreData[0] && (left[1] as MyListDetailActivity).itemList.isNotEmpty() &&
                            (left[2] as ExpressActivity).expressList.isNotEmpty() && (left[3] as RefundsListActivity).itemList.isNotEmpty() &&
                            (left[4] as EvaluationActivity).itemList.isNotEmpty()
                    }
                }
            }
        } finally {
            // Clears the handler so later tests get RxJava's normal error behaviour.
            RxJavaPlugins.setErrorHandler(null)
        }
        // Each error is shown with the first app class in its stack. An empty list means no screen
        // failed when its reply came late.
        assertEquals(listOf<String>(), crashes.map { e -> "$e at " + e.stackTrace.first { it.className.startsWith("com.company") }.className })
    }

    @Test
    fun anOrderListReplyLandsInTheTabItWasAskedFor() {
        signIn()
        // Holding the lock makes the third tab send its request before the first tab's reply comes
        // back.
        val orders = synchronized(StandIns.server) {                            // the third tab asks before the first one's reply comes
            Robolectric.buildActivity(MyListActivity::class.java).setup().get()
                .also { it.findViewById<ViewPager>(R.id.temp_viewpager).currentItem = 2 }
        }
        waitUntil { orders.mPresenter!!.noMoreData[2] && orders.DataList[0].isNotEmpty() }
        // Tab 2 must hold only orders with pay status 20 and delivery status 10, not rows from tab
        // 0's reply.
        assertTrue(orders.DataList[2].all { it.pay_status.values == 20 && it.delivery_status.values == 10 })
    }

    @Test
    fun orderScreensOfferARetryOnAServerError() {
        signIn()
        val order = Intent().putExtra("order_id", 2)
        // Each screen must show its retry line when its load fails with a server error.
        failing("POST order-detail") {
            val detail = Robolectric.buildActivity(MyListDetailActivity::class.java, order).setup().get()
            waitUntil { offersRetry(detail) }
            val refund = Robolectric.buildActivity(RefundsListActivity::class.java, order).setup().get()
            waitUntil { offersRetry(refund) }
        }
        failing("GET order-evaluate") {
            val evaluation = Robolectric.buildActivity(EvaluationActivity::class.java, order).setup().get()
            waitUntil { offersRetry(evaluation) }
        }
        // The express screen is kept after its failing block ends, so pressing retry reaches the
        // server again.
        val express = failing("POST order-express") {
            Robolectric.buildActivity(ExpressActivity::class.java, order).setup().get().also { waitUntil { offersRetry(it) } }
        }
        val found = ArrayList<View>()
        express.window.decorView.findViewsWithText(found, "網絡連接失敗，點擊重試", View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()                                           // retry
        // After retry the trace loads and the retry line disappears.
        waitUntil { express.expressList.isNotEmpty() && !offersRetry(express) }

        // A failed load-more ends, and the next one asks for the same page again.
        val orders = Robolectric.buildActivity(MyListActivity::class.java).setup().get()
        waitUntil { orders.DataList[0].isNotEmpty() }
        // A load-more that fails must show the retry line.
        failing("GET order-list") {
            orders.loadData(false)
            waitUntil { offersRetry(orders) }
        }
        // The tab's page counter stays at 1, so the next load-more asks for page 2 again.
        assertEquals(1, orders.mPresenter!!.page[0])
    }

    @Test
    fun orderStatusWordsFollowTheStatusCodes() {
        // Builds an OrderModel with Gson from status codes. One order line and an optional refund
        // entry make each refund case.
        fun order(pay: Int, order: Int = 10, delivery: Int = 10, receipt: Int = 10, comment: Int = 0, refund: Int? = null) = Gson().fromJson(
            """{"pay_price":"1.00","pay_status":{"value":$pay},"order_status":{"value":$order},"delivery_status":{"value":$delivery},
               "receipt_status":{"value":$receipt},"is_comment":$comment,"item":[{"id":1,"refunds":null}],
               "refund":${if (refund == null) "[]" else """[{"price":"1.00","refund_status":{"value":$refund}}]"""}}""",
            OrderModel::class.java)
        // Each case pairs a set of status codes with the word the adapter must show. For example,
        // pay 20 with delivery 20 gives "已發貨", and pay 30 with refund 20 gives "已拒絕".
        val cases = listOf(
            order(10) to "待付款", order(10, order = 20) to "已取消", order(20) to "待發貨", order(20, delivery = 20) to "已發貨",
            order(20, 30, 20, 20) to "待評價", order(20, 30, 20, 20, comment = 1) to "已完成",
            order(30, refund = 10) to "申請退款中", order(30, refund = 20) to "已拒絕", order(30, refund = 30) to "已同意", order(40) to "已完成")
        // A bare activity only supplies a context for the RecyclerView, which serves as the
        // holders' parent.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val list = RecyclerView(host).apply { layoutManager = androidx.recyclerview.widget.LinearLayoutManager(host) }
        val adapter = MyorderAdapter(R.layout.my_order_list_detail, cases.map { it.first }.toMutableList())
        val words = cases.indices.map {
            // Holders are created and bound directly, without layout, so every case is checked
            // even if it would not fit on screen.
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(R.id.status).text.toString()
        }
        // The adapter prefixes each status word with a bullet and a space.
        assertEquals(cases.map { "• " + it.second }, words)
    }
}
