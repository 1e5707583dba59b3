/*
 * Exercises the shop screens end to end under Robolectric: the shop tab, goods list, goods detail,
 * cart, address list and form, order confirmation, the pay result and pay success pages, and the
 * pay signature. Each test builds real activities, taps their views and polls with waitUntil until
 * replies have reached the screen, while ShopTask calls made through await set up or check state
 * outside the screens. The failing helper wraps the steps that should meet an error, so a retry
 * view can be tapped after it returns. Tests that touch the cart first sign in and call emptyCart,
 * so counts and totals start from an empty cart.
 */
package com.company.makmak.shop

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.company.makmak.R
import com.company.makmak.StandIns
import com.company.makmak.await
import com.company.makmak.failing
import com.company.makmak.module.bean.AddressBean
import com.company.makmak.module.ShopTask
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.module.shopbean.OrderListBean
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.next
import com.company.makmak.settle
import com.company.makmak.signIn
import com.company.makmak.ui.MainActivity
import com.company.makmak.ui.order.MyListActivity
import com.company.makmak.ui.shop.ICarShopActivity
import com.company.makmak.ui.shop.ISearchActivity
import com.company.makmak.ui.shop.IShopAddressActivity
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
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.TestScheduler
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

/**
 * Running under Robolectric means screens are built with Robolectric.buildActivity, and a screen
 * started by a tap is read back from shadowOf(...).nextStartedActivity rather than launched.
 */
@RunWith(RobolectricTestRunner::class)
class ShopTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own ShopTask; the helpers
     * and tests use it with await to read or change server state directly.
     */
    private val task = ShopTask()

    /**
     * Reads only the children attached at the moment, in child order. Rows scrolled off screen are
     * left out, which is why the tests compare these lists with childCount and not with the
     * adapter's item count.
     */
    private fun RecyclerView.texts(id: Int) =
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    /** The retry view of the status view under [root], while it shows. */
    private fun retryView(root: View): View? {
        // settle runs on every look, so a poll from waitUntil sees the status view after settle
        // has run rather than as the previous poll left it.
        settle()
        // Requires a status_view under root. Without one, findViewById gives null and reading
        // childCount throws.
        val status = root.findViewById<ViewGroup>(R.id.status_view)
        // Gives the first visible TextView child whose text starts with the failure message, or
        // null. A hidden one counts as absent, which is how callers see the retry go away once a
        // reload succeeds.
        return (0 until status.childCount).map { status.getChildAt(it) }
            .firstOrNull { it is TextView && it.visibility == View.VISIBLE && it.text.startsWith("網絡連接失敗") }
    }

    /**
     * Searches from the decor view, so the status view is found wherever it sits in the activity's
     * layout.
     */
    private fun retryView(activity: Activity) = retryView(activity.window.decorView)

    /** Opens [screen] while the stand-in answers [endpoint] with a server error, and waits for its retry view. */
    private fun <T : Activity> openFailing(endpoint: String, screen: Class<T>, intent: Intent = Intent()): T = failing(endpoint) {
        // The build and the wait for the retry view both happen inside failing, so the error reply
        // has been shown before failing's block ends. The caller gets the activity back and taps
        // retry after failing has returned.
        Robolectric.buildActivity(screen, intent).setup().get().also { a -> waitUntil { retryView(a) != null } }
    }

    /**
     * Reads the current cart and joins each row into an id_specSkuId pair, e.g. row 3 with sku 0
     * and row 2 with sku 3 give "3_0,2_3".
     */
    private fun emptyCart() {
        val ids = await<ShopBean> { task.getCartList(it) }.data.itemList.joinToString(",") { "${it.id}_${it.item_sku.spec_sku_id}" }
        // All rows go in one carDel call. An empty cart joins to an empty string, and then no
        // delete is sent.
        if (ids.isNotEmpty()) await<EmptyBean> { task.carDel(it, ids) }
    }

    /**
     * Checks the first page of the shop tab, a load-more that adds no repeats, the category tap,
     * and how a hot-goods row is rebound.
     */
    @Test
    fun shopTabShowsCategoriesAndGoodsAndLoadMoreRepeatsNone() {
        // Naming the StandIns object runs its initializer before the first activity is built.
        StandIns
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rb_shop).performClick()
        // The fragment is only added after the tab click, so the wait covers both its creation and
        // its view.
        waitUntil { main.supportFragmentManager.fragments.any { it is ShopFragment && it.view != null } }
        val shop = main.supportFragmentManager.fragments.first { it is ShopFragment } as ShopFragment
        val view = shop.requireView()
        val categories = view.findViewById<RecyclerView>(R.id.shop_category_view_list)
        val hot = view.findViewById<RecyclerView>(R.id.shop_view_list)
        val recommended = view.findViewById<RecyclerView>(R.id.temp_recyclerview)
        // Waits for 2 recommended, 3 hot and 2 category rows, the counts the later size checks
        // hold the lists to.
        waitUntil { recommended.childCount == 2 && hot.childCount == 3 && categories.childCount == 2 }
        assertEquals(listOf("Almond Cookies", "Tile Magnet"), recommended.texts(R.id.home_shop_title))
        var pageTwo = false
        // Only onChanged is overridden, so the flag flips on a full notifyDataSetChanged and not
        // on range notifications.
        recommended.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { pageTwo = true }
        })
        shop.loadData(false)   // what the footer's load-more calls
        waitUntil { pageTwo }
        Thread.sleep(500)   // replies a repeated start() would bring
        // The condition is true at once. The call therefore only does the work waitUntil does
        // around its first check, before the lists are read below.
        waitUntil { true }
        // Same sizes as the first page: if the load-more had appended the first page again, or a
        // second start had added its replies, these lists would be larger.
        assertEquals(2, shop.shopCategoryList.size)
        assertEquals(3, shop.shopHotFilterList.size)
        assertEquals(2, shop.shopTjFilterList.size)
        // The category at position 1 carries id 2, which must reach the search screen as its "id"
        // extra.
        categories.getChildAt(1).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ISearchActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("id", -1))

        // Bound again to goods without a line price, a row hides the one it showed.
        shop.shopHotFilterList[0] = shop.shopHotFilterList[0].copy(line_price = "")
        // notifyDataSetChanged rebinds the existing rows, so the holder at position 0 is reused
        // for the goods whose line price was blanked.
        hot.adapter!!.notifyDataSetChanged()
        // Polls with settle until layout has produced a holder for position 0 again after the
        // rebind.
        waitUntil { settle(); hot.findViewHolderForAdapterPosition(0) != null }
        // GONE rather than the visibility from the earlier bind shows that the binding resets the
        // view when the price is empty.
        assertEquals(View.GONE, hot.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.line_price_view).visibility)
    }

    @Test
    fun shopTabOffersARetryWhenItsAdvertsOrAPageOfGoodsFail() {
        StandIns
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Only opening the tab runs inside failing, so the advert request fails once and the retry
        // tapped after it can succeed.
        val shop = failing("POST adv") {
            main.findViewById<View>(R.id.rb_shop).performClick()
            waitUntil { main.supportFragmentManager.fragments.any { it is ShopFragment && it.view != null } }
            (main.supportFragmentManager.fragments.first { it is ShopFragment } as ShopFragment).also { waitUntil { retryView(it.requireView()) != null } }
        }
        val view = shop.requireView()
        val recommended = view.findViewById<RecyclerView>(R.id.temp_recyclerview)
        // Tapping retry must bring back both the retry's disappearance and the two recommended
        // goods.
        retryView(view)!!.performClick()
        waitUntil { retryView(view) == null && recommended.childCount == 2 }
        // The failure now hits the goods page request instead, reached through the load-more path.
        failing("POST item-filter") {
            shop.loadData(false)   // what the footer's load-more calls
            waitUntil { retryView(view) != null }
        }
        retryView(view)!!.performClick()
        waitUntil { retryView(view) == null && recommended.childCount == 2 }
        // After the failed load-more and its retry, the presenter's page reads 1, matching the
        // retry that again shows the first two goods.
        assertEquals(1, shop.getMPresenter()!!.page)

        // The shop tab's replies that come after the app is left are dropped.
        val left = Robolectric.buildActivity(MainActivity::class.java).setup()
        repeat(20) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }   // the home tab's own
        // The tab is opened and its activity destroyed while main-thread deliveries are held. All
        // the tab's replies therefore reach a screen that has already been left, and the test
        // passes as long as handling them throws nothing.
        repliesAfter {
            left.get().findViewById<View>(R.id.rb_shop).performClick()
            // Runs the pending fragment transaction now, so the shop fragment exists and starts
            // its requests before the activity is torn down.
            left.get().supportFragmentManager.executePendingTransactions()
            left.pause().stop().destroy()
        }
    }

    /** Runs [leave], which starts screens and leaves them, holding their replies back; they are handled after it. */
    private fun repliesAfter(leave: () -> Unit) {
        // A TestScheduler runs nothing until triggerActions is called, so every RxAndroid
        // main-thread delivery scheduled during leave waits in its queue.
        val held = TestScheduler()
        // The handler is consulted for main-thread scheduler lookups made after it is set, so
        // screens started inside leave pick up the held scheduler.
        RxAndroidPlugins.setMainThreadSchedulerHandler { held }
        try {
            leave()
        } finally {
            // Resetting in finally restores the normal main-thread scheduler even if leave throws,
            // so later code is not left with deliveries that never run.
            RxAndroidPlugins.reset()
        }
        // Thirty rounds of a 100 ms sleep followed by triggerActions, about three seconds, let
        // replies that arrive late from background threads be queued and then delivered to the
        // screens already destroyed.
        repeat(30) { Thread.sleep(100); held.triggerActions() }
    }

    /**
     * Walks the goods list from a category, to every category, to a keyword search, then checks
     * the retry for each of its two requests.
     */
    @Test
    fun goodsListByCategoryThenAllThenKeyword() {
        StandIns
        // Category id 1 narrows the list to the two goods asserted next.
        val search = Robolectric.buildActivity(ISearchActivity::class.java, Intent().putExtra("id", 1)).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.temp_recyclerview)
        waitUntil { list.childCount == 2 }
        assertEquals(listOf("Almond Cookies", "Egg Tarts (6)"), list.texts(R.id.home_shop_title))
        val chips = search.findViewById<RecyclerView>(R.id.shop_category_view_list)
        // The chip list puts the all-goods chip first, ahead of the categories the server returns.
        assertEquals(listOf("全部", "Snacks", "Souvenirs"), chips.texts(R.id.shop_category_txt))
        // The first chip clears the category filter, widening the list from 2 goods to 3.
        chips.getChildAt(0).performClick()
        waitUntil { list.childCount == 3 }
        val box = search.findViewById<EditText>(R.id.search_hint_txt)
        box.setText("magnet")
        // The search starts on an Enter key-down in the box, not on each change of its text.
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        waitUntil { list.childCount == 1 }
        assertEquals(listOf("Tile Magnet"), list.texts(R.id.home_shop_title))
        list.getChildAt(0).performClick()
        // The only match, Tile Magnet, opens its detail with id 2.
        assertEquals(2, shadowOf(search).nextStartedActivity.getIntExtra("id", -1))

        // Categories or goods that cannot be loaded offer a retry, which brings both, each once.
        for (endpoint in listOf("GET item-category", "POST item-category-list")) {
            val failed = openFailing(endpoint, ISearchActivity::class.java, Intent().putExtra("id", 1))
            retryView(failed)!!.performClick()
            val goods = failed.findViewById<RecyclerView>(R.id.temp_recyclerview)
            waitUntil { retryView(failed) == null && goods.childCount == 2 }
            // Exactly three chips after the retry shows the categories were loaded once, not once
            // per request the retry repeats.
            assertEquals(listOf("全部", "Snacks", "Souvenirs"), failed.findViewById<RecyclerView>(R.id.shop_category_view_list).texts(R.id.shop_category_txt))
        }
    }

    /**
     * Opens the detail of goods id and waits until both the title and the recommended goods are
     * filled, so callers can read either at once.
     */
    private fun openDetail(id: Int): IShopDetailActivity {
        val detail = Robolectric.buildActivity(IShopDetailActivity::class.java, Intent().putExtra("id", id)).setup().get()
        waitUntil { detail.findViewById<TextView>(R.id.goods_title).text.isNotEmpty() && detail.shopTjFilterList.isNotEmpty() }
        return detail
    }

    /**
     * Collects the spec chips, the TextViews in each FlowLayout under guigeContainer, in layout
     * order. Other children of the container are skipped by filterIsInstance.
     */
    private fun specs(detail: IShopDetailActivity) =
        (0 until detail.findViewById<android.view.ViewGroup>(R.id.guigeContainer).childCount)
            .map { detail.findViewById<android.view.ViewGroup>(R.id.guigeContainer).getChildAt(it) }
            .filterIsInstance<FlowLayout>().flatMap { f -> (0 until f.childCount).map { f.getChildAt(it) as TextView } }

    /**
     * Covers price and comments, a spec choice, add to cart, buy now, and collecting goods reached
     * from the recommendations.
     */
    @Test
    fun goodsDetailChoosesASpecAddsToCartBuysNowAndCollects() {
        signIn("62345678", "secret2")
        // Emptying first makes the cart badge below count only this test's additions.
        emptyCart()
        val detail = openDetail(1)
        assertEquals("Almond Cookies", detail.findViewById<TextView>(R.id.goods_title).text.toString())
        assertEquals("￥ 48.00", detail.findViewById<TextView>(R.id.home_shop_price).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.comment_count).text.endsWith("條)"))
        assertTrue(detail.findViewById<RecyclerView>(R.id.evaluate_recyclerview).adapter!!.itemCount >= 1)
        // Bound again to a comment without pictures, a row drops the pictures it showed.
        val comments = detail.findViewById<RecyclerView>(R.id.evaluate_recyclerview)
        // Requires goods 1 to have a comment with pictures whose row is laid out; otherwise the
        // index is -1 and the holder lookup below throws.
        val pictured = detail.commentDataList.indexOfFirst { it.is_picture == 1 }
        val pictures = { comments.findViewHolderForAdapterPosition(pictured)!!.itemView.findViewById<ViewGroup>(R.id.view_container).childCount }
        assertTrue(pictures() > 0)
        // Rebinding the same holder with pictures removed checks that the row clears the image
        // views from its earlier bind.
        detail.commentDataList[pictured] = detail.commentDataList[pictured].copy(is_picture = 0, image = listOf())
        comments.adapter!!.notifyDataSetChanged()
        waitUntil { settle(); comments.findViewHolderForAdapterPosition(pictured) != null }
        assertEquals(0, pictures())
        detail.findViewById<View>(R.id.guige_layout).performClick()
        // Choosing Large moves the shown price to 88.00, the Large price.
        specs(detail).first { it.text.toString() == "Large" }.performClick()
        assertEquals("￥88.00", detail.findViewById<TextView>(R.id.txt_price).text.toString())
        // Raises the quantity from 1 to 2, the count the badge and the order then carry.
        detail.findViewById<View>(R.id.jia).performClick()
        detail.findViewById<View>(R.id.shop_view_detail_btn_add_carshop).performClick()
        val badge = detail.findViewById<TextView>(R.id.car_num)
        waitUntil { badge.visibility == View.VISIBLE }
        // With the cart emptied before, the badge reads the 2 just added.
        assertEquals("2", badge.text.toString())
        detail.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        val order = shadowOf(detail).nextStartedActivity.getSerializableExtra("hasMap") as HashMap<*, *>
        // Buy now passes type 1 with the goods id, the chosen sku 2 and the quantity, as strings.
        assertEquals(hashMapOf("type" to "1", "item_id" to "1", "sku" to "2", "num" to "2"), order)

        // A "猜你喜歡" tap reloads the screen onto that goods; collecting then collects it.
        val other = detail.shopTjFilterList.indexOfFirst { it.id == 2 }
        detail.findViewById<RecyclerView>(R.id.temp_recyclerview).findViewHolderForAdapterPosition(other)!!.itemView.performClick()
        waitUntil { detail.findViewById<TextView>(R.id.goods_title).text.toString() == "Tile Magnet" }
        // Reads isCollect afresh from the server on each call, so the wait below sees the change
        // once the server has made it.
        val collected = { id: Int -> await<ShopBean> { task.getItemDetail(it, id) }.data.detail.isCollect }
        val before = listOf(collected(1), collected(2))
        detail.findViewById<View>(R.id.shop_view_detail_btn_add_collection).performClick()
        // Waits for goods 2 to flip from its earlier state, whichever way it started.
        waitUntil { collected(2) != before[1] }
        // Goods 1 unchanged shows the collect button acts on the goods the screen reloaded onto.
        assertEquals(before[0], collected(1))
    }

    /**
     * Covers buy now before a spec is chosen, the sku id a spec tap gives, and quantity handling
     * for goods without specs.
     */
    @Test
    fun specChoiceGivesTheSkuIdAndGoodsWithoutSpecsTakeTheirQuantity() {
        signIn("62345678", "secret2")
        val boxed = openDetail(1)
        // Buying with no spec chosen opens the chooser and starts nothing.
        boxed.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        assertEquals(View.VISIBLE, boxed.findViewById<View>(R.id.shop_detail_choose_view).visibility)
        assertEquals(null, shadowOf(boxed).nextStartedActivity)
        specs(boxed).first { it.text.toString() == "Small" }.performClick()
        // A tap on Small selects it and gives its sku id "1"; tapping it again clears the choice
        // to "".
        assertEquals("1", boxed.checkGuiGeSelectedState())
        specs(boxed).first { it.text.toString() == "Small" }.performClick()
        assertEquals("", boxed.checkGuiGeSelectedState())

        // Goods 3 has no specs, so the order below carries sku "0".
        val plain = openDetail(3)
        // An emptied quantity counts as 1, for the cart and for buying now.
        val input = plain.findViewById<EditText>(R.id.input)
        input.setText("")
        plain.findViewById<View>(R.id.shop_view_detail_btn_add_carshop).performClick()
        // The add-to-cart tap rewrites the emptied box to 1 before sending it.
        assertEquals("1", input.text.toString())
        waitUntil { plain.findViewById<View>(R.id.car_num).visibility == View.VISIBLE }
        input.setText("")
        plain.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        assertEquals("1", (shadowOf(plain).nextStartedActivity.getSerializableExtra("hasMap") as HashMap<*, *>)["num"])
        plain.findViewById<View>(R.id.jia).performClick()
        plain.findViewById<View>(R.id.jia).performClick()
        // From 1: plus, plus, minus gives 2, the num sent below.
        plain.findViewById<View>(R.id.jian).performClick()
        plain.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        val order = shadowOf(plain).nextStartedActivity.getSerializableExtra("hasMap") as HashMap<*, *>
        assertEquals(hashMapOf("type" to "1", "item_id" to "3", "sku" to "0", "num" to "2"), order)
    }

    @Test
    @Config(qualifiers = "h300dp")   // a short screen, so the cart scrolls
    fun cartChangesQuantitiesTotalsTheCheckedRowsAndDeletesTheRightOnesAfterScrolling() {
        // Checks the quantity buttons, the total of ticked rows, checkout ids, and deleting a row
        // after scrolling.
        signIn("62345678", "secret2")
        emptyCart()
        // Adds four skus at quantity 1; the cart then lists them newest first.
        for (sku in listOf("1_1", "1_2", "2_3", "3_0")) await<ShopBean> { task.addCar(it, 1, sku) }
        val cart = Robolectric.buildActivity(ICarShopActivity::class.java).setup().get()
        val list = cart.findViewById<RecyclerView>(R.id.shop_view_car_list)
        waitUntil { list.adapter!!.itemCount == 4 && list.childCount > 0 }
        // Newest first: Egg Tarts 36, Tile Magnet 25, Large box 88, Small box 48.
        val add = list.findViewHolderForAdapterPosition(0)!!.itemView
        add.findViewById<View>(R.id.iv_item_shopcart_cloth_add).performClick()
        waitUntil { add.findViewById<TextView>(R.id.num).text.toString() == "2" }
        // Ticking rows 0 and 1 with Egg Tarts at quantity 2 gives 2 × 36 + 25 = 97.00.
        add.findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()
        val total = cart.findViewById<TextView>(R.id.total_pay)
        // Compared as BigDecimal after stripping the currency prefix, so the check does not depend
        // on the text's scale.
        assertEquals(BigDecimal("97.00"), BigDecimal(total.text.removePrefix("￥ ").toString()))
        add.findViewById<View>(R.id.iv_item_shopcart_cloth_minus).performClick()
        waitUntil { add.findViewById<TextView>(R.id.num).text.toString() == "1" }
        // Back to quantity 1 the total is 36 + 25 = 61.00.
        assertEquals(BigDecimal("61.00"), BigDecimal(total.text.removePrefix("￥ ").toString()))
        cart.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        val order = shadowOf(cart).nextStartedActivity.getSerializableExtra("hasMap") as HashMap<*, *>
        // Checkout sends the ticked rows' id_spec pairs, joined with commas in list order.
        assertEquals(hashMapOf("type" to "2", "cart_ids" to "3_0,2_3"), order)
        // Both rows are unticked again so that only the row ticked after scrolling is deleted.
        add.findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()

        // Scrolled down so that the first row on screen is not the first row of the list.
        list.scrollBy(0, list.getChildAt(0).height + 5)
        assertEquals(1, list.getChildLayoutPosition(list.getChildAt(0)))
        val first = list.getChildAt(0)
        // The sku id of the row at that position, which the deleted row must be.
        val gone = cart.CarList[list.getChildLayoutPosition(first)].item_sku.id
        first.findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()
        // The action toggle, then the bottom button, is the delete path, as the list and server
        // checks below confirm.
        cart.findViewById<View>(R.id.tv_item_shopcart_action).performClick()
        cart.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        waitUntil { AppUtils.mDialog?.isShowing != true }
        // Exactly the row ticked on screen is gone from both the screen's list and the server's
        // cart, in the same order.
        assertEquals(3, cart.CarList.size)
        assertFalse(cart.CarList.any { it.item_sku.id == gone })
        val left = await<ShopBean> { task.getCartList(it) }.data.itemList
        assertEquals(cart.CarList.map { it.item_sku.id }, left.map { it.item_sku.id })

        // The cart badges of the shop tab and the goods list go once the cart is emptied.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.rb_shop).performClick()
        val screens = listOf(main, Robolectric.buildActivity(ISearchActivity::class.java, Intent().putExtra("id", 1)).setup())
        // Both the shop tab and the goods list show a cart badge while the cart still holds three
        // rows.
        waitUntil { screens.all { it.get().findViewById<View>(R.id.car_num)?.visibility == View.VISIBLE } }
        emptyCart()
        // Pausing and resuming makes each screen read the cart again; the badges hiding afterwards
        // shows both do so on resume.
        screens.forEach { it.pause().resume() }
        waitUntil { screens.all { it.get().findViewById<View>(R.id.car_num).visibility == View.GONE } }
    }

    @Test
    @Config(qualifiers = "h300dp")   // a short screen, so the cart scrolls
    fun cartRowsKeepTheirOwnTickAndCountWhenScrolledAndCheckoutAndDeleteTakeEveryTickedRow() {
        // Checks that reused rows show their own tick, count and attribute while scrolling, and
        // that checkout and delete include ticked rows off screen.
        signIn("62345678", "secret2")
        emptyCart()
        for (sku in listOf("1_1", "1_2", "2_3", "3_0")) await<ShopBean> { task.addCar(it, 1, sku) }
        // The cart's first load fails, so the rows come from the retry.
        val cart = openFailing("GET cart-index", ICarShopActivity::class.java)
        retryView(cart)!!.performClick()
        val list = cart.findViewById<RecyclerView>(R.id.shop_view_car_list)
        waitUntil { list.adapter!!.itemCount == 4 && list.childCount > 0 }
        list.setItemViewCacheSize(0)   // as in a longer cart, a row scrolled away hands its holder on at once
        // Newest first: Egg Tarts 36 (3_0, no attribute), Tile Magnet 25 (2_3), Large box 88 (1_2), Small box 48 (1_1).
        val row = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView }
        row(0).findViewById<View>(R.id.iv_item_shopcart_cloth_add).performClick()
        waitUntil { row(0).findViewById<TextView>(R.id.num).text.toString() == "2" }
        row(0).findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()
        // Ticked rows are keyed as id_specSkuId, the same form the checkout ids use.
        val ticked = mutableSetOf("3_0")
        // For each attached row, the checkbox must match whether its own item is ticked, and
        // item_attr must be visible exactly when the item has an attribute. The goods name labels
        // any failure.
        val rowsShowTheirOwn = {
            for (i in 0 until list.childCount) {
                val v = list.getChildAt(i)
                val item = cart.CarList[list.getChildLayoutPosition(v)]
                assertEquals(item.goods_name, "${item.id}_${item.item_sku.spec_sku_id}" in ticked, v.findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).isChecked)
                assertEquals(item.goods_name, item.item_sku.item_attr.isNotEmpty(), v.findViewById<View>(R.id.item_attr).visibility == View.VISIBLE)
            }
        }
        // Scrolls down 10 px at a time, checking after each step, so every rebind of a reused
        // holder is inspected.
        while (list.canScrollVertically(1)) { list.scrollBy(0, 10); rowsShowTheirOwn() }
        // At the bottom, position 3 is the Small box, 1_1.
        row(3).findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()
        ticked.add("1_1")
        while (list.canScrollVertically(-1)) { list.scrollBy(0, -10); rowsShowTheirOwn() }
        assertEquals("2", row(0).findViewById<TextView>(R.id.num).text.toString())
        val total = cart.findViewById<TextView>(R.id.total_pay)
        // Ticked rows are Egg Tarts at 2 × 36 and the Small box at 48, totalling 120.00, though
        // one of them is off screen.
        assertEquals(BigDecimal("120.00"), BigDecimal(total.text.removePrefix("￥ ").toString()))
        cart.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        // Both ticked ids are sent, in list order.
        assertEquals("3_0,1_1", (shadowOf(cart).nextStartedActivity.getSerializableExtra("hasMap") as HashMap<*, *>)["cart_ids"])

        // One delete takes both ticked rows, the one off screen too.
        cart.findViewById<View>(R.id.tv_item_shopcart_action).performClick()
        cart.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        // Waits for the dialog to close and the removal animation to finish before reading the
        // rows.
        waitUntil { settle(); AppUtils.mDialog?.isShowing != true && !list.isAnimating }
        // The Large box row is titled Almond Cookies, so the two remaining titles match the skus
        // 2_3 and 1_2 checked on the server next.
        assertEquals(listOf("Tile Magnet", "Almond Cookies"), list.texts(R.id.tv_item_shopcart_clothname))
        assertEquals(listOf("2_3", "1_2"), await<ShopBean> { task.getCartList(it) }.data.itemList.map { "${it.id}_${it.item_sku.spec_sku_id}" })
        // signum of zero accepts any scale of zero once no row is ticked.
        assertEquals(0, BigDecimal(total.text.removePrefix("￥ ").toString()).signum())
        // A delete the server refuses brings its row back.
        failing("POST cart-delete") {
            row(0).findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect).performClick()
            cart.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
            // Two rows with two children after the refused delete show the ticked row was put back
            // in both the data and the view.
            waitUntil { settle(); cart.CarList.size == 2 && list.childCount == 2 }
        }
    }

    /**
     * Fails each listed screen's first request, taps retry, then checks that screens left while
     * their replies are held handle them afterwards.
     */
    @Test
    fun shopScreensOfferARetryWhenTheirListFailsAndDropRepliesThatComeAfterTheyAreLeft() {
        signIn()
        emptyCart()
        // The cart row 2_3 is what the from-cart order below refers to.
        await<ShopBean> { task.addCar(it, 1, "2_3") }
        val buyNow = Intent().putExtra("hasMap", hashMapOf("type" to "1", "item_id" to "1", "sku" to "1", "num" to "1"))
        val fromCart = Intent().putExtra("hasMap", hashMapOf("type" to "2", "cart_ids" to "2_3"))
        // Buy now and from cart load through different endpoints, so each intent is paired with
        // its own.
        for ((endpoint, intent) in listOf("GET order-buynow" to buyNow, "GET order-car" to fromCart)) {
            val confirm = openFailing(endpoint, IShopOrderActivity::class.java, intent)
            retryView(confirm)!!.performClick()
            // The bottom bar shows only once the order preview has loaded.
            waitUntil { confirm.findViewById<View>(R.id.bottom_view).visibility == View.VISIBLE && retryView(confirm) == null }
        }
        val addresses = openFailing("GET address-lists", IShopAddressListActivity::class.java)
        retryView(addresses)!!.performClick()
        waitUntil { retryView(addresses) == null && addresses.addressList.isNotEmpty() }

        // Each screen is set up and destroyed while deliveries are held; the test passes if none
        // throws when they run later.
        repliesAfter {
            listOf(
                Robolectric.buildActivity(IShopOrderActivity::class.java, buyNow),
                Robolectric.buildActivity(IShopOrderActivity::class.java, fromCart),
                Robolectric.buildActivity(IShopAddressListActivity::class.java),
                Robolectric.buildActivity(ICarShopActivity::class.java),
                Robolectric.buildActivity(IShopDetailActivity::class.java, Intent().putExtra("id", 2))
            ).forEach { it.setup().pause().stop().destroy() }
        }
        // Leaves the cart empty again after the row added above.
        emptyCart()
    }

    /**
     * Checks the default-address radio against the server after a refused change, a successful
     * one, and a rebind, then the region retry of the address form.
     */
    @Test
    fun addressRowsBoundAgainShowTheDefaultTheServerHoldsAndTheFormRetriesItsRegions() {
        signIn("62345678", "secret2")
        val form = mapOf("name" to "Bo", "area_code" to "853", "phone" to "63334444", "detail" to "Taipa 2", "region" to "澳門,離島,氹仔", "default" to "1")
        // Adds the form's address until the server holds at least two, so there is a non-default
        // row to tap.
        while (await<AddressBean> { task.getAddressList(it) }.data.size < 2) await<EmptyBean> { task.addAddress(it, form) }
        val list = Robolectric.buildActivity(IShopAddressListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.shop_view_order_list)
        waitUntil { list.addressList.size >= 2 && rows.childCount == list.addressList.size }
        val radio = { i: Int -> rows.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<RadioButton>(R.id.tv_item_clothselect) }
        // First address that is not the default; the taps below make it the default.
        val other = list.addressList.indexOfFirst { !it.default }
        // A change the server refuses takes the tick off the tapped row again.
        failing("POST address-setdefault") {
            radio(other).performClick()
            // Waits until the dialog is gone and the tapped radio has been unticked again.
            waitUntil { settle(); AppUtils.mDialog?.isShowing != true && !radio(other).isChecked }
        }
        radio(other).performClick()
        waitUntil { AppUtils.mDialog?.isShowing != true }
        rows.adapter!!.notifyDataSetChanged()   // the rows are bound again, as when the list scrolls
        waitUntil { settle(); rows.findViewHolderForAdapterPosition(0) != null }
        // After the rebind, only the tapped row shows as default, taken from the list's data and
        // not from stale views.
        assertEquals(list.addressList.indices.map { it == other }, list.addressList.indices.map { radio(it).isChecked })

        // The form offers a retry when the regions cannot be loaded.
        listOf(AppUtils.options1Items, AppUtils.options2Items, AppUtils.options3Items).forEach { it.clear() }
        val address = openFailing("GET region-list", IShopAddressActivity::class.java)
        retryView(address)!!.performClick()
        waitUntil { retryView(address) == null && AppUtils.options1Items.isNotEmpty() }
    }

    /**
     * Checks the order preview's lines and sums, a pay tap that sends no order, and picking an
     * address.
     */
    @Test
    fun confirmOrderShowsAddressLinesFreightAndTotalAndPayFindsNoWechat() {
        signIn()
        // Two of sku 1 at 48 give 96.00; with 15.00 freight the total is 111.00.
        val hasMap = hashMapOf("type" to "1", "item_id" to "1", "sku" to "1", "num" to "2")
        val confirm = Robolectric.buildActivity(IShopOrderActivity::class.java, Intent().putExtra("hasMap", hasMap)).setup().get()
        val total = confirm.findViewById<TextView>(R.id.total_pay)
        waitUntil { total.text.isNotEmpty() && confirm.findViewById<View>(R.id.bottom_view).visibility == View.VISIBLE }
        assertTrue(confirm.findViewById<TextView>(R.id.text_realname).text.startsWith("Ada "))
        assertEquals("Almond Cookies", confirm.findViewById<RecyclerView>(R.id.shop_view_order_list).texts(R.id.goods_name).single())
        assertEquals("￥ 96.00", confirm.findViewById<TextView>(R.id.subtotal_of_commodities).text.toString())
        assertEquals("￥ 15.00", confirm.findViewById<TextView>(R.id.freight).text.toString())
        assertEquals("￥ 111.00", total.text.toString())
        // Newest order id from the server, compared after the pay tap.
        val newest = { await<OrderListBean> { task.getOrderList(it) }.data.list.data.first().id }
        val before = newest()
        assertTrue(confirm.findViewById<RadioButton>(R.id.wechat).isChecked)
        confirm.findViewById<View>(R.id.shop_view_detail_btn_buy).performClick()
        // Pay shows this toast and the newest order id is unchanged, so no order was created.
        assertEquals("Wechat not install", ShadowToast.getTextOfLatestToast())
        assertEquals(before, newest())

        // The address block opens the address list; a row picked there is sent with the next preview.
        confirm.findViewById<View>(R.id.adress_multipleStatusView).performClick()
        val next = shadowOf(confirm).nextStartedActivity
        assertEquals(IShopAddressListActivity::class.java.name, next.component!!.className)
        // The list is built with the intent the confirm screen started, so it runs as opened from
        // the order.
        val addresses = Robolectric.buildActivity(IShopAddressListActivity::class.java, next).setup().get()
        val rows = addresses.findViewById<RecyclerView>(R.id.shop_view_order_list)
        waitUntil { rows.childCount > 0 }
        rows.getChildAt(0).findViewById<View>(R.id.shop_view_address_list_item_ret).performClick()
        assertTrue(addresses.isFinishing)
        // Tapping a row finishes the list, and its id is set on the confirm screen as address_id.
        assertEquals(addresses.addressList[0].id, confirm.address_id)
    }

    @Test
    fun aPaidResultOpensThePaySuccessPageWhichGoesBackToTheShopOrOnToMyOrders() {
        // The test stands in for the WeChat app, handing the entry activity its pay result.
        val cancelled = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // A cancelled result finishes the entry activity and opens nothing.
        cancelled.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertTrue(cancelled.isFinishing)
        assertNull(shadowOf(cancelled).nextStartedActivity)
        val paid = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        paid.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        assertTrue(paid.isFinishing)
        // The intent next gives back is used below to open the success page as the entry activity
        // would.
        val shown = next(paid, IShopSuccessPayActivity::class.java)

        val page = Robolectric.buildActivity(IShopSuccessPayActivity::class.java, shown).setup().get()
        page.findViewById<View>(R.id.view_order).performClick()
        assertTrue(page.isFinishing)
        // View order finishes the page and opens MyListActivity.
        next(page, MyListActivity::class.java)
        val again = Robolectric.buildActivity(IShopSuccessPayActivity::class.java, shown).setup().get()
        // The second copy of the page checks the other button, which also finishes it.
        again.findViewById<View>(R.id.back_to_the_mall).performClick()
        assertTrue(again.isFinishing)
    }

    @Test
    fun payRequestIsSignedFromItsSortedNonEmptyFields() {
        // TreeMap keeps keys in ascending order, the order the expected text lists them in.
        val fields = TreeMap<Any?, Any?>()
        fields["timestamp"] = "1700000000"
        fields["appid"] = "wxapp"
        fields["package"] = "Sign=WXPay"
        fields["noncestr"] = "abc"
        // An empty value, so partnerid is left out of the expected text.
        fields["partnerid"] = ""
        fields["prepayid"] = "wx123"
        // The sorted non-empty fields joined as key=value with &, followed by the key parameter.
        val text = "appid=wxapp&noncestr=abc&package=Sign=WXPay&prepayid=wx123&timestamp=1700000000&key=YOUR_API_KEY"
        // The expected sign is the MD5 of that text as uppercase hex, two characters per byte.
        val md5 = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
        assertEquals(md5, AppUtils().createSign("UTF-8", fields))
    }
}
