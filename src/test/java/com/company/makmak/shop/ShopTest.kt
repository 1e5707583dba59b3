package com.company.makmak.shop

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.company.makmak.R
import com.company.makmak.StandIns
import com.company.makmak.await
import com.company.makmak.module.ShopTask
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.module.shopbean.OrderListBean
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.next
import com.company.makmak.signIn
import com.company.makmak.ui.MainActivity
import com.company.makmak.ui.order.MyListActivity
import com.company.makmak.ui.shop.ICarShopActivity
import com.company.makmak.ui.shop.ISearchActivity
import com.company.makmak.ui.shop.IShopAddressListActivity
import com.company.makmak.ui.shop.IShopDetailActivity
import com.company.makmak.ui.shop.IShopOrderActivity
import com.company.makmak.ui.shop.IShopSuccessPayActivity
import com.company.makmak.ui.shop.ShopFragment
import com.company.makmak.util.AppUtils
import com.company.makmak.waitUntil
import com.company.makmak.widget.FlowLayout
import com.company.makmak.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal
import java.security.MessageDigest
import java.util.TreeMap

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    private val task = ShopTask()

    private fun RecyclerView.texts(id: Int) =
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    private fun emptyCart() {
        val ids = await<ShopBean> { task.getCartList(it) }.data.itemList.joinToString(",") { "${it.id}_${it.item_sku.spec_sku_id}" }
        if (ids.isNotEmpty()) await<EmptyBean> { task.carDel(it, ids) }
    }

    @Test
    fun shopTabShowsCategoriesAndGoodsAndLoadMoreRepeatsNone() {
        StandIns
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rb_shop).performClick()
        waitUntil { main.supportFragmentManager.fragments.any { it is ShopFragment && it.view != null } }
        val shop = main.supportFragmentManager.fragments.first { it is ShopFragment } as ShopFragment
        val view = shop.requireView()
        val categories = view.findViewById<RecyclerView>(R.id.shop_category_view_list)
        val hot = view.findViewById<RecyclerView>(R.id.shop_view_list)
        val recommended = view.findViewById<RecyclerView>(R.id.temp_recyclerview)
        waitUntil { recommended.childCount == 2 && hot.childCount == 3 && categories.childCount == 2 }
        assertEquals(listOf("Almond Cookies", "Tile Magnet"), recommended.texts(R.id.home_shop_title))
        var pageTwo = false
        recommended.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { pageTwo = true }
        })
        shop.loadData(false)   // what the footer's load-more calls
        waitUntil { pageTwo }
        Thread.sleep(500)   // replies a repeated start() would bring
        waitUntil { true }
        assertEquals(2, shop.shopCategoryList.size)
        assertEquals(3, shop.shopHotFilterList.size)
        assertEquals(2, shop.shopTjFilterList.size)
        categories.getChildAt(1).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ISearchActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("id", -1))
    }

    @Test
    fun goodsListByCategoryThenAllThenKeyword() {
        StandIns
        val search = Robolectric.buildActivity(ISearchActivity::class.java, Intent().putExtra("id", 1)).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.temp_recyclerview)
        waitUntil { list.childCount == 2 }
        assertEquals(listOf("Almond Cookies", "Egg Tarts (6)"), list.texts(R.id.home_shop_title))
        val chips = search.findViewById<RecyclerView>(R.id.shop_category_view_list)
        assertEquals(listOf("全部", "Snacks", "Souvenirs"), chips.texts(R.id.shop_category_txt))
        chips.getChildAt(0).performClick()
        waitUntil { list.childCount == 3 }
        val box = search.findViewById<EditText>(R.id.search_hint_txt)
        box.setText("magnet")
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        waitUntil { list.childCount == 1 }
        assertEquals(listOf("Tile Magnet"), list.texts(R.id.home_shop_title))
        list.getChildAt(0).performClick()
        assertEquals(2, shadowOf(search).nextStartedActivity.getIntExtra("id", -1))
    }

    private fun openDetail(id: Int): IShopDetailActivity {
        val detail = Robolectric.buildActivity(IShopDetailActivity::class.java, Intent().putExtra("id", id)).setup().get()
        waitUntil { detail.findViewById<TextView>(R.id.goods_title).text.isNotEmpty() && detail.shopTjFilterList.isNotEmpty() }
        return detail
    }

    private fun specs(detail: IShopDetailActivity) =
        (0 until detail.findViewById<android.view.ViewGroup>(R.id.guigeContainer).childCount)
            .map { detail.findViewById<android.view.ViewGroup>(R.id.guigeContainer).getChildAt(it) }
            .filterIsInstance<FlowLayout>().flatMap { f -> (0 until f.childCount).map { f.getChildAt(it) as TextView } }

    @Test
    fun goodsDetailChoosesASpecAddsToCartBuysNowAndCollects() {
        signIn("62345678", "secret2")
        emptyCart()
        val detail = openDetail(1)
        assertEquals("Almond Cookies", detail.findViewById<TextView>(R.id.goods_title).text.toString())
        assertEquals("￥ 48.00", detail.findViewById<TextView>(R.id.home_shop_price).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.comment_count).text.endsWith("條)"))
        assertTrue(detail.findViewById<RecyclerView>(R.id.evaluate_recyclerview).adapter!!.itemCount >= 1)
        detail.findViewById<View>(R.id.guige_layout).performClick()
        specs(detail).first { it.text.toString() == "Large" }.performClick()
        assertEquals("￥88.00", detail.findViewById<TextView>(R.id.txt_price).text.toString())
        detail.findViewById<View>(R.id.jia).performClick()
        detail.findViewById<View>(R.id.shop_view_detail_btn_add_carshop).performClick()
        val badge = detail.findViewById<TextView>(R.id.car_num)
        waitUntil { badge.visibility == View.VISIBLE }
        assertEquals("2", badge.text.toString())
        detail.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        val order = shadowOf(detail).nextStartedActivity.getSerializableExtra("hasMap") as HashMap<*, *>
        assertEquals(hashMapOf("type" to "1", "item_id" to "1", "sku" to "2", "num" to "2"), order)

        // A "猜你喜歡" tap reloads the screen onto that goods; collecting then collects it.
        val other = detail.shopTjFilterList.indexOfFirst { it.id == 2 }
        detail.findViewById<RecyclerView>(R.id.temp_recyclerview).findViewHolderForAdapterPosition(other)!!.itemView.performClick()
        waitUntil { detail.findViewById<TextView>(R.id.goods_title).text.toString() == "Tile Magnet" }
        val collected = { id: Int -> await<ShopBean> { task.getItemDetail(it, id) }.data.detail.isCollect }
        val before = listOf(collected(1), collected(2))
        detail.findViewById<View>(R.id.shop_view_detail_btn_add_collection).performClick()
        waitUntil { collected(2) != before[1] }
        assertEquals(before[0], collected(1))
    }

    @Test
    fun specChoiceGivesTheSkuIdAndGoodsWithoutSpecsTakeTheirQuantity() {
        signIn("62345678", "secret2")
        val boxed = openDetail(1)
        boxed.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        assertEquals(View.VISIBLE, boxed.findViewById<View>(R.id.shop_detail_choose_view).visibility)
        assertEquals(null, shadowOf(boxed).nextStartedActivity)
        specs(boxed).first { it.text.toString() == "Small" }.performClick()
        assertEquals("1", boxed.checkGuiGeSelectedState())
        specs(boxed).first { it.text.toString() == "Small" }.performClick()
        assertEquals("", boxed.checkGuiGeSelectedState())

        val plain = openDetail(3)
        plain.findViewById<View>(R.id.jia).performClick()
        plain.findViewById<View>(R.id.jia).performClick()
        plain.findViewById<View>(R.id.jian).performClick()
        plain.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        val order = shadowOf(plain).nextStartedActivity.getSerializableExtra("hasMap") as HashMap<*, *>
        assertEquals(hashMapOf("type" to "1", "item_id" to "3", "sku" to "0", "num" to "2"), order)
    }

    @Test
    @Config(qualifiers = "h300dp")   // a short screen, so the cart scrolls
    fun cartChangesQuantitiesTotalsTheCheckedRowsAndDeletesTheRightOnesAfterScrolling() {
        signIn("62345678", "secret2")
        emptyCart()
        for (sku in listOf("1_1", "1_2", "2_3", "3_0")) await<ShopBean> { task.addCar(it, 1, sku) }
        val cart = Robolectric.buildActivity(ICarShopActivity::class.java).setup().get()
        val list = cart.findViewById<RecyclerView>(R.id.shop_view_car_list)
        waitUntil { list.adapter!!.itemCount == 4 && list.childCount > 0 }
        // Newest first: Egg Tarts 36, Tile Magnet 25, Large box 88, Small box 48.
        val add = list.findViewHolderForAdapterPosition(0)!!.itemView
        add.findViewById<View>(R.id.iv_item_shopcart_cloth_add).performClick()
        waitUntil { add.findViewById<TextView>(R.id.num).text.toString() == "2" }
        add.findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()
        val total = cart.findViewById<TextView>(R.id.total_pay)
        assertEquals(BigDecimal("97.00"), BigDecimal(total.text.removePrefix("￥ ").toString()))
        add.findViewById<View>(R.id.iv_item_shopcart_cloth_minus).performClick()
        waitUntil { add.findViewById<TextView>(R.id.num).text.toString() == "1" }
        assertEquals(BigDecimal("61.00"), BigDecimal(total.text.removePrefix("￥ ").toString()))
        cart.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        val order = shadowOf(cart).nextStartedActivity.getSerializableExtra("hasMap") as HashMap<*, *>
        assertEquals(hashMapOf("type" to "2", "cart_ids" to "3_0,2_3"), order)
        add.findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()

        // Scrolled down so that the first row on screen is not the first row of the list.
        list.scrollBy(0, list.getChildAt(0).height + 5)
        assertEquals(1, list.getChildLayoutPosition(list.getChildAt(0)))
        val first = list.getChildAt(0)
        val gone = cart.CarList[list.getChildLayoutPosition(first)].item_sku.id
        first.findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()
        cart.findViewById<View>(R.id.tv_item_shopcart_action).performClick()
        cart.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        waitUntil { AppUtils.mDialog?.isShowing != true }
        assertEquals(3, cart.CarList.size)
        assertFalse(cart.CarList.any { it.item_sku.id == gone })
        val left = await<ShopBean> { task.getCartList(it) }.data.itemList
        assertEquals(cart.CarList.map { it.item_sku.id }, left.map { it.item_sku.id })

        // The cart badges of the shop tab and the goods list go once the cart is emptied.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.rb_shop).performClick()
        val screens = listOf(main, Robolectric.buildActivity(ISearchActivity::class.java, Intent().putExtra("id", 1)).setup())
        waitUntil { screens.all { it.get().findViewById<View>(R.id.car_num)?.visibility == View.VISIBLE } }
        emptyCart()
        screens.forEach { it.pause().resume() }
        waitUntil { screens.all { it.get().findViewById<View>(R.id.car_num).visibility == View.GONE } }
    }

    @Test
    fun confirmOrderShowsAddressLinesFreightAndTotalAndPayFindsNoWechat() {
        signIn()
        val hasMap = hashMapOf("type" to "1", "item_id" to "1", "sku" to "1", "num" to "2")
        val confirm = Robolectric.buildActivity(IShopOrderActivity::class.java, Intent().putExtra("hasMap", hasMap)).setup().get()
        val total = confirm.findViewById<TextView>(R.id.total_pay)
        waitUntil { total.text.isNotEmpty() && confirm.findViewById<View>(R.id.bottom_view).visibility == View.VISIBLE }
        assertTrue(confirm.findViewById<TextView>(R.id.text_realname).text.startsWith("Ada "))
        assertEquals("Almond Cookies", confirm.findViewById<RecyclerView>(R.id.shop_view_order_list).texts(R.id.goods_name).single())
        assertEquals("￥ 96.00", confirm.findViewById<TextView>(R.id.subtotal_of_commodities).text.toString())
        assertEquals("￥ 15.00", confirm.findViewById<TextView>(R.id.freight).text.toString())
        assertEquals("￥ 111.00", total.text.toString())
        val newest = { await<OrderListBean> { task.getOrderList(it) }.data.list.data.first().id }
        val before = newest()
        assertTrue(confirm.findViewById<RadioButton>(R.id.wechat).isChecked)
        confirm.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        assertEquals("Wechat not install", ShadowToast.getTextOfLatestToast())
        assertEquals(before, newest())

        // The address block opens the address list; a row picked there is sent with the next preview.
        confirm.findViewById<View>(R.id.adress_multipleStatusView).performClick()
        val next = shadowOf(confirm).nextStartedActivity
        assertEquals(IShopAddressListActivity::class.java.name, next.component!!.className)
        val addresses = Robolectric.buildActivity(IShopAddressListActivity::class.java, next).setup().get()
        val rows = addresses.findViewById<RecyclerView>(R.id.shop_view_order_list)
        waitUntil { rows.childCount > 0 }
        rows.getChildAt(0).findViewById<View>(R.id.shop_view_address_list_item_ret).performClick()
        assertTrue(addresses.isFinishing)
        assertEquals(addresses.addressList[0].id, confirm.address_id)
    }

    @Test
    fun aPaidResultOpensThePaySuccessPageWhichGoesBackToTheShopOrOnToMyOrders() {
        // The test stands in for the WeChat app, handing the entry activity its pay result.
        val cancelled = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        cancelled.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertTrue(cancelled.isFinishing)
        assertNull(shadowOf(cancelled).nextStartedActivity)
        val paid = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        paid.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        assertTrue(paid.isFinishing)
        val shown = next(paid, IShopSuccessPayActivity::class.java)

        val page = Robolectric.buildActivity(IShopSuccessPayActivity::class.java, shown).setup().get()
        page.findViewById<View>(R.id.view_order).performClick()
        assertTrue(page.isFinishing)
        next(page, MyListActivity::class.java)
        val again = Robolectric.buildActivity(IShopSuccessPayActivity::class.java, shown).setup().get()
        again.findViewById<View>(R.id.back_to_the_mall).performClick()
        assertTrue(again.isFinishing)
    }

    @Test
    fun payRequestIsSignedFromItsSortedNonEmptyFields() {
        val fields = TreeMap<Any?, Any?>()
        fields["timestamp"] = "1700000000"
        fields["appid"] = "wxapp"
        fields["package"] = "Sign=WXPay"
        fields["noncestr"] = "abc"
        fields["partnerid"] = ""
        fields["prepayid"] = "wx123"
        val text = "appid=wxapp&noncestr=abc&package=Sign=WXPay&prepayid=wx123&timestamp=1700000000&key=YOUR_API_KEY"
        val md5 = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
        assertEquals(md5, AppUtils().createSign("UTF-8", fields))
    }
}
