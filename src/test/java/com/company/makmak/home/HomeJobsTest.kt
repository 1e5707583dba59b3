/*
 * Robolectric tests that drive the app's guide, main screen tabs, agreement dialog, home and
 * articles lists, banners, web page and network error views against a server reached over HTTP.
 * Most tests start `MainActivity` through `startMain`, press views with the `click`, `item` and
 * `tapBanner` helpers, and read results back with `rows`, `count`, `shown` and `next`; nearly
 * every helper calls `settle()` first so pending main-thread work has run. `api` and
 * `articlesAtLeast` post straight to the server with OkHttp to learn or grow the data a screen
 * should show. Tests that need failing replies swap `RetrofitClient`'s `mRetrofit` for one aimed
 * elsewhere and restore it in `finally`, because the client instance is shared by every later
 * screen.
 */
package com.company.makmak.home

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.company.makmak.failing
import com.company.makmak.next
import com.company.makmak.R
import com.company.makmak.settle
import com.company.makmak.StandIns
import com.company.makmak.net.RetrofitClient
import com.company.makmak.signIn
import com.company.makmak.ui.GuideActivity
import com.company.makmak.ui.MainActivity
import com.company.makmak.ui.WebviewActivity
import com.company.makmak.ui.article.ArticleFragment
import com.company.makmak.ui.article.IArticleDetailsActivity
import com.company.makmak.ui.article.IArticleStrategyActivity
import com.company.makmak.ui.home.HomeFragment
import com.company.makmak.ui.login.LoginActivity
import com.company.makmak.ui.message.MesasageFragment
import com.company.makmak.ui.mine.MineFragment
import com.company.makmak.ui.route.DetailRouteActivity
import com.company.makmak.ui.route.HomeRouteActivity
import com.company.makmak.ui.search.SearchActivity
import com.company.makmak.ui.shop.IShopDetailActivity
import com.company.makmak.ui.shop.ISearchActivity
import com.company.makmak.ui.shop.ShopFragment
import com.company.makmak.ui.spots.SpotsHomeActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.waitUntil
import com.company.makmak.waitUntilInPlace
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.youth.banner.Banner
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    /**
     * A fresh `GuideActivity` is built for each page, because pressing the skip mark finishes the
     * activity it belongs to.
     */
    @Test
    fun guideHasThreePagesAndTheSkipMarkOnEachOpensTheMainScreen() {
        for (page in 0..2) {
            val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
            val pager = guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.mViewPager)
            assertEquals(3, pager.adapter!!.count)
            pager.currentItem = page
            settle()
            (guide.views[page] as ViewGroup).getChildAt(1).performClick()
            // `next` returns the intent of the activity the given one started; callers below read
            // extras from it.
            next(guide, MainActivity::class.java)
            assertTrue(guide.isFinishing)
        }
    }

    @Test
    fun tabsSwitchFragmentsTheUserTabAsksForALoginAndType5OpensMessages() {
        val main = startMain()
        // Tabs are pressed in this order and the visible fragment is recorded after each press, so
        // home ends up showing for the login steps below.
        assertEquals(listOf(ArticleFragment::class.java, ShopFragment::class.java, MesasageFragment::class.java, HomeFragment::class.java),
            listOf(R.id.rb_article, R.id.rb_shop, R.id.rb_message, R.id.rb_home).map { main.click(it); shown(main) })

        // Logged out: the user tab opens the login and no tab stays checked.
        main.click(R.id.rb_mine)
        next(main, LoginActivity::class.java)
        // The login screen opening also leaves every tab button unchecked, including the user tab
        // that was pressed.
        assertTrue(listOf(R.id.rb_home, R.id.rb_article, R.id.rb_shop, R.id.rb_message, R.id.rb_mine)
            .none { main.findViewById<RadioButton>(it).isChecked })

        // An intent with type 5, to a new screen and to the running one.
        val fresh = startMain(Intent(main, MainActivity::class.java).putExtra("type", 5))
        assertEquals(MesasageFragment::class.java, shown(fresh))
        assertTrue(fresh.findViewById<RadioButton>(R.id.rb_message).isChecked)
        // Built without the extra, so the type-5 intent reaches an activity that is already
        // running through the new-intent path rather than through creation.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.newIntent(Intent(main, MainActivity::class.java).putExtra("type", 5))
        settle()
        assertEquals(MesasageFragment::class.java, shown(controller.get()))

        // Logged in, the user tab shows; a token the server no longer knows (401) logs out and opens the login.
        signIn()
        main.click(R.id.rb_mine)
        assertEquals(MineFragment::class.java, shown(main))
        // A second screen is used so the expired token is read when its user tab is pressed, not
        // from state the first screen already holds.
        val other = startMain()
        AppUtils().setStringValue("token", "expired")
        other.click(R.id.rb_mine)
        // The token is cleared on a background reply, so the test polls for it rather than
        // asserting at once.
        waitUntil { AppUtils().getStringValue("token") == null }
        assertNull(AppUtils().getUserInfo())
        next(other, LoginActivity::class.java)
    }

    @Test
    fun agreementLinksOpenTheWebPageAndAgreeingStoresItSoItStaysAway() {
        // With `agreed = false`, `startMain` does not store the agreement flag, so the agreement
        // dialog appears.
        val main = startMain(agreed = false)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val text = dialog.findViewById<TextView>(R.id.tv_1)
        // Each clickable span is kept paired with its `Spanned` text so its start and end can be
        // looked up below.
        val spans = (text.text as Spanned).let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).map { s to it } }
        assertEquals(listOf("《隱私政策》", "《用戶服務協議》"),
            spans.map { (s, span) -> s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString() })
        spans[0].second.onClick(text)
        assertEquals("http://app.example/zc", next(main, WebviewActivity::class.java).getStringExtra("url"))
        spans[1].second.onClick(text)
        assertEquals("http://app.example/service", next(main, WebviewActivity::class.java).getStringExtra("url"))

        // The agree button lives in the dialog's own window, so the click goes through that
        // window's decor view.
        dialog.window!!.decorView.click(R.id.tv_agree)
        assertFalse(dialog.isShowing)
        assertEquals("1", AppUtils().getStringValue("show_agreement"))
        // The flag is now stored as "1", so this start opens no new dialog, and the latest dialog
        // is still the one already agreed to.
        startMain(agreed = false)
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
    }

    @Test
    fun decliningTheAgreementClosesTheApp() {
        startMain(agreed = false)
        val decline = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel)
        var exitStatus: Int? = null
        val before = System.getSecurityManager()
        // `checkExit` records the status and throws, so `System.exit` from the decline button ends
        // only the click instead of the test JVM; the empty `checkPermission` lets every other
        // check, including restoring the old manager, pass.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exitStatus = status
                throw SecurityException("exit $status")
            }
        })
        try {
            decline.performClick()
        } catch (e: SecurityException) {
        } finally {
            // The previous manager is restored even if the click fails, so later tests can exit
            // normally.
            System.setSecurityManager(before)
        }
        assertEquals(0, exitStatus)
        assertNull(AppUtils().getStringValue("show_agreement"))
    }

    @Test
    fun homeShowsTripsCategoriesGoodsBannerAndArticlesAndItsButtonsOpenTheirScreens() {
        val main = startMain()
        val home = fragment(main, HomeFragment::class.java).requireView()
        // The expected articles come straight from the server's first page with an empty guide
        // filter.
        val articles = api("article-list", "page" to "1", "travel_guide_ids" to "")
        // The list and the banner load from separate replies, so the test waits for both before
        // reading the page.
        waitUntil { rows(home, R.id.temp_recyclerview).size == articles.getAsJsonArray("data").size() && banner(home).realCount > 0 }
        assertEquals(listOf("Old Town in a Morning", "Shore Walk", "One Day Everything"),
            listOf(R.id.trip_left_txt, R.id.trip_top_txt, R.id.trip_bottom_txt).map { home.findViewById<TextView>(it).text.toString() })
        assertEquals(listOf("Heritage", "Nature", "Food Streets"), rows(home, R.id.category_view_list).map { it[0] })
        assertTrue(rows(home, R.id.shop_view_list).map { it[0] }.containsAll(listOf("Almond Cookies", "Tile Magnet")))
        assertEquals(articles.getAsJsonArray("data")[0].asJsonObject["title"].asString, rows(home, R.id.temp_recyclerview)[0][0])
        assertEquals(2, banner(home).realCount)

        home.click(R.id.trip_top_img_rel)
        // The top trip slot opens the route with id 2.
        assertEquals(2, next(main, DetailRouteActivity::class.java).getIntExtra("id", 0))
        item(home, R.id.category_view_list, 1).performClick()
        // The second category (index "1") opens the spots screen along with all three categories.
        next(main, SpotsHomeActivity::class.java).run {
            assertEquals("1", getStringExtra("index"))
            assertEquals(3, getParcelableArrayListExtra<android.os.Parcelable>("data")!!.size)
        }
        item(home, R.id.shop_view_list, 0).performClick()
        assertEquals(1, next(main, IShopDetailActivity::class.java).getIntExtra("id", 0))
        item(home, R.id.temp_recyclerview, 0).performClick()
        assertEquals(articles.getAsJsonArray("data")[0].asJsonObject["id"].asString,
            next(main, IArticleDetailsActivity::class.java).getStringExtra("id"))

        // Each pair is a button on home and the screen it must open; `route_more` and `route` both
        // open the route list.
        for ((id, screen) in listOf(R.id.toolbar to SearchActivity::class.java, R.id.route_more to HomeRouteActivity::class.java,
                R.id.route to HomeRouteActivity::class.java, R.id.btnGl to IArticleStrategyActivity::class.java)) {
            home.click(id)
            next(main, screen)
        }
        home.click(R.id.shop_more)
        // The goods "more" button opens the goods search with id 0.
        assertEquals(0, next(main, ISearchActivity::class.java).getIntExtra("id", -1))
        home.click(R.id.travel_more)
        assertEquals("0", next(main, SpotsHomeActivity::class.java).getStringExtra("index"))
        home.click(R.id.btnAr)
        assertEquals("http://app.example/arlist", next(main, WebviewActivity::class.java).getStringExtra("url"))
        home.click(R.id.btnShop)
        // The shop button switches to the shop tab instead of starting a new screen.
        assertEquals(ShopFragment::class.java, shown(main))
    }

    /** Load-more appends pages until next_page_url is null, then asks no more; refresh starts again at page 1. */
    @Test
    fun homeArticlesPageOnUntilTheLastPageAndRefreshStartsOver() {
        // The total is at least 15 and never a multiple of 10, so the last page is short; with 15
        // the pages hold 10 and then 5 rows.
        val total = articlesAtLeast(15)
        val main = startMain()
        val home = fragment(main, HomeFragment::class.java).requireView()
        val scroll = home.findViewById<NestedScrollView>(R.id.myScrollView)
        // The page shows once the banner is in; until then a drag reaches nothing.
        waitUntil { count(home, R.id.temp_recyclerview) == 10 && banner(home).realCount > 0 }
        var pages = 1
        // Each drag at the end loads one more page of 10; with a total of 15, the first drag makes
        // pages 2 and the count min(15, 20) = 15, which ends the loop.
        while (count(home, R.id.temp_recyclerview) < total) {
            scrollToEnd(scroll)
            pages++
            waitUntil { count(home, R.id.temp_recyclerview) == minOf(total, pages * 10) }
        }
        // One more drag after the last page must load nothing: the count stays at the total and
        // the presenter's page stays at `pages`.
        scrollToEnd(scroll)
        settle()
        assertEquals(total, count(home, R.id.temp_recyclerview))
        assertEquals(pages, fragment(main, HomeFragment::class.java).mPresenter!!.page)

        // Refresh goes back to the first page, so the list shrinks to 10 rows.
        home.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.freshlayout).autoRefresh()
        // Until the refresh is over as well (the content back in place): its home-data and article replies come in either order.
        waitUntilInPlace(scroll) { count(home, R.id.temp_recyclerview) == 10 }
        // After the refresh, paging continues from page 2; with a total of 15 the list grows back
        // to 15.
        scrollToEnd(scroll)
        waitUntil { count(home, R.id.temp_recyclerview) == minOf(total, 20) }

        // A refresh whose home data fails still ends.
        failing("POST home") {
            home.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.freshlayout).autoRefresh()
            waitUntilInPlace(scroll) { count(home, R.id.temp_recyclerview) == 10 }
        }
    }

    /** Each banner category opens its own screen: article (6), route (5) on home, goods (4) on the shop tab, web page (2) on the articles tab. */
    @Test
    fun bannerTapsOpenTheArticleRouteGoodsOrWebPage() {
        val main = startMain()
        val home = fragment(main, HomeFragment::class.java).requireView()
        waitUntil { banner(home).realCount == 2 }
        // Banner 0 on home is an article (id "1") and banner 1 is a route (id 2).
        tapBanner(home, 0)
        assertEquals("1", next(main, IArticleDetailsActivity::class.java).getStringExtra("id"))
        tapBanner(home, 1)
        assertEquals(2, next(main, DetailRouteActivity::class.java).getIntExtra("id", 0))

        main.click(R.id.rb_shop)
        val shop = fragment(main, ShopFragment::class.java).requireView()
        waitUntil { banner(shop).realCount == 1 }
        tapBanner(shop, 0)
        assertEquals(1, next(main, IShopDetailActivity::class.java).getIntExtra("id", 0))

        main.click(R.id.rb_article)
        val articles = fragment(main, ArticleFragment::class.java).requireView()
        waitUntil { banner(articles).realCount == 2 }
        tapBanner(articles, 1)
        assertEquals("http://app.example/arlist", next(main, WebviewActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun articlesTabShowsBannerHotStripAndAListThatPagesOn() {
        val total = articlesAtLeast(15)
        // Without a page parameter the article list gives the rows of the hot strip.
        val hot = api("article-list", "travel_guide_ids" to "").getAsJsonArray("data")
        val main = startMain()
        main.click(R.id.rb_article)
        val tab = fragment(main, ArticleFragment::class.java).requireView()
        // The paged list, the hot strip and the banner load separately, so the test waits until
        // all three are in.
        waitUntil { count(tab, R.id.recyclerView) == 10 && count(tab, R.id.host_view_list) == hot.size() && banner(tab).realCount > 0 }
        assertEquals(hot[0].asJsonObject["title"].asString, rows(tab, R.id.host_view_list)[0][0])
        scrollToEnd(tab.findViewById(R.id.myScrollView))
        // A drag at the end adds the second page: 20 rows, or the total when that is smaller.
        waitUntil { count(tab, R.id.recyclerView) == minOf(total, 20) }

        item(tab, R.id.host_view_list, 0).performClick()
        assertEquals(hot[0].asJsonObject["id"].asString, next(main, IArticleDetailsActivity::class.java).getStringExtra("id"))
        item(tab, R.id.recyclerView, 0).performClick()
        next(main, IArticleDetailsActivity::class.java)
        tab.click(R.id.toolbar)
        next(main, SearchActivity::class.java)
        tab.click(R.id.more_view)
        next(main, IArticleStrategyActivity::class.java)
    }

    @Test
    fun strategyListShowsTheGuidesAndOpensOne() {
        // `introduction = 1` asks the server for the guide articles this screen lists.
        val guides = api("article-list", "page" to "1", "travel_guide_ids" to "", "introduction" to "1").getAsJsonArray("data")
        val list = Robolectric.buildActivity(IArticleStrategyActivity::class.java).setup().get()
        val root = list.findViewById<View>(android.R.id.content)
        waitUntil { count(root, R.id.temp_recyclerview) == guides.size() }
        assertEquals(guides.map { it.asJsonObject["title"].asString }, rows(root, R.id.temp_recyclerview).map { it[0] })
        // The empty image stays hidden once the list has rows.
        assertEquals(View.GONE, list.findViewById<View>(R.id.empty_image).visibility)
        item(root, R.id.temp_recyclerview, 0).performClick()
        assertEquals(guides[0].asJsonObject["id"].asString, next(list, IArticleDetailsActivity::class.java).getStringExtra("id"))
    }

    @Test
    fun webPageLoadsItsUrlKeepsItWhileAwayAndBackGoesBackInItsHistory() {
        val controller = Robolectric.buildActivity(WebviewActivity::class.java,
            Intent().putExtra("url", "http://app.example/zc")).setup()
        // The SDK's `WebView` wraps a platform `WebView` (its `view`), which is the one
        // Robolectric shadows and records loads on.
        val page = controller.get().findViewById<com.tencent.smtt.sdk.WebView>(R.id.webview)
        val web = shadowOf(page.view as android.webkit.WebView)
        assertEquals("http://app.example/zc", web.lastLoadedUrl)
        // Robolectric has no page engine: the test records each page as loaded, then follows a link.
        web.pushEntryToHistory("http://app.example/zc")
        page.loadUrl("http://app.example/service")
        web.pushEntryToHistory("http://app.example/service")
        // Leaving the page and coming back keeps it as it was.
        controller.pause().stop().restart().start().resume()
        assertEquals("http://app.example/service", web.lastLoadedUrl)
        // With two history entries, the first back press goes back one page and leaves the
        // activity open.
        controller.get().onBackPressed()
        assertEquals("http://app.example/zc", page.originalUrl)
        assertFalse(controller.get().isFinishing)
        // With no history left, back finishes the activity.
        controller.get().onBackPressed()
        assertTrue(controller.get().isFinishing)
    }

    /** A recreated screen shows only the tab that was chosen; a type-5 launch opens the messages once, not on every return. */
    @Test
    fun aRecreatedScreenShowsOnlyItsTabAndAType5LaunchOpensMessagesOnce() {
        // An earlier start stores the agreement flag, so the screens built below show no dialog.
        startMain()
        val recreated = Robolectric.buildActivity(MainActivity::class.java).setup()
        recreated.get().click(R.id.rb_shop)
        // `shown` uses `single`, so this also fails if the recreated screen shows the old and the
        // new shop fragments together.
        recreated.recreate()
        settle()
        assertEquals(ShopFragment::class.java, shown(recreated.get()))
        assertTrue(recreated.get().findViewById<RadioButton>(R.id.rb_shop).isChecked)

        val launched = Robolectric.buildActivity(MainActivity::class.java,
            Intent(recreated.get(), MainActivity::class.java).putExtra("type", 5)).setup()
        settle()
        assertEquals(MesasageFragment::class.java, shown(launched.get()))
        launched.get().click(R.id.rb_home)
        // The activity still holds its type-5 intent; after returning to it, home must stay
        // showing instead of messages.
        launched.pause().stop().restart().start().resume()
        settle()
        assertEquals(HomeFragment::class.java, shown(launched.get()))
    }

    /** Fewer than three trips leave the empty slots hidden. */
    @Test
    fun homeWithTwoTripsHidesTheThirdSlot() {
        // Referencing `StandIns` runs its initialization before its `server` is read.
        StandIns
        @Suppress("UNCHECKED_CAST")
        val routes = StandInServer::class.java.getDeclaredField("routes").apply { isAccessible = true }
            .get(StandIns.server) as MutableMap<Int, Any>
        // Under the server's lock, a copy that keeps the key order is saved, and then only the
        // first two routes are kept.
        val all = synchronized(StandIns.server) { LinkedHashMap(routes).also { routes.keys.retainAll(routes.keys.take(2)) } }
        try {
            val home = fragment(startMain(), HomeFragment::class.java).requireView()
            // The categories arrive with the same home data as the trips, so their rows show that
            // the trip slots have been filled.
            waitUntil { rows(home, R.id.category_view_list).isNotEmpty() }
            assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE),
                listOf(R.id.trip_left_img_rel, R.id.trip_top_img_rel, R.id.trip_bottom_img_rel).map { home.findViewById<View>(it).visibility })
        } finally {
            // The full set of routes is put back even when the test fails, so later tests see all
            // three trips.
            synchronized(StandIns.server) { routes.clear(); routes.putAll(all) }
        }
    }

    /** An error reply without the JSON error body, or a reply that does not parse, shows the retry view as no network does. */
    @Test
    fun aServerErrorWithoutItsJsonOrAReplyThatDoesNotParseShowsTheRetryView() {
        StandIns
        val client = RetrofitClient.getInstance()
        val live = client.mRetrofit!!
        // Two bad replies: 502 with no body, and 200 whose body is a JSON array instead of an
        // object.
        for ((status, body) in listOf(502 to "", 200 to "[]")) {
            // Port 0 lets the system pick a free port, which is read back from `bad.address`.
            val bad = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            bad.createContext("/") { ex ->
                ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.length.toLong())
                ex.responseBody.use { it.write(body.toByteArray()) }
            }
            bad.start()
            // `newBuilder` keeps the live client's setup and changes only the base url, so calls
            // go to the bad server.
            client.mRetrofit = live.newBuilder().baseUrl("http://127.0.0.1:${bad.address.port}/api/").build()
            try {
                val main = startMain()
                waitUntil { retryView(fragment(main, HomeFragment::class.java).requireView()) != null }
            } finally {
                // The shared client is restored before the next case and the next test.
                client.mRetrofit = live
                bad.stop(0)
            }
        }
    }

    /** A failed connection shows the retry view on home and on the articles tab; retry reloads each once the network is back. */
    @Test
    fun withoutANetworkHomeAndArticlesShowTheRetryViewAndRetryReloads() {
        StandIns
        val client = RetrofitClient.getInstance()
        val live = client.mRetrofit!!
        // The port is free when picked and is closed again by `use`, so connections to it are
        // refused.
        val closed = ServerSocket(0).use { it.localPort }
        client.mRetrofit = live.newBuilder().baseUrl("http://127.0.0.1:$closed/api/").build()
        // The live client is put back once both retry views show, before any retry is pressed, so
        // the retries reach the server.
        val main = try {
            startMain().also {
                it.click(R.id.rb_article)
                // A failed call may be tried again after 5 s, twice when several fail at once.
                waitUntil(25000) { retryView(fragment(it, HomeFragment::class.java).requireView()) != null &&
                    retryView(fragment(it, ArticleFragment::class.java).requireView()) != null }
            }
        } finally {
            client.mRetrofit = live
        }
        val home = fragment(main, HomeFragment::class.java).requireView()
        val articles = fragment(main, ArticleFragment::class.java).requireView()
        retryView(articles)!!.performClick()
        waitUntil { retryView(articles) == null && count(articles, R.id.recyclerView) > 0 && count(articles, R.id.host_view_list) > 0 }
        main.click(R.id.rb_home)
        // Home is not reloaded by the retry on the articles tab: its list is still empty.
        assertEquals(0, count(home, R.id.temp_recyclerview))
        retryView(home)!!.performClick()
        waitUntil { retryView(home) == null && count(home, R.id.temp_recyclerview) > 0 && banner(home).realCount > 0 }
    }
}

/**
 * Builds `MainActivity`, with an optional intent, and settles it; with `agreed` set, the stored
 * agreement flag keeps the agreement dialog away.
 */
private fun startMain(intent: Intent? = null, agreed: Boolean = true): MainActivity {
    // Referencing `StandIns` runs its initialization before the activity makes any call.
    StandIns
    if (agreed) AppUtils().setStringValue("show_agreement", "1")
    val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    settle()
    return main
}

/**
 * Settling after the click lets the screens, fragments and tasks it starts run before the caller
 * checks them.
 */
private fun View.click(id: Int) {
    findViewById<View>(id).performClick()
    settle()
}

private fun Activity.click(id: Int) = window.decorView.click(id)

/**
 * Settling first lets pending fragment transactions commit; `first` throws if no fragment of that
 * class is attached.
 */
private fun <T : Fragment> fragment(main: MainActivity, cls: Class<T>): T {
    settle()
    return cls.cast(main.supportFragmentManager.fragments.first { cls.isInstance(it) })
}

/** The class of the one tab fragment that shows. */
private fun shown(main: MainActivity): Class<*> = main.supportFragmentManager.fragments.single { it.isVisible }.javaClass

private fun banner(root: View) = root.findViewById<Banner<*, *>>(R.id.banner)

/** Turns the banner to its [index]th advert (after the loop's extra first page) and taps it. */
private fun tapBanner(root: View, index: Int) {
    val banner = banner(root)
    // The index is shifted by one for the loop's extra first page, and the jump is made without a
    // smooth scroll so it takes effect at once.
    banner.setCurrentItem(index + 1, false)
    settle()
    // The first child of the banner's `ViewPager2` is its internal `RecyclerView`, which holds the
    // page views.
    val pages = banner.viewPager2.getChildAt(0) as RecyclerView
    pages.findViewHolderForAdapterPosition(banner.currentItem)!!.itemView.performClick()
}

/** Scrolls the page to its end, then drags up there with a finger, which asks for more. */
private fun scrollToEnd(scroll: NestedScrollView) {
    settle()
    // Scrolling by the content's full height stops at the bottom, since the scroll view limits the
    // offset to its range.
    scroll.scrollTo(0, scroll.getChildAt(0).height)
    val t = android.os.SystemClock.uptimeMillis()
    // The finger moves from y 300 to 100, pulling the content up past its end; the events go to
    // the scroll view's parent so the layout around the list sees the drag.
    for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f))
        (scroll.parent as View).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
    settle()
}

/**
 * Gives the adapter's row count, not the number of rows laid out, so it also counts rows below the
 * screen.
 */
private fun count(root: View, id: Int) = root.findViewById<RecyclerView>(id).adapter!!.itemCount

private fun item(root: View, id: Int, position: Int): View {
    settle()
    // The `!!` fails when the position has no laid-out row.
    return root.findViewById<RecyclerView>(id).findViewHolderForAdapterPosition(position)!!.itemView
}

/** The texts of each row a list shows. */
private fun rows(root: View, id: Int): List<List<String>> {
    settle()
    val list = root.findViewById<RecyclerView>(id)
    // Positions without a laid-out row are dropped, and a list with no adapter gives an empty
    // result.
    return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView?.let(::texts) }
}

/**
 * Collects texts depth first in child order, so `[0]` of a row is its first text view.
 */
private fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOf()
}

/** The no-network view of the screen's status view, while it shows. */
private fun retryView(root: View): View? {
    settle()
    val status = root.findViewById<ViewGroup>(R.id.status_view)
    // Looks only at direct children of the status view, taking the first visible text view whose
    // text starts with the connection-failure message.
    return (0 until status.childCount).map { status.getChildAt(it) }
        .firstOrNull { it is TextView && it.visibility == View.VISIBLE && it.text.startsWith("網絡連接失敗") }
}

/**
 * One client is shared by every direct call in these tests.
 */
private val http = OkHttpClient()

/**
 * Posts an empty body with the pairs as query parameters and returns the reply's `data` object; a
 * reply without a body or not a JSON object throws.
 */
private fun api(path: String, vararg q: Pair<String, String>, token: String? = null): JsonObject {
    StandIns
    val url = HttpUrl.parse(StandIns.server.apiUrl() + path)!!.newBuilder()
    for ((k, v) in q) url.addQueryParameter(k, v)
    // The body has no content type; all the parameters travel in the url.
    val req = Request.Builder().url(url.build()).post(RequestBody.create(null, ByteArray(0)))
    if (token != null) req.header("Authorization", "Bearer $token")
    // `use` closes the response after its body is read.
    http.newCall(req.build()).execute().use { return JsonParser().parse(it.body()!!.string()).asJsonObject.getAsJsonObject("data") }
}

/** Publishes notes as user 3 until the article list holds at least [n] and is not a whole number of pages; returns the total. */
private fun articlesAtLeast(n: Int): Int {
    // Logs in as a test user; the token sits at `data.token.token`.
    val token = api("account-login", "phone" to "13800000000", "password" to "secret3").getAsJsonObject("token")["token"].asString
    var total = api("article-list", "page" to "1", "travel_guide_ids" to "")["total"].asInt
    // For example, with 10 articles and n = 15 it adds five to reach 15; with 20 it adds one to
    // reach 21, so the total is never a whole number of pages of 10.
    while (total < n || total % 10 == 0) {
        api("article-add", "title" to "walk note $total", "content" to "a walk", "tag" to "[]", "upload_files_ids" to "[]", token = token)
        total++
    }
    return total
}

