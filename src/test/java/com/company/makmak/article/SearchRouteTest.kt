/*
 * Drives the search screen and the route screens against the StandIns server. Search tests type a
 * keyword and check the home sections and the six tabs, page results to the end, start over with a
 * new search, and retry after a failed search. Route tests cover the list, details, map, paging
 * with a failed page, and screens closed before their replies come back. Data is added through
 * ArticleTask with publish(), or by reflection into the server's routes map with routesAtLeast().
 * Holding the StandIns.server lock keeps replies back, so screens can be closed first while
 * crashes are collected; start, open, rowViews, pullUp and collectAndBack are shared with the
 * article tests.
 */
package com.company.makmak.article

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.amap.api.maps2d.MapView
import com.company.makmak.next
import com.company.makmak.offline
import com.company.makmak.R
import com.company.makmak.crashesWhile
import com.company.makmak.failing
import com.company.makmak.module.ArticleTask
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.net.Rcb
import com.company.makmak.net.RetrofitClient
import com.company.makmak.settle
import com.company.makmak.signIn
import com.company.makmak.StandIns
import com.company.makmak.ui.login.LoginActivity
import com.company.makmak.ui.route.DetailRouteActivity
import com.company.makmak.ui.route.HomeRouteActivity
import com.company.makmak.ui.route.MapRouteActivity
import com.company.makmak.ui.search.SearchActivity
import com.company.makmak.ui.spots.ISpotsDetailsActivity
import com.company.makmak.waitUntil
import com.google.android.material.tabs.TabLayout
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchRouteTest {

    @Test
    fun searchFillsTheSectionsAndTheSixTabsOnAKeyword() {
        val search = start(SearchActivity::class.java) {} as SearchActivity
        // The first load is done once section 0 reports no more data or list 4 holds a page of 10.
        waitUntil { search.mPresenter!!.noMoreData[0] || search.homeLists[4].size == 10 }
        keyword(search, "walk")
        waitUntil { titles(search.spots_recyclerview!!) == listOf("Coast Trail") }
        val home = search.home_layout!!
        // Spots, routes and both article sections show; the shop section stays GONE.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.spots_layout, R.id.shop_hot_layout, R.id.recommended_route_layout, R.id.article_hot_layout, R.id.article_layout)
                .map { home.findViewById<View>(it).visibility })
        assertTrue(titles(search.route_recyclerview!!).contains("Shore Walk"))
        assertTrue(titles(search.article_gl_recyclerview!!).containsAll(listOf("A guide to the heritage walk", "Two days in the old town")))
        assertTrue(titles(search.article_recyclerview!!).isNotEmpty())
        rowViews(search.spots_recyclerview!!)[0].performClick()
        // The one spot found is spot 3.
        assertEquals("3", next(search, ISpotsDetailsActivity::class.java).getStringExtra("id"))

        val pager = search.findViewById<ViewPager>(R.id.temp_viewpager)
        // Indexed by tab: null expects the empty image; "" passes once any row shows, since every
        // title contains "".
        val expected = listOf(null, null, "Shore Walk", "A guide to the heritage walk", "", null)
        for (tab in 1..5) {
            pager.currentItem = tab
            val list = search.views[tab].findViewById<RecyclerView>(R.id.recycleView)
            // Waits until the tab reports no more data or has rows, so an empty tab does not hang
            // the test.
            waitUntil { search.mPresenter!!.noMoreData[tab] || list.adapter!!.itemCount > 0 }
            val empty = search.views[tab].findViewById<View>(R.id.empty_image_view)
            if (expected[tab] == null) assertEquals(View.VISIBLE, empty.visibility)
            else assertTrue(titles(list).any { it.contains(expected[tab]!!) })
        }
        pager.currentItem = 2
        settle()
        rowViews(search.views[2].findViewById(R.id.recycleView))[0].performClick()
        // The first route found is route 2, passed as an Int extra.
        assertEquals(2, next(search, DetailRouteActivity::class.java).getIntExtra("id", 0))
    }

    @Test
    fun searchResultsPageOnUntilNextPageUrlIsNull() {
        // Eleven notes, one after another, so the newest is "Lantern night 10".
        repeat(11) { n -> publish("Lantern night $n") }
        val search = start(SearchActivity::class.java) {} as SearchActivity
        waitUntil { search.homeLists[0].isNotEmpty() }
        keyword(search, "lantern")
        // "lantern" finds no spots, and the article list gets a first page of 10.
        waitUntil { search.homeLists[0].isEmpty() && search.homeLists[4].size == 10 }
        assertEquals(View.GONE, search.home_layout!!.findViewById<View>(R.id.spots_layout).visibility)
        toEnd(search)
        // The eleventh row comes with the end of data for section 0.
        waitUntil { search.homeLists[4].size == 11 && search.mPresenter!!.noMoreData[0] }

        // Pager tab 4 fills tabLists[3] and uses noMoreData[4] and page[4].
        search.findViewById<ViewPager>(R.id.temp_viewpager).currentItem = 4
        waitUntil { search.tabLists[3].size == 10 }
        toEnd(search)
        waitUntil { search.tabLists[3].size == 11 && search.mPresenter!!.noMoreData[4] }
        // A drag past the end must not ask for a page 3.
        toEnd(search)
        assertEquals(2, search.mPresenter!!.page[4])
        // Newest first: 10 down to 0.
        assertEquals((10 downTo 0).map { "Lantern night $it" }, search.tabLists[3].map { (it as com.company.makmak.module.bean.ArticleList).title })
    }

    @Test
    fun aNewSearchPagesOnAfterTheLastOneRanOut() {
        // Eleven notes so the results span two pages.
        repeat(11) { n -> publish("Paper boat $n") }
        val search = start(SearchActivity::class.java) {} as SearchActivity
        waitUntil { search.homeLists[0].isNotEmpty() }
        keyword(search, "paper boat")
        waitUntil { search.homeLists[0].isEmpty() }
        search.findViewById<ViewPager>(R.id.temp_viewpager).currentItem = 4
        waitUntil { search.tabLists[3].size == 10 }
        toEnd(search)
        waitUntil { search.tabLists[3].size == 11 && search.mPresenter!!.noMoreData[4] }
        // The footer says there is no more; a new search starts over and pages on again.
        keyword(search, "paper boat")
        waitUntil { search.tabLists[3].size == 10 }
        toEnd(search)
        // After a new search the next page loads again.
        waitUntil { search.tabLists[3].size == 11 }
    }

    @Test
    fun aSearchThatFailsOffersRetry() {
        val search = start(SearchActivity::class.java) {} as SearchActivity
        waitUntil { search.homeLists[0].isNotEmpty() }
        // While search fails, the status view offers the no-network retry.
        failing("POST search") {
            keyword(search, "walk")
            waitUntil { retryView(search) != null }
        }
        // Outside the block the search works, so a retry fills the spots.
        retryView(search)!!.performClick()
        waitUntil { retryView(search) == null && titles(search.spots_recyclerview!!) == listOf("Coast Trail") }
    }

    @Test
    fun aReplyToAClosedSearchScreenIsLetGo() {
        // Throwables that reach the main thread's handler are collected here and checked at the
        // end.
        val crashes = mutableListOf<Throwable>()
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        main.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            StandIns
            // The app's OkHttpClient, to see whether calls are still running.
            val http = RetrofitClient.getInstance().mRetrofit!!.callFactory() as OkHttpClient
            // The stand-in answers under its own lock: holding it keeps the first reply back until the screen is closed.
            synchronized(StandIns.server) {
                val screen = Robolectric.buildActivity(SearchActivity::class.java).setup()
                // A call must be under way before the screen is destroyed.
                waitUntil { http.dispatcher().runningCallsCount() > 0 }
                screen.destroy()
            }
            // After the lock is released, waits for the calls to finish.
            waitUntil { http.dispatcher().runningCallsCount() == 0 }
            // The sleep and settle let their callbacks run on the main looper.
            Thread.sleep(200)
            settle()
        } finally {
            // Restores the handler even if the test fails.
            main.uncaughtExceptionHandler = handler
        }
        // The late reply must not throw on the closed screen.
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun routeListShowsRecommendedAndAllRoutesAndOpensOne() {
        val list = start(HomeRouteActivity::class.java) {}
        // Waits for at least three routes in all and both recommended ones.
        waitUntil { rowViews(list.findViewById(R.id.all_recyclerview)).size >= 3 && rowViews(list.findViewById(R.id.recommended_recyclerview)).size == 2 }
        assertEquals(listOf("Old Town in a Morning", "Shore Walk"), titles(list.findViewById(R.id.recommended_recyclerview)))
        assertEquals(listOf("Old Town in a Morning", "Shore Walk", "One Day Everything"), titles(list.findViewById(R.id.all_recyclerview)).take(3))
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.banner).visibility)
        // The third route in the list is route 3; the second recommended one is route 2.
        rowViews(list.findViewById(R.id.all_recyclerview))[2].performClick()
        assertEquals(3, next(list, DetailRouteActivity::class.java).getIntExtra("id", 0))
        rowViews(list.findViewById(R.id.recommended_recyclerview))[1].performClick()
        assertEquals(2, next(list, DetailRouteActivity::class.java).getIntExtra("id", 0))
    }

    @Test
    fun routeDetailsShowAStopPerSectionAndCollectAfterALogin() {
        val route = routeDetails()
        val stops = listOf("Ruins Square", "Fort Hill", "Noodle Lane")
        // One top item per stop, three in all.
        assertEquals(3, route.findViewById<RecyclerView>(R.id.top_recyclerview).adapter!!.itemCount)
        assertEquals(stops[0], titles(route.findViewById(R.id.top_recyclerview))[0])
        assertEquals(stops, titles(route.findViewById(R.id.detail_recyclerview)))
        val tabs = route.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(stops, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The picture on the second stop opens spot 2.
        rowViews(route.findViewById(R.id.detail_recyclerview))[1].findViewById<View>(R.id.picture).performClick()
        assertEquals("2", next(route, ISpotsDetailsActivity::class.java).getStringExtra("id"))

        val icon = route.findViewById<ImageView>(R.id.is_collection)
        // Without a user, tapping collect toasts and opens the login screen.
        icon.performClick()
        assertEquals("你還未登錄", ShadowToast.getTextOfLatestToast())
        next(route, LoginActivity::class.java)
        // signIn() with no arguments signs in the default user.
        signIn()
        collectAndBack(icon)
    }

    @Test
    fun routeMapPutsAMarkerAndACardOnEachStopAndFitsTheCamera() {
        val route = routeDetails()
        // This tap opens the map screen.
        route.findViewById<View>(R.id.lt).performClick()
        val map = open(next(route, MapRouteActivity::class.java))
        // A second on the looper lets the map set its markers and camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Old Town in a Morning", map.findViewById<TextView>(R.id.goods_title).text.toString())
        val aMap = map.findViewById<MapView>(R.id.mapView).map
        // Each stop's position as a pair of doubles, to compare with the markers.
        val stops = route.detailList.map { it.info.latitude.toDouble() to it.info.longitude.toDouble() }
        val markers = aMap.mapScreenMarkers.map { it.position.latitude to it.position.longitude }
        assertTrue(markers.containsAll(stops))
        val target = aMap.cameraPosition.target
        // The camera's target must lie inside the box the stops span.
        assertTrue(target.latitude in stops.minOf { it.first }..stops.maxOf { it.first })
        assertTrue(target.longitude in stops.minOf { it.second }..stops.maxOf { it.second })
        val cards = map.findViewById<RecyclerView>(R.id.detail_recyclerview)
        assertEquals(3, cards.adapter!!.itemCount)
        // Each card shows its number and the stop's name.
        assertEquals(listOf("1", "Ruins Square"), card(cards, 0))
        // Scrolls the cards far to the right so the last one is bound.
        cards.scrollBy(10000, 0)
        assertEquals(listOf("3", "Noodle Lane"), card(cards, 2))
        // The camera then moves to the third stop at zoom 15, within 1e-4 degrees.
        waitUntil { aMap.cameraPosition.zoom == 15f && Math.abs(aMap.cameraPosition.target.latitude - stops[2].first) < 1e-4 }
    }

    @Test
    fun routeListPagesOnPastTheRecommendationsAndAFailedPageOffersARetry() {
        // At least 21 routes, so there are three pages of 10.
        val total = routesAtLeast(21)
        val list = start(HomeRouteActivity::class.java) {} as HomeRouteActivity
        val all = list.findViewById<RecyclerView>(R.id.all_recyclerview)
        waitUntil { all.adapter!!.itemCount == 10 && rowViews(list.findViewById(R.id.recommended_recyclerview)).size == 2 }
        // While the list call fails, the drag ends in the no-network view.
        failing("GET itinerary-list") {
            toEnd(list)
            waitUntil { noNetworkShown(list) }
        }
        // The failed page leaves the page counter at 1.
        assertEquals(1, list.mPresenter!!.page)
        // The first item object; a reload replaces it.
        val shown = list.allRouteList.first()
        retry(list).performClick()
        // The retry reloads page 1 and gives a new first item.
        waitUntil { list.allRouteList.first() !== shown }
        assertEquals(10, all.adapter!!.itemCount)
        toEnd(list)
        // The second page brings 20 rows, the third all routes.
        waitUntil { all.adapter!!.itemCount == 20 }
        toEnd(list)
        waitUntil { all.adapter!!.itemCount == total }
    }

    @Test
    fun routeDetailsThatFailToLoadOfferARetryAndKeepOneTabPerStop() {
        // Starts the screen while details fail and waits for the no-network view.
        val route = failing("POST itinerary-detail") {
            (start(DetailRouteActivity::class.java) { putExtra("id", 1) } as DetailRouteActivity).also { waitUntil { noNetworkShown(it) } }
        }
        retry(route).performClick()
        waitUntil { route.findViewById<TextView>(R.id.goods_title).text.toString() == "Old Town in a Morning" }
        val loaded = route.detail
        // Loading again must replace the details object.
        route.loadData()
        waitUntil { route.detail !== loaded }
        settle()
        val tabs = route.findViewById<TabLayout>(R.id.tab_layout)
        // After a second load there is still one tab per stop, three in all.
        assertEquals(listOf("Ruins Square", "Fort Hill", "Noodle Lane"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun aRouteComeBackToFromAnotherRouteOpensItsOwnMap() {
        StandIns
        // Builds a details screen for a route id without going through start().
        val route = { id: Int -> Robolectric.buildActivity(DetailRouteActivity::class.java, Intent().setClassName("com.company.makmak", DetailRouteActivity::class.java.name).putExtra("id", id)) }
        val first = route(1).setup()
        waitUntil { first.get().findViewById<TextView>(R.id.goods_title).text.toString() == "Old Town in a Morning" }
        // First is paused and stopped, as when another screen opens over it.
        first.pause().stop()
        val second = route(3).setup()
        waitUntil { second.get().findViewById<TextView>(R.id.goods_title).text.toString() == "One Day Everything" }
        second.pause()
        // First comes back to the front while second closes, as on going back.
        first.restart().resume()
        second.stop().destroy()
        first.get().findViewById<View>(R.id.lt).performClick()
        // The map opened from first must show first's route, not second's.
        val map = open(next(first.get(), MapRouteActivity::class.java))
        assertEquals("Old Town in a Morning", map.findViewById<TextView>(R.id.goods_title).text.toString())
    }

    @Test
    fun routeScreensClosedBeforeTheirRepliesComeBackLeaveThemBe() {
        // crashesWhile returns the throwables seen while the block ran.
        val crashes = crashesWhile {
            offline {
                // Offline, the screen is closed at once, then twelve seconds pass for failures and
                // the app's retries to come in.
                closeAtOnce(DetailRouteActivity::class.java) { putExtra("id", 1) }
                idleFor(seconds = 12)
            }
            // Both route screens closed with replies held back.
            closeAtOnce(DetailRouteActivity::class.java) { putExtra("id", 1) }
            closeAtOnce(HomeRouteActivity::class.java) {}
            idleFor(seconds = 1)
        }
        // No crash may come from replies to closed screens.
        assertEquals(listOf<Throwable>(), crashes)
    }
}

/** Opens [cls] and closes it while the stand-in holds back its replies (it answers under its lock), so they all come after. */
private fun closeAtOnce(cls: Class<out Activity>, extras: Intent.() -> Unit) {
    // Touching StandIns runs its object's initializer before the screen starts.
    StandIns
    synchronized(StandIns.server) {
        // The whole life, from setup to destroy, runs while the server's lock is held.
        Robolectric.buildActivity(cls, Intent().setClassName("com.company.makmak", cls.name).apply(extras)).setup().pause().stop().destroy()
    }
}

/** Lets [seconds] go by on the main looper while replies (and the app's retry after a network failure) come in. */
private fun idleFor(seconds: Int) = repeat(seconds * 10) {
    // The sleep lets replies come in on network threads, and idle runs what they posted to the
    // main looper.
    Thread.sleep(100)
    shadowOf(Looper.getMainLooper()).idle()
}

private fun noNetworkShown(activity: Activity): Boolean {
    // Only direct children of the status view are checked.
    val status = activity.findViewById<ViewGroup>(R.id.status_view)
    // A visible TextView whose text begins with the no-network message.
    return (0 until status.childCount).map { status.getChildAt(it) }
        .any { it is TextView && it.visibility == View.VISIBLE && it.text.startsWith("網絡連接失敗") }
}

private fun retry(activity: Activity): View {
    val status = activity.findViewById<ViewGroup>(R.id.status_view)
    // The first visible TextView child is the retry; throws if none shows.
    return (0 until status.childCount).map { status.getChildAt(it) }.first { it is TextView && it.visibility == View.VISIBLE }
}

/** Makes sure the stand-in holds at least [atLeast] routes, adding plain ones (no stops, not recommended); returns how many it holds. */
@Suppress("UNCHECKED_CAST")
private fun routesAtLeast(atLeast: Int): Int {
    StandIns
    // The server's private route map, keyed by id.
    val routes = StandInServer::class.java.getDeclaredField("routes").apply { isAccessible = true }.get(StandIns.server) as MutableMap<Int, Any>
    // The route model class, read by reflection.
    val type = Class.forName("standin.server.Model\$Route")
    val field = { name: String -> type.getDeclaredField(name).apply { isAccessible = true } }
    // Holds the server's lock so the map is not changed while the server answers.
    synchronized(StandIns.server) {
        // If the map already holds enough, repeat gets zero or fewer and adds nothing.
        repeat(atLeast - routes.size) {
            val copy = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            // Copies each field of the last route, references and all.
            type.declaredFields.forEach { f -> f.isAccessible = true; f.set(copy, f.get(routes.values.last())) }
            // The next id after the highest: with ids 1 to 3, the copies get 4, 5 and on.
            val id = routes.keys.max() + 1
            field("id").setInt(copy, id)
            field("title").set(copy, "Harbour loop $id")
            field("introduction").set(copy, "Round the harbour.")
            field("isRecommend").setInt(copy, 0)
            // No stops, not recommended, as the doc above says.
            field("spots").set(copy, ArrayList<Int>())
            routes[id] = copy
        }
        return routes.size
    }
}

private fun routeDetails(): DetailRouteActivity {
    // Route 1, with three stops.
    val route = start(DetailRouteActivity::class.java) { putExtra("id", 1) } as DetailRouteActivity
    // Returns only after the title has loaded.
    waitUntil { route.findViewById<TextView>(R.id.goods_title).text.toString() == "Old Town in a Morning" }
    return route
}

/** Ada publishes a note titled [title] through the app's own task. */
private fun publish(title: String) {
    // Each note is posted by the default user.
    signIn()
    var done = false
    // done is set in the callback and polled below.
    ArticleTask().getArticleAdd(object : Rcb<EmptyBean> {
        override fun onNext(t: EmptyBean) {
            done = true
        }

        override fun onError(msg: String) = throw AssertionError(msg)
    }, mapOf("title" to title, "content" to "Paper lights by the water", "tag" to "[{\"value\":\"night\"}]",
        "upload_files_ids" to "[\"1\"]", "travel_guide_id" to "1"))
    // Returns only when the note is on the server, so notes keep the order of the calls.
    waitUntil { done }
}

/** Types [word] and presses Enter, as the search field expects. */
private fun keyword(search: Activity, word: String) {
    search.findViewById<EditText>(R.id.search_editText).run {
        setText(word)
        // Only the key-down of Enter is sent.
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }
}

/** Scrolls the search page to its end, which asks for the next page. */
private fun toEnd(search: Activity) {
    settle()
    // The first child of freshlayout must be a NestedScrollView.
    val scroll = (search.findViewById<ViewGroup>(R.id.freshlayout).getChildAt(0)) as NestedScrollView
    // Scrolls to the bottom of its content, then drags up.
    scroll.scrollTo(0, scroll.getChildAt(0).height)
    pullUp(search.findViewById(R.id.freshlayout))
}

/** The no-network view of the search screen's status view, while it shows. */
private fun retryView(search: Activity): View? {
    // Settles first so the status view is up to date.
    settle()
    val status = search.findViewById<ViewGroup>(R.id.status_view)
    return (0 until status.childCount).map { status.getChildAt(it) }
        .firstOrNull { it is TextView && it.visibility == View.VISIBLE && it.text.startsWith("網絡連接失敗") }
}

/** The title each row shows. */
private fun titles(list: RecyclerView) = rowViews(list).map { row ->
    listOf(R.id.title, R.id.route_title, R.id.home_article_txt).firstNotNullOf { row.findViewById<TextView>(it) }.text.toString()
}

/**
 * Binds the rows, then reads the number and title of the card at position; throws if that card is
 * not bound.
 */
private fun card(list: RecyclerView, position: Int) =
    rowViews(list).let { list.findViewHolderForAdapterPosition(position)!!.itemView }.let { c -> listOf(R.id.num, R.id.title).map { c.findViewById<TextView>(it).text.toString() } }

