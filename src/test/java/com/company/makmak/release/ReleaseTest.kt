/*
 * End-to-end Robolectric tests for the note editor and the travel-story editor: each test types,
 * picks and taps through the real screens, and then reads back from the server in StandIns what
 * was published. phone() and signIn() prepare every test. The private helpers act as the system
 * would. pick, sub and answer each consume the activity that a screen has just started for a
 * result, and then hand a result back into that screen's onActivityResult through reflection. A
 * helper therefore only works straight after the tap that opened the request. thenOffline and
 * aFailedSaveCanBeRetried temporarily swap handlers in the server's shared route map and restore
 * them in a finally block, so a failing test does not leave later tests with a broken route.
 */
package com.company.makmak.release

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.APSService
import com.company.makmak.Media
import com.company.makmak.R
import com.company.makmak.StandIns
import com.company.makmak.await
import com.company.makmak.offline
import com.company.makmak.module.ArticleTask
import com.company.makmak.module.MineTask
import com.company.makmak.module.bean.ArticleBean
import com.company.makmak.module.bean.ArticleDetailData
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.picked
import com.company.makmak.signIn
import com.company.makmak.ui.release.IReleaseConfirmActivity
import com.company.makmak.ui.release.IReleaseContentActivity
import com.company.makmak.ui.release.IReleaseDirectoryActivity
import com.company.makmak.ui.release.IReleaseImageActivity
import com.company.makmak.ui.release.IReleaseLocationActivity
import com.company.makmak.ui.release.IReleaseNotesActivity
import com.company.makmak.ui.release.IReleaseSortingActivity
import com.company.makmak.ui.release.IReleaseTitleActivity
import com.company.makmak.ui.release.IReleaseTravelActivity
import com.company.makmak.waitUntil
import com.google.gson.internal.LinkedTreeMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

// ---- the phone around the app: granted permissions, a media store holding small real pictures ----

/** Grants what the screens ask for and sets up the media store that picked pictures are read from. */
private fun phone() {
    // Naming the StandIns object here forces its initialisation, so it runs before the media
    // store, the screens or signIn() use anything it sets up.
    StandIns
    val app = RuntimeEnvironment.getApplication()
    // Granting every permission up front means the screens never stop at a runtime permission
    // request.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    // Robolectric creates no service on bind: the location SDK's own service is handed in as the system would.
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, APSService::class.java),
        Robolectric.buildService(APSService::class.java).create().get().onBind(Intent()))
    // The provider is registered under the "media" authority, the one that MediaStore content URIs
    // use, so the app's reads of picked pictures resolve to Media.
    Robolectric.setupContentProvider(Media::class.java, "media")
}

/** A small real PNG in the media store, as the system picker hands it back. */
private fun picture(color: Color): Uri {
    // The picture is small so that encoding and the app's compression stay quick. It is filled
    // with a single colour so that pictures made with different colours differ in content.
    val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply { this.color = color; fillRect(0, 0, 64, 48) }
    val file = File.createTempFile("pick", ".png")
    ImageIO.write(image, "png", file)
    return picked(file)
}

/** The intent as the other screen receives it: the system passes extras through a Parcel, never the same objects. */
private fun parcelled(intent: Intent?): Intent? = intent?.let {
    // The parcel is written, then rewound to position 0 before it is read back; without the
    // rewind, reading would start at the end and produce an empty Intent. Setting the extras class
    // loader lets app-defined extras be unmarshalled, and the parcel is recycled only after the
    // copy exists.
    val parcel = Parcel.obtain()
    it.writeToParcel(parcel, 0)
    parcel.setDataPosition(0)
    Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(IReleaseTravelActivity::class.java.classLoader) }
        .also { parcel.recycle() }
}

/** Hands a result to the screen that asked for it, as the system does when the other screen closes. */
private fun result(to: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    // onActivityResult is protected, so it is looked up on Activity and made accessible. invoke
    // still dispatches to the screen's own override. Idling the main looper afterwards runs
    // whatever the screen posted in response, before the caller makes its assertions.
    Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
        .apply { isAccessible = true }.invoke(to, requestCode, resultCode, parcelled(data))
    shadowOf(Looper.getMainLooper()).idle()
}

/** Answers the picker the screen just opened (Matisse, request 1) with these pictures. */
private fun pick(activity: Activity, vararg uris: Uri) {
    // This takes the pending started-for-result activity off the shadow's queue. The two
    // assertions fail if the last tap opened something other than the content picker with request
    // code 1.
    val asked = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
    assertEquals(1, asked.requestCode)
    // The first URI always travels as the intent data. With more than one URI, a ClipData is built
    // that starts with the first URI and appends the rest in order; for example, three URIs give a
    // clip with three items, where item 0 repeats the data.
    val data = Intent().setData(uris[0])
    if (uris.size > 1) {
        data.clipData = android.content.ClipData.newRawUri("", uris[0]).apply { uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } }
    }
    result(activity, 1, Activity.RESULT_OK, data)
}

/** Opens the screen [from] just started for a result, lets [use] work in it, hands its result back and closes it. */
private fun <T : Activity> sub(from: Activity, type: Class<T>, use: (T) -> Unit): Intent? {
    // The child is checked by class name, then built from a parcelled copy of the exact intent it
    // was started with. setup() takes it through create, start and resume.
    val asked = shadowOf(from).nextStartedActivityForResult
    assertEquals(type.name, asked.intent.component!!.className)
    val controller: ActivityController<T> = Robolectric.buildActivity(type, parcelled(asked.intent)).setup()
    val screen = controller.get()
    use(screen)
    // The [use] block must end with a tap that finishes the screen. Otherwise there is no result
    // to hand back, and this assertion stops the test.
    assertTrue(screen.isFinishing)
    val result = shadowOf(screen).resultIntent
    // The result goes back with the request code the parent originally used, so the parent's
    // onActivityResult routes it as it would in the app. Nested calls work because each level
    // answers its own parent.
    result(from, asked.requestCode, shadowOf(screen).resultCode, result)
    controller.destroy()
    return result
}

/**
 * The view type is inferred from the caller, for example v<TextView>(id). A wrong type parameter
 * fails with a ClassCastException at the call site.
 */
private fun <V : View> Activity.v(id: Int): V = findViewById(id)
private fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)
private fun Activity.rows(id: Int = R.id.temp_recyclerview): RecyclerView = v(id)
private fun RecyclerView.row(position: Int): View {
    // RecyclerView creates view holders only during layout, so a row is looked up only after the
    // main looper has been advanced in 20 ms steps, no layout is pending, and the position has a
    // holder.
    waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); !isLayoutRequested && findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}
/**
 * Collects, depth first and in child order, the text of every visible TextView in the subtree;
 * this includes EditTexts. A subtree that is not visible contributes nothing. For example, a row
 * holding TextViews "01/" and "Arrival" plus a gone label gives ["01/", "Arrival"].
 */
private fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** No GPS and no reachable AMap service here: the SDK gives up after a while and the screen loads around its fallback point. */
private fun places(screen: IReleaseLocationActivity): RecyclerView {
    // Each poll advances the main looper clock by one second, which lets the location SDK's timers
    // fire. The large limit passed to waitUntil leaves room for it to give up and fall back before
    // the list fills.
    val rows = screen.rows()
    waitUntil(150000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); rows.adapter!!.itemCount > 0 }
    return rows
}

/** Ids of the signed-in user's articles of this type ("1" notes, "2" travel stories), newest first, as the app lists them. */
private fun mine(type: String): List<Int> =
    await<MineArticleBean> { MineTask().getArticleMyList(it, mapOf("type" to type, "page" to "1")) }.data.list.data.map { it.id }

/** The newest of them, read as the article screen reads it. */
private fun newest(type: String): ArticleDetailData =
    await<ArticleBean> { ArticleTask().getArticleDetail(it, mapOf("id" to mine(type).first().toString())) }.data.detail

/** Clicks [button], lets the stand-in answer the [endpoint] call this makes, then runs [next] with the stand-in down: the app takes the reply only then, and its next call meets no network. */
private fun thenOffline(endpoint: String, button: View, next: () -> Unit) {
    // The server keeps its routes in a private map keyed by strings such as "POST
    // upload-image-file", so the map is reached by reflection and edited in place.
    @Suppress("UNCHECKED_CAST")
    val routes = StandInServer::class.java.getDeclaredField("handlers").apply { isAccessible = true }
        .get(StandIns.server) as MutableMap<String, StandInServer.Handler>
    val real = routes.getValue(endpoint)
    val answered = CountDownLatch(1)
    // The wrapper counts down only after the real handler has produced its reply. The latch
    // therefore proves that the server answered, not just that the request arrived.
    routes[endpoint] = StandInServer.Handler { real.handle(it).also { answered.countDown() } }
    try {
        button.performClick()
        assertTrue(answered.await(15, TimeUnit.SECONDS))
        Thread.sleep(500)                                          // the reply reaches the app, which reads it when the main looper runs
    } finally {
        // The real handler is restored even if the click or the wait fails, so the route map stays
        // intact for the rest of the run.
        routes[endpoint] = real
    }
    // [next] runs inside offline, so the call the app makes after taking the reply fails, while
    // the reply it already received still counts.
    offline(next)
}

/** Answers the screen [from] just started for a result with [code] and [data], as that screen would. */
private fun answer(from: Activity, code: Int, data: Intent) =
    result(from, shadowOf(from).nextStartedActivityForResult.requestCode, code, data)

/**
 * Each test builds a fresh notes editor on top of the state that setUp prepares.
 */
@RunWith(RobolectricTestRunner::class)
class ReleaseNotesTest {
    @Before
    fun setUp() {
        // phone() runs first because it initialises StandIns, which signIn() then relies on.
        phone()
        signIn()
    }

    private fun open(): IReleaseNotesActivity =
        Robolectric.buildActivity(IReleaseNotesActivity::class.java).setup().get()

    @Test
    fun publishesANoteWithAPicturePickedTagsAndAPlace() {
        val notes = open()
        // With no pictures picked, the list holds only the add tile, so row 0 is that tile.
        notes.rows().row(0).performClick()                        // the "add" tile
        pick(notes, picture(Color.ORANGE))
        // imageArray keeps the add tile as its last entry while there is room for more pictures.
        // One picked picture therefore gives a size of 2.
        waitUntil { notes.imageArray.size == 2 }                   // the compressed picture, then the tile
        assertEquals("add", notes.imageArray[1].name)
        notes.type(R.id.title_edit_view, "Harbour walk")
        notes.type(R.id.content_edit_view, "Morning by the water.")

        notes.v<LinearLayout>(R.id.title_view).performClick()
        // Tapping the first two tag rows selects them, and right_text_view confirms and closes the
        // tag screen; sub then hands the selection back to the editor.
        sub(notes, IReleaseTitleActivity::class.java) { tags ->
            val rows = tags.rows()
            waitUntil { rows.adapter!!.itemCount >= 2 }
            rows.row(0).performClick()
            rows.row(1).performClick()
            tags.v<TextView>(R.id.right_text_view).performClick()
        }
        val chips = notes.v<LinearLayout>(R.id.guigeContainer).texts()
        assertEquals(2, chips.size)
        assertTrue(chips.all { it.startsWith("#") })
        // Once tags are chosen, the placeholder label sel_title_view is hidden. Compare this with
        // the empty selection below, where it shows again.
        assertEquals(View.GONE, notes.v<TextView>(R.id.sel_title_view).visibility)

        notes.v<LinearLayout>(R.id.place_view).performClick()
        var place = ""
        sub(notes, IReleaseLocationActivity::class.java) { places ->
            val rows = places(places)
            // The first text of the first place row is the name that the editor is expected to
            // show and the server is expected to store.
            place = rows.row(0).texts()[0]
            rows.row(0).performClick()
        }
        assertEquals(place, notes.v<TextView>(R.id.location_view).text.toString())

        notes.v<TextView>(R.id.right_text_view).performClick()
        waitUntil { notes.isFinishing }
        assertEquals("發布成功", ShadowToast.getTextOfLatestToast())
        val note = newest("1")
        assertEquals("Harbour walk", note.title)
        assertEquals(1, note.type)
        assertEquals("Morning by the water.", note.info.content)
        // For example, chips "#a" and "#b" are expected back as "a,b".
        assertEquals(chips.joinToString(",") { it.removePrefix("#") }, note.tag)   // sent as a list, read joined
        assertEquals(1, note.image.size)
        assertEquals(place, note.spots.title)
    }

    @Test
    fun aNoteLacksNothingItNeeds() {
        val notes = open()
        val publish = notes.v<TextView>(R.id.right_text_view)
        // The list is taken before any tap, so that an unchanged list afterwards shows that no
        // refused tap published anything.
        val before = mine("1")
        notes.type(R.id.title_edit_view, "No picture")
        notes.type(R.id.content_edit_view, "Text only.")
        notes.v<View>(R.id.title_view).performClick()
        // The tag screen is answered directly with a selArray holding one tag, so this first
        // refusal can only be caused by the missing picture.
        answer(notes, 1000, Intent().putStringArrayListExtra("selArray", arrayListOf("walk")))
        publish.performClick()                                     // no picture: refused
        notes.rows().row(0).performClick()
        pick(notes, picture(Color.GREEN))
        waitUntil { notes.imageArray.size == 2 }
        notes.type(R.id.content_edit_view, "")
        publish.performClick()                                     // no text: refused
        notes.type(R.id.content_edit_view, "Text.")
        notes.v<View>(R.id.title_view).performClick()
        // An empty selArray clears the tags while the picture and the text are valid, which
        // isolates the missing tag as the reason for the third refusal.
        answer(notes, 1000, Intent().putStringArrayListExtra("selArray", arrayListOf()))
        assertEquals(View.VISIBLE, notes.v<TextView>(R.id.sel_title_view).visibility)
        publish.performClick()                                     // no tag: refused
        assertNull(ShadowDialog.getLatestDialog())                 // nothing was sent
        assertFalse(notes.isFinishing)
        assertEquals(before, mine("1"))

        notes.v<View>(R.id.title_view).performClick()
        answer(notes, 1000, Intent().putStringArrayListExtra("selArray", arrayListOf("walk", "food")))
        publish.performClick()                                     // no place is fine
        waitUntil { notes.isFinishing }
        val note = newest("1")
        assertEquals("walk,food", note.tag)
        // With no place chosen, the article comes back with an empty travel_guide_id.
        assertEquals("", note.travel_guide_id)
    }
    @Test
    fun aNoteThatFailsToGoIsToldAndGoesOnTheNextTap() {
        val notes = open()
        val before = mine("1")
        notes.rows().row(0).performClick()
        pick(notes, picture(Color.BLUE))
        waitUntil { notes.imageArray.size == 2 }
        notes.type(R.id.title_edit_view, "Offline")
        notes.type(R.id.content_edit_view, "Sent at last.")
        notes.v<View>(R.id.title_view).performClick()
        answer(notes, 1000, Intent().putStringArrayListExtra("selArray", arrayListOf("walk")))
        val publish = notes.v<TextView>(R.id.right_text_view)
        // The first failure happens while the pictures are uploading.
        offline { publish.performClick(); waitUntil { ShadowToast.getTextOfLatestToast() == "網絡連接失敗" } }   // the pictures cannot go up
        // The toast is reset so that the next wait cannot be satisfied by the toast left over from
        // the first failure.
        ShadowToast.reset()
        thenOffline("POST upload-image-file", publish) {                                                        // they go; the note cannot
            waitUntil { ShadowToast.getTextOfLatestToast() == "網絡連接失敗" }
        }
        // After both failures the editor is still open and nothing was published, and a plain tap
        // then goes through.
        assertFalse(notes.isFinishing)
        assertEquals(before, mine("1"))
        publish.performClick()
        waitUntil { notes.isFinishing }
        assertEquals("Offline", newest("1").title)
    }

    @Test
    fun aPictureThatCannotBeReadStillBringsBackTheAddTile() {
        val notes = open()
        notes.rows().row(0).performClick()
        // The file is deleted right after it is created, so the second picked URI points at
        // nothing readable.
        val gone = File.createTempFile("pick", ".png").apply { delete() }   // deleted after it was picked
        pick(notes, picture(Color.PINK), picked(gone))
        // The wait is for the add tile to return to the end, because the unreadable picture leaves
        // no entry; size 2 then means one picture plus the tile.
        waitUntil { notes.imageArray.lastOrNull()?.name == "add" }
        assertEquals(2, notes.imageArray.size)                     // the readable picture, then the tile
    }

    @Test
    fun deletingOneOfNinePicturesBringsBackTheAddTile() {
        val notes = open()
        notes.rows().row(0).performClick()
        // Nine pictures fill the editor, so there are 9 entries and no add tile.
        pick(notes, *Array(9) { picture(Color.YELLOW) })
        waitUntil { notes.imageArray.size == 9 }
        assertTrue(notes.imageArray.none { it.name == "add" })     // full: no tile
        // Deleting row 0 leaves 8 pictures, and the tile comes back at the end, as listOf(8,
        // "add") expresses.
        notes.rows().row(0).findViewById<View>(R.id.del_image).performClick()
        assertEquals(listOf(8, "add"), listOf(notes.imageArray.count { it.name != "add" }, notes.imageArray.last().name))
    }
}

/**
 * Each test works on a fresh travel-story editor. Blocks are added through the directory, content
 * and image screens, and publishing goes on through the confirm screen.
 */
@RunWith(RobolectricTestRunner::class)
class ReleaseTravelTest {
    @Before
    fun setUp() {
        phone()
        signIn()
    }

    private fun addTitle(travel: IReleaseTravelActivity, title: String) {
        travel.v<View>(R.id.release_sel_title_view).performClick()
        // The directory screen adds a title block when it is confirmed from the editor's "add
        // title" entry.
        sub(travel, IReleaseDirectoryActivity::class.java) {
            it.type(R.id.release_content_edit_view, title)
            it.v<TextView>(R.id.right_text_view).performClick()
        }
    }

    private fun addText(travel: IReleaseTravelActivity, text: String) {
        travel.v<View>(R.id.release_sel_content_view).performClick()
        sub(travel, IReleaseContentActivity::class.java) {
            it.type(R.id.content_edit_view, text)
            it.v<TextView>(R.id.right_text_view).performClick()
        }
    }

    private fun directory(travel: IReleaseTravelActivity): List<String> {
        val rows = travel.rows(R.id.directory_recyclerView)
        shadowOf(Looper.getMainLooper()).idle()
        // Row texts are flattened and empty strings dropped. The result pairs each title's index
        // with its name, for example ["01/", "Return", "02/", "Arrival"].
        return (0 until rows.adapter!!.itemCount).flatMap { rows.row(it).texts() }.filter { it.isNotEmpty() }
    }

    /** The story editor with a cover picked and a title typed. */
    private fun story(cover: Color, title: String): IReleaseTravelActivity {
        // The cover is picked through top_image_view; change_view becomes visible only once the
        // cover has been taken.
        val travel = Robolectric.buildActivity(IReleaseTravelActivity::class.java).setup().get()
        travel.v<View>(R.id.top_image_view).performClick()
        pick(travel, picture(cover))
        waitUntil { travel.v<View>(R.id.change_view).visibility == View.VISIBLE }
        travel.type(R.id.title_edit_view, title)
        return travel
    }

    /** Drags row [from] of the sorting grid onto row [to] through the screen's own drag handler. */
    private fun drag(sorting: IReleaseSortingActivity, from: Int, to: Int) {
        val grid = sorting.rows()
        // ItemTouchHelper keeps its callback in a private field, so the callback is read by
        // reflection from the helper that the sorting screen exposes.
        val handler = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(sorting.helper) as ItemTouchHelper.Callback
        val held = grid.getChildViewHolder(grid.row(from))
        assertTrue(handler.isLongPressDragEnabled)
        // onMove followed by clearView is the sequence a finished drag produces, so the screen
        // reorders its data without any simulated touch events.
        handler.onMove(grid, held, grid.getChildViewHolder(grid.row(to)))
        handler.clearView(grid, held)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun publishesATravelStoryBuiltInTheEditor() {
        val travel = story(Color.BLUE, "Three days on the coast")
        addTitle(travel, "Arrival")
        addText(travel, "We took the ferry.")
        travel.v<View>(R.id.release_sel_image_view).performClick()
        pick(travel, picture(Color.RED), picture(Color.CYAN))
        // There are four blocks at this point: the "Arrival" title, the text, and the two
        // pictures.
        waitUntil { travel.contentDataArray.size == 4 }
        addTitle(travel, "Return")

        // Row 2 is the first picture, after the "Arrival" title at 0 and the text at 1.
        travel.rows().row(2).performClick()                        // the first picture: give it a place
        sub(travel, IReleaseImageActivity::class.java) { image ->
            image.v<TextView>(R.id.add_spots_view).performClick()
            sub(image, IReleaseLocationActivity::class.java) { places ->
                places(places).row(0).performClick()
            }
            image.v<TextView>(R.id.set_cover_view).performClick()
        }
        // The chosen place is kept on the image block's param, which is compared later both with
        // the reopened image screen and with the server's copy.
        val place = travel.contentDataArray[2].param!!.name
        assertTrue(place.isNotEmpty())
        travel.rows().row(2).performClick()                        // opened again, it shows its place
        sub(travel, IReleaseImageActivity::class.java) { image ->
            assertEquals(place, image.v<TextView>(R.id.add_spots_view).text.toString())
            image.v<View>(R.id.nav_back_view).performClick()
        }

        travel.v<TextView>(R.id.sorting_view).performClick()
        sub(travel, IReleaseSortingActivity::class.java) { sorting ->
            drag(sorting, 4, 0)                                    // "Return" to the front
            sorting.v<TextView>(R.id.right_text_view).performClick()
        }
        assertEquals(listOf("title", "title", "text", "image", "image"), travel.contentDataArray.map { it.type })
        assertEquals(listOf("01/", "Return", "02/", "Arrival"), directory(travel))

        // Pending starts are cleared so that nextStartedActivity is the confirm screen opened by
        // the next tap.
        shadowOf(travel).clearNextStartedActivities()
        travel.v<TextView>(R.id.right_text_view).performClick()
        val next = parcelled(shadowOf(travel).nextStartedActivity)
        val controller = Robolectric.buildActivity(IReleaseConfirmActivity::class.java, next).setup()
        val confirm = controller.get()
        confirm.v<View>(R.id.release_sel_time).performClick()
        val found = ArrayList<View>()
        // The date picker's submit button is found in the dialog by its string resource, and
        // tapping it writes the chosen date into time_view.
        ShadowDialog.getLatestDialog().window!!.decorView
            .findViewsWithText(found, confirm.getString(R.string.pickerview_submit), View.FIND_VIEWS_WITH_TEXT)
        found[0].performClick()
        val date = confirm.v<TextView>(R.id.time_view).text.toString()
        assertTrue(date.isNotEmpty())
        confirm.type(R.id.days_view, "3")
        confirm.type(R.id.cost_view, "800")
        confirm.v<TextView>(R.id.right_text_view).performClick()
        waitUntil { confirm.isFinishing }
        // A successful save on the confirm screen also finishes the editor that opened it.
        assertTrue(travel.isFinishing)
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        controller.destroy()

        val story = newest("2")
        assertEquals("Three days on the coast", story.title)
        assertEquals(date, story.info.departure_date)
        assertEquals("3", story.info.travel_days)
        assertEquals("800", story.info.per_capita)
        // The content field comes back untyped, so Gson gives lists of LinkedTreeMap, and each
        // field is read by key.
        val blocks = story.info.content as List<*>
        assertEquals(listOf("title", "title", "text", "image", "image"), blocks.map { (it as Map<*, *>)["type"] })
        val image = blocks[3] as LinkedTreeMap<*, *>
        // A file_url starting with the server's base URL shows that the picture was uploaded and
        // the server's link was sent, rather than the local URI.
        assertTrue(((image["info"] as Map<*, *>)["file_url"] as String).startsWith(StandIns.server.baseUrl()))
        assertEquals(place, (image["param"] as Map<*, *>)["name"])
        assertTrue(story.picture.isNotEmpty())
    }

    @Test
    fun blocksAreNumberedAndAThinStoryIsRefused() {
        val travel = Robolectric.buildActivity(IReleaseTravelActivity::class.java).setup().get()
        addTitle(travel, "One")
        addText(travel, "between")
        addTitle(travel, "Two")
        addTitle(travel, "Three")
        assertEquals(listOf("01/", "02/", "03/"), travel.contentDataArray.filter { it.type == "title" }.map { it.titleIndex })

        // Deleting "One" renumbers the remaining titles. The blocks become the text, "Two" and
        // "Three", so row 1 is now "Two".
        travel.rows().row(0).performClick()                        // delete the first title: the others move up
        sub(travel, IReleaseDirectoryActivity::class.java) { it.v<TextView>(R.id.del_txt_view).performClick() }
        travel.rows().row(1).performClick()                        // rename "Two"
        sub(travel, IReleaseDirectoryActivity::class.java) {
            it.type(R.id.release_content_edit_view, "Second")
            it.v<TextView>(R.id.right_text_view).performClick()
        }
        travel.rows().row(0).performClick()                        // edit the text block
        sub(travel, IReleaseContentActivity::class.java) {
            assertEquals("between", it.v<EditText>(R.id.content_edit_view).text.toString())
            it.type(R.id.content_edit_view, "middle")
            it.v<TextView>(R.id.right_text_view).performClick()
        }
        assertEquals(listOf("middle", "Second", "Three"), travel.contentDataArray.map { it.value })
        // The directory lists titles only, so after the edits it holds "Second" and "Three",
        // numbered "01/" and "02/".
        assertEquals(listOf("01/", "Second", "02/", "Three"), directory(travel))

        val publish = travel.v<TextView>(R.id.right_text_view)
        travel.type(R.id.title_edit_view, "Tour")
        // "Tour" is four characters long, so the editor refuses it with the short-title toast.
        publish.performClick()
        assertEquals("标题不能少于五个字", ShadowToast.getTextOfLatestToast())
        travel.type(R.id.title_edit_view, "A long enough title")
        shadowOf(travel).clearNextStartedActivities()
        // This story has no cover, and the confirm screen is not opened.
        publish.performClick()                                     // no cover: nothing opens
        assertNull(shadowOf(travel).nextStartedActivity)
    }

    @Test
    fun aFailedSaveCanBeRetried() {
        val travel = story(Color.MAGENTA, "Rainy weekend")
        travel.v<View>(R.id.release_sel_image_view).performClick()
        pick(travel, picture(Color.GRAY))
        // One picked picture is the only content block, because this story has no titles or text.
        waitUntil { travel.contentDataArray.size == 1 }
        shadowOf(travel).clearNextStartedActivities()
        travel.v<TextView>(R.id.right_text_view).performClick()
        val confirm = Robolectric.buildActivity(IReleaseConfirmActivity::class.java, parcelled(shadowOf(travel).nextStartedActivity)).setup().get()
        // time_view is set directly, which skips the date picker dialog.
        confirm.v<TextView>(R.id.time_view).text = "2024-05-01"
        confirm.type(R.id.days_view, "2")
        confirm.type(R.id.cost_view, "120")

        val handlers = StandInServer::class.java.getDeclaredField("handlers").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val routes = handlers.get(StandIns.server) as MutableMap<String, StandInServer.Handler>
        val save = routes.getValue("POST travel-save")
        val done = confirm.v<TextView>(R.id.right_text_view)
        // The first failure is during the picture upload, the second is during the save after the
        // upload succeeded, and the third comes from a save handler that throws.
        offline { done.performClick(); waitUntil { ShadowToast.getTextOfLatestToast() == "網絡連接失敗" } }     // the pictures cannot go up
        ShadowToast.reset()
        thenOffline("POST upload-image-file", done) { waitUntil { ShadowToast.getTextOfLatestToast() == "網絡連接失敗" } }   // the save cannot go
        var refused = 0
        // The replacement handler counts calls and throws. The wait then requires exactly one save
        // attempt and a toast that carries the thrown message.
        routes["POST travel-save"] = StandInServer.Handler { refused++; throw IllegalStateException("disk full") }
        try {
            confirm.v<TextView>(R.id.right_text_view).performClick()
            waitUntil { refused == 1 && ShadowToast.getTextOfLatestToast()?.contains("disk full") == true }
            assertFalse(confirm.isFinishing)
        } finally {
            // The real save handler is restored even if the wait fails, so the last tap reaches a
            // working save route.
            routes["POST travel-save"] = save
        }
        confirm.v<TextView>(R.id.right_text_view).performClick()  // the same pictures go up again
        waitUntil { confirm.isFinishing }
        val story = newest("2")
        assertEquals("Rainy weekend", story.title)
        // The story's only block is the picture, so index 0 must be an image block with a
        // non-empty file_url.
        val image = (story.info.content as List<*>)[0] as Map<*, *>
        assertEquals("image", image["type"])
        assertTrue(((image["info"] as Map<*, *>)["file_url"] as String).isNotEmpty())
    }
}
