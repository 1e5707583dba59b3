/*
 * Robolectric tests that drive the spot screens (category home, spot list, spot details, category
 * picker, photo gallery and map) against the server held by StandIns. They check what each screen
 * shows and which activity, with which extras, it starts next. Each test opens screens through
 * start, then polls with waitUntil until server results are bound, and reads lists through rows,
 * texts and count. Some helpers change server data before a screen loads: notesAt publishes
 * articles, while spotsIn and photosOf edit the server's private spot map by reflection under the
 * server's lock. rowsAfterAFailedLoadMore, toEnd and pullUp together play a load-more gesture
 * whose first attempt fails.
 */
package com.company.makmak.spots

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps2d.MapView
import com.company.makmak.adapter.ArticleHotAdapter
import com.company.makmak.await
import com.company.makmak.failing
import com.company.makmak.next
import com.company.makmak.R
import com.company.makmak.settle
import com.company.makmak.shows
import com.company.makmak.StandIns
import com.company.makmak.module.ArticleTask
import com.company.makmak.module.HomeTask
import com.company.makmak.module.SpotsTask
import com.company.makmak.module.bean.Category
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.bean.SpotsBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.net.Rcb
import com.company.makmak.signIn
import com.company.makmak.ui.article.IArticleDetailsActivity
import com.company.makmak.ui.login.LoginActivity
import com.company.makmak.ui.order.SeePhotoActivity
import com.company.makmak.ui.route.DetailRouteActivity
import com.company.makmak.ui.spots.ISpotsClassActivity
import com.company.makmak.ui.spots.ISpotsDetailsActivity
import com.company.makmak.ui.spots.ISpotsListActivity
import com.company.makmak.ui.spots.ISpotsMapActivity
import com.company.makmak.ui.spots.ISpotsPhotoActivity
import com.company.makmak.ui.spots.SpotsHomeActivity
import com.company.makmak.waitUntil
import com.company.makmak.waitUntilInPlace
import com.google.android.material.tabs.TabLayout
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpotsTest {

    @Test
    fun categoryPageShowsItsSpotsAndTheirArticlesPagesOnAndFollowsTheBanner() {
        // Eleven extra notes at spot 2 make that spot's articles run past a first page of ten, so
        // the pull-up below has a second page to fetch.
        notesAt(spot = 2, count = 11)
        val home = start(SpotsHomeActivity::class.java) {
            putExtra("index", "0")
            putParcelableArrayListExtra("data", categories())
        }
        // The article list must first hold exactly ten rows, one page, before the pull-up asks for
        // the next.
        waitUntil { rows(home, R.id.comment_recyclerView).isNotEmpty() && rows(home, R.id.article_recommended_recyclerview).size == 10 }
        assertEquals(listOf("Ruins Square", "Fort Hill"), rows(home, R.id.comment_recyclerView).map { it.first() })
        assertEquals(listOf("history", "photo"), rows(home, R.id.comment_recyclerView)[0].drop(2))
        // The refresh layout only takes the pull-up as a load-more once the scroll view sits at
        // the bottom of its content.
        home.findViewById<NestedScrollView>(R.id.spotsScrollView).run { scrollTo(0, getChildAt(0).height) }
        pullUp(home.findViewById(R.id.refreshLayout))
        waitUntil { rows(home, R.id.article_recommended_recyclerview).size > 10 }

        // Moving the banner to item 3 switches the category; the screen then shows Noodle Lane and
        // that category's articles, and none of the earlier category's.
        home.findViewById<Banner<*, *>>(R.id.spots_home_banner).setCurrentItem(3)
        waitUntil { rows(home, R.id.article_recommended_recyclerview).any { "Best noodles so far" in it } }
        assertEquals("Noodle Lane", rows(home, R.id.comment_recyclerView)[0].first())
        assertEquals(listOf<String>(), rows(home, R.id.comment_recyclerView)[0].drop(2))
        assertTrue(rows(home, R.id.article_recommended_recyclerview).none { "Two days in the old town" in it })
        home.findViewById<View>(R.id.showComment_txt_view).performClick()
        // The list opens with the category now selected, "3", not the one the screen started with.
        assertEquals("3", next(home, ISpotsListActivity::class.java).getStringExtra("id"))
        item(home, R.id.comment_recyclerView, 0).performClick()
        assertEquals("4", next(home, ISpotsDetailsActivity::class.java).getStringExtra("id"))
        item(home, R.id.article_recommended_recyclerview, 0).performClick()
        next(home, IArticleDetailsActivity::class.java)
    }

    @Test
    fun spotListOfOneCategoryPagesOnAndOpensASpot() {
        // spotsIn ensures category 3 has at least twelve spots, so the list has ten on its first
        // page and the rest on the next.
        val total = spotsIn(category = 3, atLeast = 12)
        val list = start(ISpotsListActivity::class.java) { putExtra("id", "3") }
        waitUntil { count(list, R.id.temp_recyclerview) == 10 }
        item(list, R.id.temp_recyclerview, 0).performClick()
        assertEquals("4", next(list, ISpotsDetailsActivity::class.java).getStringExtra("id"))
        // Scrolling far past the end makes the list fetch its next page until it holds every spot
        // of the category.
        list.findViewById<RecyclerView>(R.id.temp_recyclerview).run { scrollBy(0, 10000) }
        waitUntil { count(list, R.id.temp_recyclerview) == total }

        // No category has id 999, so the request fails and the status view shows its
        // network-failure text.
        val missing = start(ISpotsListActivity::class.java) { putExtra("id", "999") }
        waitUntil { noNetworkShown(missing) }
    }

    @Test
    fun spotDetailShowsTheSpotItsLinksAndAnotherSpotWhenSwitched() {
        val details = start(ISpotsDetailsActivity::class.java) { putExtra("id", "1") }
        waitUntil { texts(details.findViewById(R.id.nav_text_view)) == listOf("Ruins Square") && rows(details, R.id.article_recommended_recyclerview).isNotEmpty() }
        assertEquals(listOf("history", "photo"), texts(details.findViewById(R.id.guigeContainer)))
        assertEquals(listOf("交通信息", "Bus 3 or 8 to the square", "開放時間", "Open all day", "門票攻略", "Free"),
            texts(details.findViewById(R.id.detailsRecyclerView)))
        assertEquals(listOf("Toilets", "Benches", "Guided walk"), texts(details.findViewById(R.id.facilitiesContainer)))
        // The spot's hot articles as the server ranks them (other tests add articles at this spot).
        val hot = await<SpotsBean> { SpotsTask().getTravelDetail(it, mapOf("id" to "1")) }.data.article.map { it.title }
        assertTrue(hot.isNotEmpty())
        assertEquals(hot, (details.findViewById<RecyclerView>(R.id.host_view_list).adapter as ArticleHotAdapter).data.map { it.title })
        assertEquals(listOf("Old Town in a Morning", "One Day Everything"), rows(details, R.id.guide_recyclerView).map { it.first() })
        // The details screen places one marker on its map, at the spot's latitude.
        val marker = details.findViewById<MapView>(R.id.spots_mapView).map.mapScreenMarkers.single()
        assertEquals(22.1975, marker.position.latitude, 1e-6)

        // The map view is tapped with touch events instead of performClick.
        tap(details.findViewById(R.id.spots_mapView))
        next(details, ISpotsMapActivity::class.java).run {
            // The coordinates are passed on as strings with six decimals, so 22.1975 arrives as
            // "22.197500".
            assertEquals("22.197500", getStringExtra("latitude"))
            assertEquals("113.540800", getStringExtra("longitude"))
            assertEquals("1 Square Road", getStringExtra("address"))
        }
        item(details, R.id.guide_recyclerView, 1).performClick()
        // The second route row opens the route screen with an integer id, not a string one as the
        // spot screens use.
        assertEquals(3, next(details, DetailRouteActivity::class.java).getIntExtra("id", 0))
        details.findViewById<View>(R.id.show_photo_view).performClick()
        next(details, ISpotsPhotoActivity::class.java).run {
            assertEquals("1", getStringExtra("id"))
            assertEquals("Ruins Square", getStringExtra("title"))
        }
        details.findViewById<View>(R.id.switch_txt_view).performClick()
        // The switch control opens the picker for a result, with request code 100 and the spot
        // type "1".
        val pick = shadowOf(details).nextStartedActivityForResult
        assertEquals(100, pick.requestCode)
        assertEquals("1", pick.intent.getStringExtra("type"))

        // Answering with result code 1000 and id "4" makes the screen load spot 4 in place; the
        // assertions below check that nothing of spot 1 is left in its containers, lists or map.
        shadowOf(details).receiveResult(pick.intent, 1000, Intent().putExtra("id", "4"))
        waitUntil { texts(details.findViewById(R.id.nav_text_view)) == listOf("Noodle Lane") && rows(details, R.id.article_recommended_recyclerview).any { "Best noodles so far" in it } }
        assertEquals(View.GONE, details.findViewById<View>(R.id.guigeContainer).visibility)
        assertEquals(listOf<String>(), texts(details.findViewById(R.id.guigeContainer)))
        assertEquals(listOf("開放時間", "11:00-23:00"), texts(details.findViewById(R.id.detailsRecyclerView)))
        assertEquals(listOf("Guest house nearby"), texts(details.findViewById(R.id.facilitiesContainer)))
        assertTrue(rows(details, R.id.article_recommended_recyclerview).none { "Two days in the old town" in it })
        assertEquals(22.193, details.findViewById<MapView>(R.id.spots_mapView).map.mapScreenMarkers.single().position.latitude, 1e-6)
    }

    @Test
    fun aLoadMoreThatFailsEndsAndTheNextAsksForTheSamePageAgain() {
        // Each list checked below must hold more than ten rows, so that a second page exists to
        // fail on and fetch again.
        notesAt(spot = 2, count = 11)
        val spots = spotsIn(category = 3, atLeast = 12)
        photosOf(spot = 2, atLeast = 12)
        val list = start(ISpotsListActivity::class.java) { putExtra("id", "3") }
        // If the retry asked for page three, the list would pass twenty; with twelve spots it
        // holds 12, with 25 it would hold 20.
        assertEquals(minOf(spots, 20), rowsAfterAFailedLoadMore(list, R.id.temp_recyclerview, "POST travel-category-detail"))
        val photos = start(ISpotsPhotoActivity::class.java) { putExtra("id", "2"); putExtra("title", "Fort Hill") }
        // Spot 2 has twelve photos after photosOf, so the ten of page one plus two on retry give
        // 12.
        assertEquals(12, rowsAfterAFailedLoadMore(photos, R.id.temp_recyclerview, "POST travel-detail-picture"))
        val details = start(ISpotsDetailsActivity::class.java) { putExtra("id", "2") }
        // The expected count is page one's ten plus page two's size, fetched straight from the
        // server with the same spot ids.
        assertEquals(10 + secondPageOfArticles("2"), rowsAfterAFailedLoadMore(details, R.id.article_recommended_recyclerview, "POST article-list"))
        val home = start(SpotsHomeActivity::class.java) {
            putExtra("index", "0")
            putParcelableArrayListExtra("data", categories())
        }
        assertEquals(10 + secondPageOfArticles("1,2"), rowsAfterAFailedLoadMore(home, R.id.article_recommended_recyclerview, "POST article-list"))
    }

    @Test
    fun aClosedSpotReleasesItsMap() {
        StandIns
        // The activity is built here rather than through start, so the controller stays at hand to
        // pause, stop and destroy the screen.
        val screen = Robolectric.buildActivity(ISpotsDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ISpotsDetailsActivity::class.java).putExtra("id", "1")).setup()
        val map = screen.get().findViewById<MapView>(R.id.spots_mapView).map
        waitUntil { map.mapScreenMarkers.size == 1 }
        // Destroying the screen must clear its map, so no marker remains.
        screen.pause().stop().destroy()
        assertEquals(0, map.mapScreenMarkers.size)
    }

    @Test
    fun collectingASpotAsksForALoginThenTogglesIt() {
        StandIns
        val details = start(ISpotsDetailsActivity::class.java) { putExtra("id", "3") }
        waitUntil { texts(details.findViewById(R.id.nav_text_view)) == listOf("Coast Trail") }
        val collect = details.findViewById<ImageView>(R.id.nav_collection_image_view)
        // Without a signed-in user, the collection control opens the login screen instead of
        // toggling.
        collect.performClick()
        next(details, LoginActivity::class.java)

        signIn("62345678", "secret2")
        val mine = start(ISpotsDetailsActivity::class.java) { putExtra("id", "3") }
        waitUntil { texts(mine.findViewById(R.id.nav_text_view)) == listOf("Coast Trail") }
        val star = mine.findViewById<ImageView>(R.id.nav_collection_image_view)
        val icons = listOf(R.mipmap.ic_article_collection, R.mipmap.ic_article_collection1)
        // was is the index of the icon shown now, so 1 - was is the other one: with was 0 the
        // first tap must show icons[1] and the second icons[0] again.
        val was = icons.indexOfFirst { shows(star, it) }
        star.performClick()
        waitUntil { shows(star, icons[1 - was]) }
        star.performClick()
        waitUntil { shows(star, icons[was]) }
    }

    @Test
    fun aSpotThatFailsToLoadIsAskedForAgainOnRetry() {
        // Spot 999 does not exist, so loading fails and the status view shows the network-failure
        // text.
        val details = start(ISpotsDetailsActivity::class.java) { putExtra("id", "999") }
        waitUntil { noNetworkShown(details) }
        statusText(details).performClick()
        // Tapping the status text clears the failure at once, before the new request fails again
        // and shows it anew.
        assertTrue(!noNetworkShown(details))
        waitUntil { noNetworkShown(details) }
    }

    @Test
    fun pickerShowsSpotsOfTheTypeByCategoryAndReturnsTheOneTapped() {
        val picker = start(ISpotsClassActivity::class.java) { putExtra("type", "1") }
        val tabs = picker.findViewById<TabLayout>(R.id.collection_tabLayout)
        // The picker builds one tab per category of type "1" once the server answers, so the test
        // waits for both.
        waitUntil { tabs.tabCount == 2 }
        assertEquals(listOf("Heritage", "Nature"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val page = picker.findViewById<androidx.viewpager.widget.ViewPager>(R.id.temp_viewpager).getChildAt(0)
        val grid = page.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("Ruins Square", "Fort Hill"), (0 until grid.childCount).map { texts(grid.getChildAt(it)).first() })
        // Tapping the second spot finishes the picker with result code 1000 and that spot's id,
        // the same pair the details screen acts on.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        assertEquals(1000, shadowOf(picker).resultCode)
        assertEquals("2", shadowOf(picker).resultIntent.getStringExtra("id"))
    }

    @Test
    fun photoGalleryShowsTheSpotsPhotosAndOneFullScreen() {
        val gallery = start(ISpotsPhotoActivity::class.java) { putExtra("id", "1"); putExtra("title", "Ruins Square") }
        waitUntil { gallery.findViewById<RecyclerView>(R.id.temp_recyclerview).adapter!!.itemCount == 3 }
        assertEquals("Ruins Square", gallery.findViewById<TextView>(R.id.nav_text_view).text.toString())
        item(gallery, R.id.temp_recyclerview, 0).performClick()
        val open = next(gallery, SeePhotoActivity::class.java)
        // The full-screen view gets a path on the server's base URL, not a local file.
        assertTrue(open.getStringExtra("photoPath")!!.startsWith(StandIns.server.baseUrl()))
        val photo = Robolectric.buildActivity(SeePhotoActivity::class.java, open).setup().get()
        // The photo counts as loaded once the image view has a drawable that isn't ic_mine_bg.
        waitUntil { photo.findViewById<ImageView>(R.id.see_photo_image).let { it.drawable != null && !shows(it, R.mipmap.ic_mine_bg) } }

        val none = start(ISpotsPhotoActivity::class.java) { putExtra("id", "4"); putExtra("title", "Noodle Lane") }
        // Spot 4 has no photos, so the gallery shows its empty image.
        waitUntil { none.findViewById<View>(R.id.empty_image).visibility == View.VISIBLE }
    }

    @Test
    fun mapMarksTheSpotAndHandsOffToAnInstalledNavigationAppElseSaysNoneIs() {
        val map = start(ISpotsMapActivity::class.java) {
            putExtra("latitude", "22.197500"); putExtra("longitude", "113.540800")
            putExtra("name", "Ruins Square"); putExtra("address", "1 Square Road")
        }
        val marker = map.findViewById<MapView>(R.id.spots_map_view).map.mapScreenMarkers.single()
        assertEquals("Ruins Square", marker.title)
        assertEquals(113.5408, marker.position.longitude, 1e-6)
        // Each choice opens the dialog through the view "lt" and picks the item at which.
        fun choose(which: Int) {
            map.findViewById<View>(R.id.lt).performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            shadowOf(dialog).clickOnItem(which)
        }
        // With no matching package installed, item 0 only shows a toast and starts nothing.
        choose(0)
        assertEquals("没安装", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(map).nextStartedActivity)

        // Registering the package with the shadow package manager makes the same choice hand off
        // to it.
        shadowOf(map.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.autonavi.minimap"
            applicationInfo = ApplicationInfo().apply { packageName = "com.autonavi.minimap" }
        })
        choose(0)
        val go = shadowOf(map).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, go.action)
        // The handed-off URI carries the destination as numbers, so "22.197500" comes back as
        // 22.1975.
        assertTrue(go.dataString!!.startsWith("amapuri://route/plan/?dlat=22.1975&dlon=113.5408&dname=Ruins Square"))
    }
}

/** Loads more on [list] of [activity] once while [endpoint] fails and once after; returns how many rows the list then holds. */
private fun rowsAfterAFailedLoadMore(activity: Activity, list: Int, endpoint: String): Int {
    // The first child of the refresh layout is handed to waitUntilInPlace to wait on each
    // load-more.
    val content = activity.findViewById<ViewGroup>(R.id.refreshLayout).getChildAt(0)
    // The list must hold exactly one page of ten before loading more.
    waitUntil { count(activity, list) == 10 }
    // While endpoint fails, the load-more must end without adding rows; the second call outside
    // the block then fetches the page that failed.
    failing(endpoint) {
        toEnd(activity, list)
        waitUntilInPlace(content)
    }
    toEnd(activity, list)
    waitUntilInPlace(content) { count(activity, list) > 10 }
    return count(activity, list)
}

/** Scrolls [activity] to the end of its content and draws a finger up, which asks for the next page of [list]. */
private fun toEnd(activity: Activity, list: Int) {
    // Screens with a spots scroll view are scrolled to the bottom of its content; others scroll
    // the list itself by far more than any list holds.
    activity.findViewById<NestedScrollView?>(R.id.spotsScrollView)?.run { scrollTo(0, getChildAt(0).height) }
        ?: activity.findViewById<RecyclerView>(list).scrollBy(0, 100000)
    // settle is called before the pull-up, so the scroll has been applied when the gesture
    // arrives.
    settle()
    pullUp(activity.findViewById(R.id.refreshLayout))
}

/** How many articles of the spots [ids] the second page holds. */
private fun secondPageOfArticles(ids: String) = await<HomeBean> { HomeTask().getArticle(it, 2, ids) }.data.articleList.size

private fun <T : Activity> start(cls: Class<T>, extras: Intent.() -> Unit): T {
    StandIns
    val intent = Intent(RuntimeEnvironment.getApplication(), cls).apply(extras)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** A finger drawn up over [layout], as at the end of a list to load more. */
private fun pullUp(layout: View) {
    // All events share one timestamp, so the drag has no duration.
    val t = SystemClock.uptimeMillis()
    // The finger goes down at y 400, moves to 300 and then 200, and lifts at 200, an upward drag
    // of 200 pixels at x 100.
    for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 300f,
        MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 200f)) {
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
    }
}

private fun tap(view: View) {
    // Down and up land at the view's centre 50 milliseconds apart, read as a short tap.
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.width / 2f, view.height / 2f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.width / 2f, view.height / 2f, 0))
    // Idling the main looper for 500 milliseconds lets callbacks posted by the tap run before the
    // test reads the next activity.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}

/** The texts of every TextView under [view], in layout order. */
private fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOf()
}

/**
 * itemCount counts every row the adapter holds, laid out or not, unlike rows.
 */
private fun count(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id).adapter!!.itemCount

/** The texts of each row a list shows. */
private fun rows(activity: Activity, id: Int): List<List<String>> {
    // settle runs first so pending layout has bound the visible view holders.
    settle()
    val list = activity.findViewById<RecyclerView>(id)
    // Positions with no bound view holder are skipped, so the result can hold fewer rows than the
    // adapter has items.
    return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView?.let(::texts) }
}

/**
 * The row at position must be laid out; otherwise the non-null assertion throws.
 */
private fun item(activity: Activity, id: Int, position: Int): View =
    activity.findViewById<RecyclerView>(id).findViewHolderForAdapterPosition(position)!!.itemView

private fun statusText(activity: Activity): TextView {
    val status = activity.findViewById<ViewGroup>(R.id.status_view)
    // The first visible TextView child is taken; with none visible, first throws
    // NoSuchElementException.
    return (0 until status.childCount).map { status.getChildAt(it) }.filterIsInstance<TextView>().first { it.visibility == View.VISIBLE }
}

/**
 * True only while a visible TextView child of the status view starts with the failure text.
 */
private fun noNetworkShown(activity: Activity): Boolean {
    val status = activity.findViewById<ViewGroup>(R.id.status_view)
    return (0 until status.childCount).map { status.getChildAt(it) }
        .any { it is TextView && it.visibility == View.VISIBLE && it.text.startsWith("網絡連接失敗") }
}

private fun categories(): ArrayList<Category> {
    StandIns
    var got: ArrayList<Category>? = null
    // Categories come from the home request, so each test uses the ones the server defines; an
    // error fails the test through the AssertionError.
    HomeTask().getHome(object : Rcb<HomeBean> {
        override fun onNext(t: HomeBean) {
            got = ArrayList(t.data.category)
        }

        override fun onError(msg: String) = throw AssertionError(msg)
    })
    // The callback sets got, so waiting until it is non-null ensures the list is filled before it
    // is returned.
    waitUntil { got != null }
    return got!!
}

/**
 * Set only after every note has been published; later calls then return at once.
 */
private var notesPublished = false

/** Publishes [count] notes placed at [spot] as user 1 (once per test JVM), so its articles run to a second page. */
private fun notesAt(spot: Int, count: Int) {
    // Later calls return here even with a different spot or count.
    if (notesPublished) return
    // signIn is called with no arguments before publishing, so every note goes out as the same
    // user.
    signIn()
    var done = 0
    // Each note gets its own title, "Fort walk 0" to "Fort walk 10" for a count of 11, and is tied
    // to the spot through travel_guide_id.
    repeat(count) { n ->
        ArticleTask().getArticleAdd(object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {
                done++
            }

            override fun onError(msg: String) = throw AssertionError(msg)
        }, mapOf("title" to "Fort walk $n", "content" to "Up the hill", "tag" to "[{\"value\":\"walk\"}]",
            "upload_files_ids" to "[\"1\"]", "travel_guide_id" to "$spot"))
    }
    // done only grows in onNext, so reaching count means every publish succeeded; any error throws
    // in the callback instead.
    waitUntil { done == count }
    notesPublished = true
}

/** Makes sure [category] holds at least [atLeast] spots, copying its last one under new ids; returns how many it holds. */
@Suppress("UNCHECKED_CAST")
private fun spotsIn(category: Int, atLeast: Int): Int {
    // The server's private spots map, keyed by id, is read by reflection, so spots added here are
    // served like any other.
    val spots = StandInServer::class.java.getDeclaredField("spots").apply { isAccessible = true }.get(StandIns.server) as MutableMap<Int, Any>
    val type = Class.forName("standin.server.Model\$Spot")
    val field = { name: String -> type.getDeclaredField(name).apply { isAccessible = true } }
    // Holding the server's lock keeps the map from changing while spots are counted and added.
    synchronized(StandIns.server) {
        // mine must not be empty, as last() below throws on a category with no spots.
        val mine = spots.values.filter { field("categoryId").getInt(it) == category }
        // When the category already holds atLeast spots or more, the count is zero or negative and
        // repeat does nothing; with two spots and atLeast 12 it adds ten.
        repeat(atLeast - mine.size) {
            val copy = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            // Every declared field is copied from the category's last spot, so the copy shares
            // that spot's field values, list objects included.
            type.declaredFields.forEach { f -> f.isAccessible = true; f.set(copy, f.get(mine.last())) }
            // New ids follow the largest key: with keys 1 to 4 the first copy gets 5 and the title
            // "Stall 5".
            val id = spots.keys.max() + 1
            field("id").setInt(copy, id)
            field("title").set(copy, "Stall $id")
            spots[id] = copy
        }
        // The count is taken after the copies, so it is at least atLeast, or more when the
        // category already held more.
        return spots.values.count { field("categoryId").getInt(it) == category }
    }
}

/** Makes sure [spot] has at least [atLeast] photos, repeating its first one. */
@Suppress("UNCHECKED_CAST")
private fun photosOf(spot: Int, atLeast: Int) {
    StandIns
    val spots = StandInServer::class.java.getDeclaredField("spots").apply { isAccessible = true }.get(StandIns.server) as MutableMap<Int, Any>
    synchronized(StandIns.server) {
        // The photo list of the spot is changed in place, so the server serves the added entries
        // at once.
        val photos = Class.forName("standin.server.Model\$Spot").getDeclaredField("photos").apply { isAccessible = true }.get(spots[spot]) as MutableList<Int>
        // Only the first photo id is repeated; with twelve or more photos already, nothing is
        // added.
        repeat(atLeast - photos.size) { photos.add(photos.first()) }
    }
}
