/*
 * Tests the login, registration, settings and user-centre screens with Robolectric against the
 * backend in StandIns.server. Each test builds its data directly over REST: newAccount registers a
 * new phone number using the SMS code the server records, and Account extensions follow users,
 * post notes and collect items. The screens are then driven with clicks, synthetic touches and
 * ViewPager pages; idle() advances the main looper, and waitUntil or waitUntilInPlace polls for
 * asynchronous replies. LoginJobsTest covers sign-in, SMS codes and logout; MineJobsTest covers
 * the user centre, profile, collections, follows and settings. MineRulesTest covers error handling
 * and per-tab paging, running some steps inside failing blocks named after a request.
 */
package com.company.makmak.mine

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.adapter.MinePagerAdapter
import com.company.makmak.Media
import com.company.makmak.R
import com.company.makmak.StandIns
import com.company.makmak.failing
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.picked
import com.company.makmak.service.JWebSocketClientService
import com.company.makmak.signIn
import com.company.makmak.ui.MainActivity
import com.company.makmak.ui.WebviewActivity
import com.company.makmak.ui.chat.ChatActivity
import com.company.makmak.ui.home.HomeFragment
import com.company.makmak.ui.login.LoginActivity
import com.company.makmak.ui.login.RegisterActivity
import com.company.makmak.ui.login.ResetPasswordActivity
import com.company.makmak.ui.mine.IMineCollectionActivity
import com.company.makmak.ui.mine.IMineFansActivity
import com.company.makmak.ui.mine.IMineInfoActivity
import com.company.makmak.ui.mine.IMineOthersActivity
import com.company.makmak.ui.mine.IMineSetActivity
import com.company.makmak.ui.mine.MineFragment
import com.company.makmak.util.AppUtils
import com.company.makmak.waitUntil
import com.company.makmak.waitUntilInPlace
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

// ---- set-up of the data a job reads: straight at the stand-in backend ----

private val http = OkHttpClient()
/**
 * Seeded from the clock so that separate runs start at different numbers; nanoTime / 1000 % 900000
 * lies in 0..899999.
 */
private val phones = AtomicInteger((System.nanoTime() / 1000 % 900000).toInt())

/**
 * Returns "7" followed by 1000000 + n % 8999999, which lies in 1000000..9999998. For example, n =
 * 5 gives "71000005".
 */
private fun newPhone() = "7" + (1000000 + phones.incrementAndGet() % 8999999)

/** Posts to the stand-in backend and returns the reply's `data`. */
private fun api(path: String, token: String?, vararg q: Pair<String, String>): JsonObject {
    // addQueryParameter percent-encodes each value, so JSON values such as ["walk"] reach the
    // server intact. The `!!` throws if the base URL does not parse.
    val url = HttpUrl.parse(StandIns.server.apiUrl() + path)!!.newBuilder()
    for ((k, v) in q) url.addQueryParameter(k, v)
    val req = Request.Builder().url(url.build()).post(RequestBody.create(null, ByteArray(0)))
    if (token != null) req.header("Authorization", "Bearer $token")
    // use closes the response once its body has been read.
    http.newCall(req.build()).execute().use { return JsonParser().parse(it.body()!!.string()).asJsonObject.getAsJsonObject("data") }
}

/**
 * The phone, bearer token, user id and nickname of a user registered by newAccount.
 */
private class Account(val phone: String, val token: String, val id: Int, val nickname: String)

/** A fresh user (password pw1234), so a job may change it freely. */
private fun newAccount(): Account {
    val phone = newPhone()
    /**
     * Asks for an SMS with area code 853, then registers with the code the server recorded for
     * this phone; the `!!` throws if no code was recorded.
     */
    api("send-single-sms", null, "phone" to phone, "areaCode" to "853")
    val d = api("account-registration", null, "areaCode" to "853", "verificationCode" to StandIns.server.smsCode(phone)!!,
        "phone" to phone, "password" to "pw1234", "password_confirmation" to "pw1234")
    val info = d.getAsJsonObject("userInfo")
    /**
     * After registration the token is under data.token.token, not under userInfo.api_token as it
     * is after a login.
     */
    return Account(phone, d.getAsJsonObject("token")["token"].asString, info["id"].asInt, info["nickname"].asString)
}

/**
 * This call toggles the follow, so calling it twice for the same pair undoes it.
 */
private fun Account.follow(other: Account) = api("user-attention-addordelete", token, "id" to other.id.toString())

/**
 * Posts a note with one tag and no uploads, and returns its id. inOrder expects one user's notes
 * to have consecutive ids.
 */
private fun Account.note(title: String) = api("article-add", token, "title" to title, "content" to "text of $title",
    "tag" to "[\"walk\"]", "upload_files_ids" to "[]")["id"].asInt

/**
 * This call also toggles, which the finally block in myCollectionsListEachType relies on to undo
 * the seeded collections.
 */
private fun Account.collect(tb: String, id: Int) = api("collect-addordelete", token, "tb" to tb, "tb_id" to id.toString())

// ---- driving the screens ----

/** Runs the main looper a little past now, so that pending layout passes happen too. */
private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(type, intent ?: Intent(RuntimeEnvironment.getApplication(), type)).setup().get()

private fun <T : Activity> next(from: Activity, type: Class<T>): T {
    // Consumes the next started intent, checks that it targets the given type, and then starts
    // that activity.
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return start(type, intent)
}

private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
private fun View.click(id: Int) = findViewById<View>(id).performClick()
private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Asks for the SMS code sent to [phone], types it and [password] into the form and sends it; waits until the screen closes. */
private fun Activity.sendCodeAndPassword(phone: String, password: String) {
    // The first tap asks for a code, and the wait returns once the server has one for this phone.
    click(R.id.register_code_txt_view)
    waitUntil { StandIns.server.smsCode(phone) != null }
    // while the countdown runs, another tap on the button sends no other code
    waitUntil { idle(); text(R.id.register_code_txt_view) == "59s" }
    val code = StandIns.server.smsCode(phone)
    // tap goes through touch dispatch, so a button that takes no taps during the countdown ignores
    // it; performClick would call its listener anyway.
    findViewById<View>(R.id.register_code_txt_view).tap()
    // Gives any request from the second tap time to reach the server before the codes are
    // compared.
    Thread.sleep(500)
    idle()
    assertEquals(code, StandIns.server.smsCode(phone))
    type(R.id.code_txtContent_view, StandIns.server.smsCode(phone)!!)
    type(R.id.register_password_txt_view, password)
    click(R.id.register_button_view)
    // On success the form closes itself.
    waitUntil { isFinishing }
}
private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** Presses a view and lets go, as a finger does: a view that takes no taps does nothing. */
private fun View.tap() {
    // Down and up happen at the same instant at (1, 1), and each event is recycled after dispatch.
    val t = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val ev = MotionEvent.obtain(t, t, action, 1f, 1f, 0)
        dispatchTouchEvent(ev)
        ev.recycle()
    }
    idle()
}

/** The page shown at index i of a pager of ready views. */
private fun page(pager: ViewPager, i: Int): View {
    pager.currentItem = i
    @Suppress("UNCHECKED_CAST")
    val page = (MinePagerAdapter::class.java.getDeclaredField("views").apply { isAccessible = true }.get(pager.adapter) as List<View>)[i]
    // The pager lays its pages out only once the screen shows its content.
    waitUntil { idle(); pager.width > 0 && page.parent === pager && page.width == pager.width }
    return page
}

/**
 * Counts adapter items, not laid-out children, unlike rows in ChatTest.
 */
private fun rows(page: View) = page.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount

/** The ids of the articles a list shows, in order. */
private fun ids(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as ArticleList).id }

/** Whether [ids] run newest first with no gap and no repeat, as the pages of one user's notes do. */
private fun inOrder(ids: List<Int>) = ids == (ids.indices).map { ids[0] - it }

/** Scrolls the list to its end, then drags the refresh layout's content up and lets go, as a user asking for more; waits for the load. */
private fun more(layout: View, list: RecyclerView) {
    list.scrollBy(0, 100000)
    idle()
    val t = SystemClock.uptimeMillis()
    val x = layout.width / 2f
    val y = layout.height / 2f
    // Puts a finger down at the layout's centre, drags it up 40 px and then 300 px, and lifts it
    // there. Once the list is at its end, this drag past the footer asks for more.
    for ((action, dy) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to -40f,
            MotionEvent.ACTION_MOVE to -300f, MotionEvent.ACTION_UP to -300f)) {
        val ev = MotionEvent.obtain(t, t, action, x, y + dy, 0)
        layout.dispatchTouchEvent(ev)
        ev.recycle()
    }
    // Until the content is back in place: the reply is in, and so is any load that the new rows set off at the end.
    var content: View = list
    // Walks up from the list to the refresh layout's direct child, the view waitUntilInPlace then
    // watches.
    while (content.parent !== layout) content = content.parent as View
    waitUntilInPlace(content)
}

/** Pulls a refresh layout down as a user asking for a reload; waits until its content is back in place. */
private fun pull(layout: SmartRefreshLayout) {
    // autoRefresh returns false when it does not start a refresh, so the assertion catches a pull
    // that never began.
    assertTrue(layout.autoRefresh())
    waitUntilInPlace(layout.getChildAt(0))
}

/** Does what Android does on bindService for the chat service a login starts: creates it and hands over its binder. */
private fun chatServiceAsAndroidWould() {
    val app = RuntimeEnvironment.getApplication()
    // Unlike connectChat, this only registers the binder; the login and register screens bind the
    // service themselves.
    val service = Robolectric.buildService(JWebSocketClientService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, JWebSocketClientService::class.java), service.onBind(Intent()))
}

private fun mineFragment(main: MainActivity): MineFragment {
    main.click(R.id.rb_mine)
    idle()
    // Throws if no MineFragment is attached after the tab click.
    return main.supportFragmentManager.fragments.first { it is MineFragment } as MineFragment
}

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /** Job 1. */
    @Test
    fun loginByPhoneAndPasswordStoresTheUserAndCloses() {
        // Touching StandIns initialises it before any screen starts.
        StandIns
        chatServiceAsAndroidWould()
        val login = start(LoginActivity::class.java)
        login.type(R.id.phone_edit_view, "62345678")
        login.type(R.id.password_txt_view, "secret2")
        login.click(R.id.login_button_view)
        waitUntil { login.isFinishing }
        assertEquals("Ben", AppUtils().getUserInfo()!!.nickname)
        // The stored token must belong to user 2 on the server.
        assertEquals(2, StandIns.server.userIdOfToken(AppUtils().getStringValue("token")))
        // The password goes in the request's body, not in its URL.
        assertTrue(ShadowLog.getLogsForTag("Request").none { it.msg.startsWith("POST ") && it.msg.contains("secret2") })
    }

    /** Job 1: the SMS code button. */
    @Test
    fun smsCodeButtonRequestsACodeThenCountsDown() {
        StandIns
        val login = start(LoginActivity::class.java)
        // A new phone number means the server holds no earlier code for it.
        val phone = newPhone()
        login.type(R.id.phone_edit_view, phone)
        login.click(R.id.code_txt_view)
        waitUntil { toast() == "請留意手機短信" }
        assertNotNull(StandIns.server.smsCode(phone))
        // One second of looper time turns the countdown from 60 to "59s".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("59s", login.text(R.id.code_txt_view))
        // another tap while it counts down sends no other code and starts no second countdown
        val code = StandIns.server.smsCode(phone)
        login.findViewById<View>(R.id.code_txt_view).tap()
        Thread.sleep(500)
        // Two more seconds give "57s", so only one countdown runs; a second countdown would make
        // the text step faster.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(code, StandIns.server.smsCode(phone))
        assertEquals("57s", login.text(R.id.code_txt_view))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        // After 60 more seconds, the button shows its resource label again.
        assertEquals(login.getString(R.string.login_code_text), login.text(R.id.code_txt_view))
    }

    /** Job 1: empty fields are refused before any call; a wrong password shows the server's message. */
    @Test
    fun loginRefusesEmptyFieldsAndShowsTheServersMessageOnAWrongPassword() {
        StandIns
        val login = start(LoginActivity::class.java)
        login.click(R.id.login_button_view)
        // With no phone or password, a toast is shown and the form stays open.
        assertEquals("請完善登錄信息", toast())
        login.click(R.id.code_txt_view)
        assertEquals("請完善輸入手機號", toast())
        login.type(R.id.phone_edit_view, "61234567")
        login.type(R.id.password_txt_view, "wrong")
        login.click(R.id.login_button_view)
        waitUntil { toast() == "賬號或密碼錯誤" }
        assertFalse(login.isFinishing)
        // A failed login stores no token.
        assertNull(AppUtils().getStringValue("token"))
    }

    /** Job 2: register from the login screen (storing the user, as login does), then reset the password. */
    @Test
    fun registerThenResetThePasswordFromSettings() {
        StandIns
        chatServiceAsAndroidWould()
        val login = start(LoginActivity::class.java)
        login.click(R.id.registered_txt_view)
        val register = next(login, RegisterActivity::class.java)
        val phone = newPhone()
        register.type(R.id.register_phone_edit_view, phone)
        register.sendCodeAndPassword(phone, "pw1234")
        // The login screen also finishes, because registering stored the user.
        assertTrue(login.isFinishing)
        assertEquals(phone, AppUtils().getUserInfo()!!.phone)

        val settings = start(IMineSetActivity::class.java)
        settings.click(R.id.resetPassword)
        val reset = next(settings, ResetPasswordActivity::class.java)
        // The reset form comes prefilled with the signed-in phone.
        assertEquals(phone, reset.text(R.id.register_phone_edit_view))
        reset.sendCodeAndPassword(phone, "pw5678")
        // Signing in with the new password shows the reset reached the server.
        signIn(phone, "pw5678")
        // Neither password may appear in any POST line logged under "Request" during the test.
        assertTrue(ShadowLog.getLogsForTag("Request").none { it.msg.startsWith("POST ") && Regex("pw1234|pw5678") in it.msg })
    }

    /** Job 3. */
    @Test
    fun logoutFromSettingsClearsTheSessionStopsChatAndShowsHome() {
        val account = newAccount()
        chatServiceAsAndroidWould()
        val login = start(LoginActivity::class.java)
        login.type(R.id.phone_edit_view, account.phone)
        login.type(R.id.password_txt_view, "pw1234")
        login.click(R.id.login_button_view)
        waitUntil { login.isFinishing }
        // MainActivity on the mine tab, so the test can see it switch to home after logout.
        val main = start(MainActivity::class.java)
        mineFragment(main)
        val settings = start(IMineSetActivity::class.java)
        settings.click(R.id.out_botton)
        idle()
        assertNull(AppUtils().getStringValue("token"))
        assertNull(AppUtils().getUserInfo())
        assertTrue(settings.isFinishing)
        // nextStoppedService is the next stopService intent, which must name the chat service.
        val stopped = shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService
        assertEquals(JWebSocketClientService::class.java.name, stopped.component!!.className)
        assertTrue(main.supportFragmentManager.fragments.any { it is HomeFragment && it.isVisible })
        assertTrue(main.supportFragmentManager.fragments.none { it is MineFragment && it.isVisible })
    }
}

@RunWith(RobolectricTestRunner::class)
class MineJobsTest {
    /** Job 4: profile, counts and the three lists, with paging on the notes tab. */
    @Test
    fun userCentreShowsProfileCountsAndPagedLists() {
        StandIns
        val me = newAccount()
        val fan = newAccount()
        // One fan, so the profile shows ":1" after the fans label.
        fan.follow(me)
        val first = me.note("note 1")
        // Eleven notes in all: the first page shows 10, and load-more adds 1.
        for (i in 2..11) me.note("note $i")
        // Collecting the first note gives the collected tab one row.
        me.collect("articles", first)
        signIn(me.phone, "pw1234")
        val main = start(MainActivity::class.java)
        val mine = mineFragment(main).requireView()
        waitUntil { mine.text(R.id.name_txt_view) == me.nickname }
        assertEquals(main.getString(R.string.mine_fans_text) + ":1", mine.text(R.id.fans_txt_view))
        val pager = mine.findViewById<ViewPager>(R.id.temp_viewpager)
        val notes = page(pager, 0)
        waitUntil { rows(notes) == 10 }
        more(notes.findViewById(R.id.refreshLayout), notes.findViewById(R.id.recyclerView))
        waitUntil { rows(notes) == 11 }
        // A new account has no trips, so tab 1 is empty.
        assertEquals(0, rows(page(pager, 1)))
        val collected = page(pager, 2)
        waitUntil { rows(collected) == 1 }
    }

    /** Job 5: avatar picked, compressed and uploaded; nickname, introduction, birthday, gender; shown back. */
    @Test
    fun editProfileSavesAndShowsItBack() {
        StandIns
        val me = newAccount()
        signIn(me.phone, "pw1234")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val photo = File(app.filesDir, "picked.png").apply {
            outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        Robolectric.setupContentProvider(Media::class.java, "media")
        val edit = start(IMineInfoActivity::class.java)
        waitUntil { edit.text(R.id.nickname_edit_view) == me.nickname }

        edit.click(R.id.header_image_View)
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked(photo)))
        // The avatar is compressed and uploaded once userData.avatarId is above 0.
        waitUntil { edit.userData!!.avatarId > 0 }

        edit.type(R.id.nickname_edit_view, "Dora")
        edit.type(R.id.introduction_edit_view, "Likes ferries.")
        edit.click(R.id.birthday_edit_view)
        val picker = ShadowDialog.getLatestDialog()
        // Searches the picker dialog depth first for the TextView whose text is the submit label,
        // and clicks the first match.
        picker.findViewById<ViewGroup>(android.R.id.content).let { root ->
            fun submit(v: View): View? = if (v is TextView && v.text == edit.getString(R.string.pickerview_submit)) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { submit(g.getChildAt(it)) } }
            submit(root)!!.performClick()
        }
        val birthday = edit.text(R.id.birthday_edit_view)
        // The birthday is shown as yyyy-MM-dd.
        assertTrue(birthday.matches(Regex("\\d{4}-\\d{2}-\\d{2}")))
        edit.click(R.id.sex_button2)
        edit.click(R.id.submit_button_view)
        waitUntil { edit.isFinishing }

        // A new screen loads everything again from the server, so the saved values must show back.
        val again = start(IMineInfoActivity::class.java)
        waitUntil { again.text(R.id.nickname_edit_view) == "Dora" }
        assertEquals("Likes ferries.", again.text(R.id.introduction_edit_view))
        assertEquals(birthday, again.text(R.id.birthday_edit_view))
        // Choosing sex_button2 has to come back as gender "2".
        assertEquals("2", again.userData!!.gender)
        assertEquals(edit.userData!!.avatarId, again.userData!!.avatarId)
        // The avatar URL points under the server's /files/ path.
        assertTrue(again.userData!!.avatarUrl.contains("/files/"))
    }

    /** Job 6: my collections, one tab per type. */
    @Test
    fun myCollectionsListEachType() {
        StandIns
        val me = newAccount()
        me.collect("articles", me.note("kept"))
        // Seeded items with id 1 in three other tables are shared by runs. Since collect toggles,
        // the finally collects them again to leave them as they were.
        val seeded = listOf("city_guides" to 1, "items" to 1, "travel_guides" to 1)
        for ((tb, id) in seeded) me.collect(tb, id)
        try {
            signIn(me.phone, "pw1234")
            val main = start(MainActivity::class.java)
            mineFragment(main).requireView().click(R.id.id_collection_button)
            val list = next(main, IMineCollectionActivity::class.java)
            val pager = list.findViewById<ViewPager>(R.id.temp_viewpager)
            // There are four tabs, articles first, and each must show exactly one row.
            for (tab in 0..3) {
                val rv = page(pager, tab).findViewById<RecyclerView>(R.id.recycleView)
                waitUntil { rv.adapter!!.itemCount == 1 }
            }
            page(pager, 0).findViewById<RecyclerView>(R.id.recycleView).let { rv ->
                rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            }
            // An article row opens the article's details.
            assertEquals("com.company.makmak.ui.article.IArticleDetailsActivity", shadowOf(list).nextStartedActivity.component!!.className)
        } finally {
            for ((tb, id) in seeded) me.collect(tb, id)
        }
    }

    /** Job 6: follows and fans; follow back, unfollow. */
    @Test
    fun followsAndFansFollowBackAndUnfollow() {
        StandIns
        val me = newAccount()
        val a = newAccount()
        val b = newAccount()
        val fan = newAccount()
        me.follow(a)
        me.follow(b)
        fan.follow(me)
        signIn(me.phone, "pw1234")
        val fans = start(IMineFansActivity::class.java)
        val pager = fans.findViewById<ViewPager>(R.id.temp_viewpager)
        val follows = page(pager, 0).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { follows.adapter!!.itemCount == 2 }
        idle()
        val row = { rv: RecyclerView, i: Int -> rv.findViewHolderForAdapterPosition(i)!!.itemView }
        // b, followed last, is listed first.
        assertEquals(b.nickname, row(follows, 0).text(R.id.name_txt_view))
        assertEquals("已關注", row(follows, 0).text(R.id.follow_text_view))
        // Tapping the followed label on b unfollows b.
        row(follows, 0).click(R.id.follow_text_view)
        waitUntil { row(follows, 0).text(R.id.follow_text_view) == "關注" }
        // Rebinding every row makes row 1 show its label from the data again.
        follows.adapter!!.notifyDataSetChanged()
        idle()
        assertEquals("已關注", row(follows, 1).text(R.id.follow_text_view))

        val fansList = page(pager, 1).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { fansList.adapter!!.itemCount == 1 }
        idle()
        // The fan, not yet followed back, shows the plain follow label.
        assertEquals("關注", row(fansList, 0).text(R.id.follow_text_view))
        row(fansList, 0).click(R.id.follow_text_view)
        waitUntil { row(fansList, 0).text(R.id.follow_text_view) == "相互關注" }
        // On the server, my follows are now the fan and a; b is gone.
        assertEquals(listOf(fan.id, a.id).sorted(), api("user-attention-list", me.token)["data"].asJsonArray
            .map { it.asJsonObject["user"].asJsonObject["id"].asInt }.sorted())
    }

    /** Job 7: another user's page, follow, private message. */
    @Test
    fun anotherUsersPageFollowsAndOpensChat() {
        StandIns
        val me = newAccount()
        val other = newAccount()
        other.note("their note")
        signIn(me.phone, "pw1234")
        val intent = Intent(RuntimeEnvironment.getApplication(), IMineOthersActivity::class.java).putExtra("user_id", other.id.toString())
        val others = start(IMineOthersActivity::class.java, intent)
        waitUntil { others.text(R.id.name_txt_view) == other.nickname }
        val pager = others.findViewById<ViewPager>(R.id.temp_viewpager)
        // Tab 1 shows the other user's single note.
        waitUntil { rows(page(pager, 1)) == 1 }
        assertEquals("關注", others.text(R.id.user_fans_txt_view))
        others.click(R.id.user_fans_txt_view)
        waitUntil { others.text(R.id.user_fans_txt_view) == "已關注" }
        // The server's visitor home must now count one fan.
        assertEquals(1, api("visitor-user-home", null, "user_id" to other.id.toString())["userInfo"].asJsonObject["fans"].asInt)
        // right_text_view opens a chat with the user's id and nickname.
        others.click(R.id.right_text_view)
        val chat = shadowOf(others).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(other.id, chat.getIntExtra("id", 0))
        assertEquals(other.nickname, chat.getStringExtra("nickname"))
    }

    /** Job 8. */
    @Test
    fun settingsShowVersionAndCacheAndOpenAgreements() {
        StandIns
        signIn()
        val app = RuntimeEnvironment.getApplication()
        // Resets Glide's singleton so its cache directory belongs to this test's app.
        Glide.tearDown() // the image loader of an earlier test's app
        // 4096 bytes show as "4.00KB"; clearing the cache shows "0.00B".
        File(Glide.getPhotoCacheDir(app), "cached.0").writeBytes(ByteArray(4096))
        val settings = start(IMineSetActivity::class.java)
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionName, settings.text(R.id.versionName_view))
        assertEquals("4.00KB", settings.text(R.id.cacheSize_text))
        settings.click(R.id.cache_view)
        assertEquals("0.00B", settings.text(R.id.cacheSize_text))
        // About and privacy open the same URL; the agreement row opens another.
        for ((row, url) in listOf(R.id.about_view to "http://app.example/zc", R.id.user_agreement_view to "http://app.example/service",
                R.id.privacy_agreement_view to "http://app.example/zc")) {
            settings.click(row)
            val web = shadowOf(settings).nextStartedActivity
            assertEquals(WebviewActivity::class.java.name, web.component!!.className)
            assertEquals(url, web.getStringExtra("url"))
        }
        settings.click(R.id.service_view)
        // The service row dials through a tel: intent.
        assertEquals("tel:10000000000", shadowOf(settings).nextStartedActivity.dataString)
    }
}

@RunWith(RobolectricTestRunner::class)
class MineRulesTest {
    /** A 401 in an error body logs out and opens login; a failed follow or fans list leaves nothing half done. */
    @Test
    fun unauthorisedReplyLogsOutAndAFailedFollowChangesNothing() {
        StandIns
        signIn()
        // User 3 is Cai.
        val intent = Intent(RuntimeEnvironment.getApplication(), IMineOthersActivity::class.java).putExtra("user_id", "3")
        val others = start(IMineOthersActivity::class.java, intent)
        waitUntil { others.text(R.id.name_txt_view) == "Cai" }
        val before = others.text(R.id.user_fans_txt_view)
        // With an expired token, the follow call comes back 401 inside an error body.
        AppUtils().setStringValue("token", "expired")
        others.click(R.id.user_fans_txt_view)
        waitUntil { toast() == "請先登錄" }
        assertNull(AppUtils().getStringValue("token"))
        assertNull(AppUtils().getUserInfo())
        assertEquals(LoginActivity::class.java.name, shadowOf(others).nextStartedActivity.component!!.className)
        // The follow label is unchanged, so nothing is left half done.
        assertEquals(before, others.text(R.id.user_fans_txt_view))

        // the fans tab stops its refresh on an error, as the follows tab does
        AppUtils().setStringValue("token", "expired")
        // The token is reset because the 401 above cleared it. Each list load on this screen then
        // fails with 401 and opens login.
        val fans = start(IMineFansActivity::class.java)
        var logins = 0
        // Counts the started activities until there are two.
        waitUntil { if (shadowOf(fans).nextStartedActivity != null) logins++; logins == 2 }
        page(fans.findViewById(R.id.temp_viewpager), 1)
        // The earlier 401s cleared the token again, so it is set once more before the pull.
        AppUtils().setStringValue("token", "expired")
        val refresh = fans.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The first autoRefresh must start. The wait passes only when a second autoRefresh starts
        // too, that is, once the failed refresh has ended.
        assertTrue(refresh.autoRefresh())
        waitUntil { refresh.autoRefresh() }
    }

    /** Each tab pages on its own counter: more on one tab, then a reload or a pull on another, leaves every tab's list right. */
    @Test
    fun pageCountersArePerTab() {
        StandIns
        val me = newAccount()
        // 21 notes fill pages of 10, giving 10, then 20, then 21 rows.
        for (i in 1..21) me.note("note $i")
        signIn(me.phone, "pw1234")
        // The trip's cover reuses user 1's avatarId, an upload that already exists.
        val cover = api("visitor-user-home", null, "user_id" to "1")["userInfo"].asJsonObject["avatarId"].asString
        val trip = { api("travel-save", me.token, "title" to "trip", "upload_files_id" to cover, "content" to "[]") }
        trip()
        val main = start(MainActivity::class.java)
        val fragment = mineFragment(main)
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.temp_viewpager)
        val notes = page(pager, 0)
        waitUntil { rows(notes) == 10 }
        more(notes.findViewById(R.id.refreshLayout), notes.findViewById(R.id.recyclerView))
        waitUntil { rows(notes) == 20 }
        val travel = page(pager, 1)
        waitUntil { rows(travel) == 1 }
        trip()
        // Calls onResume directly. After it, every tab must have reloaded from page one: 10 notes,
        // with travel grown to 2.
        fragment.onResume()
        // a resume reloads every tab from its first page
        waitUntil { rows(travel) == 2 && rows(notes) == 10 }
        // a pull on the travel tab leaves the notes tab's pages as they are
        page(pager, 0)
        more(notes.findViewById(R.id.refreshLayout), notes.findViewById(R.id.recyclerView))
        waitUntil { rows(notes) == 20 }
        page(pager, 1)
        // Pulls the fragment's shared refresh layout while the travel tab is shown.
        pull(fragment.requireView().findViewById(R.id.refreshLayout))
        page(pager, 0)
        more(notes.findViewById(R.id.refreshLayout), notes.findViewById(R.id.recyclerView))
        // Reaching 21 shows the notes tab kept its own counter through the travel pull and asked
        // for page 3.
        waitUntil { rows(notes) == 21 }

        // so on a user's page (its two-column lists may load more by themselves as they are laid out)
        val them = newAccount()
        // 41 notes, enough for several pages of the two-column list.
        for (i in 1..41) them.note("note $i")
        val home = start(IMineOthersActivity::class.java, Intent(main, IMineOthersActivity::class.java).putExtra("user_id", them.id.toString()))
        val homePager = home.findViewById<ViewPager>(R.id.temp_viewpager)
        val homeNotes = page(homePager, 1)
        val homeList = homeNotes.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rows(homeNotes) >= 10 }
        more(homeNotes.findViewById(R.id.refreshLayout), homeList)
        val shown = rows(homeNotes)
        page(homePager, 0)
        pull(home.findViewById(R.id.refreshLayout))
        page(homePager, 1)
        more(homeNotes.findViewById(R.id.refreshLayout), homeList)
        // After a pull on tab 0, load-more on tab 1 still adds rows, and the ids keep no gap and
        // no repeat.
        assertTrue(rows(homeNotes) > shown)
        assertTrue(inOrder(ids(homeList)))

        // follows and fans share one refresh layout: more on the follows tab must not move the fans tab's page
        val others = (1..11).map { newAccount() }
        for (o in others) { me.follow(o); o.follow(me) }
        val fans = start(IMineFansActivity::class.java)
        val fansPager = fans.findViewById<ViewPager>(R.id.temp_viewpager)
        val follows = page(fansPager, 0)
        waitUntil { rows(follows) == 10 }
        more(fans.findViewById(R.id.refreshLayout), follows.findViewById(R.id.recyclerView))
        waitUntil { rows(follows) == 11 }
        val fansPage = page(fansPager, 1)
        waitUntil { rows(fansPage) == 10 }
        more(fans.findViewById(R.id.refreshLayout), fansPage.findViewById(R.id.recyclerView))
        waitUntil { rows(fansPage) == 11 }
        // a pull on the follows tab leaves the fans tab's pages as they are
        page(fansPager, 0)
        pull(fans.findViewById(R.id.refreshLayout))
        page(fansPager, 1)
        more(fans.findViewById(R.id.refreshLayout), fansPage.findViewById(R.id.recyclerView))
        // The fans tab keeps 11 rows: its counter was not reset by the pull on the follows tab, so
        // its load-more added nothing.
        assertEquals(11, rows(fansPage))
    }

    /** A failed load ends its spinner and is asked for again: the profile shows its retry view, load-more asks for the same page. */
    @Test
    fun failedLoadsEndAndAreAskedForAgain() {
        StandIns
        val me = newAccount()
        for (i in 1..41) me.collect("articles", me.note("note $i"))
        for (fan in (1..11).map { newAccount() }) fan.follow(me)
        signIn(me.phone, "pw1234")

        // user centre: a server error on the profile shows the retry view, not the loading view for good
        val main = start(MainActivity::class.java)
        var retry: View? = null
        // Inside the failing block, user-detail fails. The block returns the fragment's view once
        // status_view shows the retry text.
        val mine = failing("POST user-detail") {
            val view = mineFragment(main).requireView()
            val status = view.findViewById<ViewGroup>(R.id.status_view)
            // Looks for a visible TextView child of status_view with the retry text, and keeps it
            // for the click below.
            waitUntil { retry = (0 until status.childCount).map { status.getChildAt(it) }
                .firstOrNull { it is TextView && it.visibility == View.VISIBLE && it.text.toString() == "網絡連接失敗，點擊重試" }; retry != null }
            view
        }
        // Outside failing, a retry must load the profile.
        retry!!.performClick()
        waitUntil { mine.text(R.id.name_txt_view) == me.nickname }
        val notes = page(mine.findViewById(R.id.temp_viewpager), 0)
        waitUntil { rows(notes) == 10 }
        // The retry reloads the lists too; their first pages are let in before paging on.
        Thread.sleep(500)
        idle()
        // The failed load-more must end. The next one must then ask for the same page, reaching 20
        // in order.
        failing("POST article-my-list") { more(notes.findViewById(R.id.refreshLayout), notes.findViewById(R.id.recyclerView)) }
        more(notes.findViewById(R.id.refreshLayout), notes.findViewById(R.id.recyclerView))
        waitUntil { rows(notes) == 20 }
        assertTrue(inOrder(ids(notes.findViewById(R.id.recyclerView))))

        // my collections: the empty tabs' replies, loaded alongside, leave the articles tab's load-more on
        mine.click(R.id.id_collection_button)
        // The collections screen is opened from the profile's button.
        val collection = next(main, IMineCollectionActivity::class.java)
        val collected = page(collection.findViewById(R.id.temp_viewpager), 0).findViewById<RecyclerView>(R.id.recycleView)
        // 41 collected notes leave further pages to load.
        waitUntil { collected.adapter!!.itemCount >= 10 }
        Thread.sleep(500)
        idle()
        val layout = collection.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val shown = collected.adapter!!.itemCount
        // A failed load-more must not leave the articles tab unable to load more, since the retry
        // below has to add rows.
        failing("POST collect-my-list") { more(layout, collected) }
        more(layout, collected)
        assertTrue(collected.adapter!!.itemCount > shown)
        assertTrue(inOrder(ids(collected)))

        val fans = start(IMineFansActivity::class.java)
        val fansPage = page(fans.findViewById(R.id.temp_viewpager), 1)
        waitUntil { rows(fansPage) == 10 }
        // A failed load-more on the fans tab must end; the retry then brings the 11th fan.
        failing("POST user-fans-list") { more(fans.findViewById(R.id.refreshLayout), fansPage.findViewById(R.id.recyclerView)) }
        more(fans.findViewById(R.id.refreshLayout), fansPage.findViewById(R.id.recyclerView))
        waitUntil { rows(fansPage) == 11 }

        // a user's page: the failed load-more ends too
        val home = start(IMineOthersActivity::class.java, Intent(main, IMineOthersActivity::class.java).putExtra("user_id", me.id.toString()))
        val homeNotes = page(home.findViewById(R.id.temp_viewpager), 1)
        val homeList = homeNotes.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rows(homeNotes) >= 10 }
        val homeShown = rows(homeNotes)
        // On a user's page, too, a failed load-more ends, and the next one adds rows in order.
        failing("POST article-visitor-list") { more(homeNotes.findViewById(R.id.refreshLayout), homeList) }
        more(homeNotes.findViewById(R.id.refreshLayout), homeList)
        assertTrue(rows(homeNotes) > homeShown)
        assertTrue(inOrder(ids(homeList)))
    }
}
