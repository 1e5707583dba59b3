/*
 * Tests the in-app chat with Robolectric against a running chat server. The app's
 * JWebSocketClientService is created and bound by hand, a ChatActivity is opened on a partner, and
 * the other users are driven as plain WebSocket clients (Party) that send frames and record every
 * frame they receive. Helpers call the backend's REST API for tokens, read the app's DataBean
 * store and lay out RecyclerView rows, so assertions see what the screen shows. ChatSession owns
 * the service and the parties for one test: a test sets `service` and makes parties through
 * `party`, and @After closes them and clears the screens' statics. Replies arrive on socket
 * threads, so the tests poll with waitUntil.
 */
package com.company.makmak.message

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.Media
import com.company.makmak.MyApp
import com.company.makmak.R
import com.company.makmak.StandIns
import com.company.makmak.adapter.ChatListAdapter
import com.company.makmak.db.bean.DataBean
import com.company.makmak.module.chat.EmojiBean
import com.company.makmak.picked
import com.company.makmak.service.JWebSocketClientService
import com.company.makmak.settle
import com.company.makmak.signIn
import com.company.makmak.ui.MainActivity
import com.company.makmak.ui.chat.ChatActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.util.AppUtils
import com.company.makmak.waitUntil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ServiceController
import java.io.File
import java.net.URI
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** A REST call to the stand-in backend as [token]'s user; returns the reply's data. */
internal fun api(path: String, token: String? = null): JsonObject {
    // Each call posts an empty body with no media type, so every parameter has to travel in the
    // path's query string.
    val request = Request.Builder().url(StandIns.server.apiUrl() + path).post(RequestBody.create(null, ByteArray(0)))
    if (token != null) request.header("Authorization", "Bearer $token")
    // A new OkHttpClient is made for each call. A reply with no body throws at `!!`, and a reply
    // without an object under "data" makes the non-null return throw, which ends the test.
    val body = OkHttpClient().newCall(request.build()).execute().body()!!.string()
    return JsonParser().parse(body).asJsonObject.getAsJsonObject("data")
}

/**
 * Logs in with the phone and password in the query and returns userInfo.api_token, the token that
 * Party's socket URL and api's Authorization header take.
 */
internal fun tokenOf(phone: String, password: String): String =
    api("account-login?phone=$phone&password=$password").getAsJsonObject("userInfo")["api_token"].asString

/** The other side of a chat: a plain socket client of the chat server logged in as another seeded user. */
internal class Party(phone: String, password: String) :
    WebSocketClient(URI(StandIns.chat.wsUrl() + "?api_token=" + tokenOf(phone, password))) {
    /**
     * Holds every received frame as JSON in arrival order. onMessage adds from the socket's thread
     * while the test thread filters the list in got, which is why a CopyOnWriteArrayList is used.
     */
    val frames = CopyOnWriteArrayList<JsonObject>()

    init {
        // Because connectBlocking runs in init, a Party returns from its constructor only after
        // the handshake has ended, so a test can call say at once.
        connectBlocking()
    }

    /**
     * A frame that is not a JSON object throws here on the socket thread and is not recorded.
     */
    override fun onMessage(message: String) {
        frames.add(JsonParser().parse(message).asJsonObject)
    }

    /**
     * Opens, closes and errors are ignored; tests look only at frames.
     */
    override fun onOpen(handshakedata: ServerHandshake?) {}
    override fun onClose(code: Int, reason: String?, remote: Boolean) {}
    override fun onError(ex: Exception?) {}

    /**
     * The text is sent as both msg and randomId, so the text also identifies the message. The
     * receiver is the user id `to`, and event is always 1.
     */
    fun say(to: Int, text: String) =
        send(Gson().toJson(mapOf("receive_user_id" to to, "type" to "text", "msg" to text, "randomId" to text, "event" to 1)))

    /** The data of the frames with this code. */
    fun got(code: Int): List<JsonObject> = frames.filter { it["code"].asInt == code }.map { it.getAsJsonObject("data") }
}

/** Does for the app what Android does on bindService: creates the chat service; then binds it as a login does. */
internal fun connectChat(): ServiceController<JWebSocketClientService> {
    val app = MyApp.instance
    // Robolectric creates the service but does not bind it. The next call registers the service's
    // binder, so that the app's bindService for this component receives it as it would on a
    // device.
    val service = Robolectric.buildService(JWebSocketClientService::class.java).create()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, JWebSocketClientService::class.java), service.get().onBind(Intent()))
    // The app then binds through its own code. The wait returns only once
    // MyApp.chatMessageReceive.client reports open, so the controller this returns belongs to a
    // connected chat.
    MyApp.instance.bindChatService()
    waitUntil { MyApp.chatMessageReceive.client?.isOpen == true }
    return service
}

/**
 * Captures the client before unbinding, so that client can be closed after the service is gone,
 * whatever the field holds by then. A null service (a test that never connected) skips the
 * destroy.
 */
internal fun closeChat(service: ServiceController<JWebSocketClientService>?) {
    val client = MyApp.chatMessageReceive.client
    MyApp.instance.unbindChatService()
    service?.destroy()
    client?.closeBlocking()
}

/** Opens the chat as AppUtils.jumIm does and waits until its emoji (and so its UI) are loaded. */
internal fun openChat(intent: Intent): ChatActivity {
    // setup() takes the activity through create, start and resume. The wait then polls until
    // rv_chat_list has an adapter, and only after that may tests read chat.list.
    val chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    waitUntil { chat.findViewById<RecyclerView>(R.id.rv_chat_list).adapter != null }
    return chat
}

/**
 * Builds the chat intent with the partner's user id, an empty avatar and a nickname.
 */
internal fun chatWith(id: Int, nickname: String) = Intent(MyApp.instance, ChatActivity::class.java)
    .putExtra("id", id).putExtra("headimg", "").putExtra("nickname", nickname)

/**
 * Returns every row of the app's chat store across all chats and accounts, which is why tests
 * filter by text or by a tag.
 */
internal fun stored(): List<DataBean> = MyApp.instance.dataDao.queryAll()

/** Rows laid out in a list: the texts of each row. */
internal fun rows(list: ViewGroup): List<View> {
    // Calls settle() first so that pending layout has run. Only the rows attached as children are
    // returned, not every adapter item.
    settle()
    return (0 until list.childCount).map { list.getChildAt(it) }
}

internal fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The texts a row shows, in layout order. */
private fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOf()
}

/** A chat test's socket and other sides, closed after it, and the screens' statics, which outlive a test. */
abstract class ChatSession {
    /**
     * Set by a test after connectChat. It stays null when no chat was connected, and closeChat
     * accepts that.
     */
    internal var service: ServiceController<JWebSocketClientService>? = null
    /**
     * Every Party made through party(), closed after the test.
     */
    internal val parties = mutableListOf<Party>()

    internal fun party(phone: String, password: String) = Party(phone, password).also { parties.add(it) }

    @Before
    fun clean() {
        // These statics outlive an activity, so without this an earlier test's screens would still
        // be seen; the statics are cleared both before and after each test.
        PopActivityCollector.activities.clear()
        ChatActivity.instancet = null
        MainActivity.instancet = null
    }

    @After
    fun close() {
        // Closes the app's chat first, then the other sides' sockets, and then clears the statics.
        closeChat(service)
        parties.forEach { it.closeBlocking() }
        clean()
    }
}

/**
 * Ben (62345678) is user 2 and Cai (13800000000) is user 3; signIn() with no arguments signs in
 * user 1, as the user_id checks show. The qualifier gives a 360x740 dp screen, so rows lay out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
class ChatTest : ChatSession() {
    /**
     * Fills et_content and clicks btn_send, the same path a typing user takes.
     */
    private fun send(chat: ChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.et_content).setText(text)
        chat.findViewById<View>(R.id.btn_send).performClick()
    }

    @Test
    fun twoUsersExchangeTextEmojiPictureAndVoice() {
        signIn()
        val ben = party("62345678", "secret2")
        service = connectChat()
        val chat = openChat(chatWith(2, "Ben"))
        val list = chat.findViewById<RecyclerView>(R.id.rv_chat_list)

        send(chat, "hello ben")
        // Passes only when Ben has a code 200 frame carrying this text with sender id 1.
        waitUntil { ben.got(200).any { it["msg"].asString == "hello ben" && it.getAsJsonObject("user")["user_id"].asInt == 1 } }
        // Waits for the local row to turn SENT; after that, its row's progress view must be
        // hidden.
        waitUntil { chat.list.last().sentStatus == "SENT" }
        assertFalse(rows(list).last().findViewById<View>(R.id.chat_item_progress).isShown)

        ben.say(1, "hi ada")
        waitUntil { chat.list.last().msg == "hi ada" }
        assertEquals("hi ada", rows(list).last().text(R.id.chat_item_content_text))
        // A received message is stored with receive_user_id null and the sender in user_id, the
        // same shape the store() helper further down builds for received rows.
        assertTrue(stored().any { it.msg == "hi ada" && it.receive_user_id == null && it.user_id == 2 })

        // The second page of emoji sends its own (the 22nd) emoji.
        chat.findViewById<View>(R.id.ivEmo).performClick()
        val pager = chat.findViewById<ViewPager>(R.id.vp_emoji)
        // Index 1 is the second emoji page. The page is then found by its first emoji matching
        // mListEmoji[21], so the test does not depend on the order of the pager's children.
        pager.currentItem = 1
        val page = rows(pager).map { it as RecyclerView }
            .first { ((it.adapter as BaseQuickAdapter<*, *>).data[0] as EmojiBean).remark == chat.mListEmoji[21].remark }
        rows(page)[0].performClick()
        // The frame Ben gets has type emotion, with the emoji's remark in msg_extras.
        waitUntil { ben.got(200).any { it["type"].asString == "emotion" && it["msg_extras"].asString == chat.mListEmoji[21].remark } }

        // A picture picked from the gallery: the picker's content Uri resolves to a file of the media store.
        val app = MyApp.instance
        // Granting these permissions lets the photo, camera and voice paths run without a runtime
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        val picture = File(app.cacheDir, "pick.png")
        // Copies a bundled PNG into the cache so that picked() has a real file to serve through
        // the Media provider registered under the "media" authority.
        javaClass.getResourceAsStream("/standin/server/pictures/spot1.png")!!.use { input -> picture.outputStream().use { input.copyTo(it) } }
        Robolectric.setupContentProvider(Media::class.java, "media")
        // A picked Uri whose store row holds no path sends nothing.
        chat.findViewById<View>(R.id.rlPhoto).performClick()
        // Completes the picker the click started with RESULT_OK, as the gallery would.
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://media/external/images/media/2")))
        chat.findViewById<View>(R.id.rlPhoto).performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(picked(picture)))
        // An image frame's msg is the uploaded URL, so a prefix of the server's base URL shows
        // that the picture was uploaded before it was sent.
        waitUntil { ben.got(200).any { it["type"].asString == "image" && it["msg"].asString.startsWith(StandIns.server.baseUrl()) } }

        // A voice message: hold the button, the microphone writes the file, release after a second.
        chat.findViewById<View>(R.id.ivAudio).performClick()
        val record = chat.findViewById<View>(R.id.btnAudio)
        // The ivAudio click must switch input to voice, which makes btnAudio visible.
        assertEquals(View.VISIBLE, record.visibility)
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // audioFile is read by reflection, and the test writes 2048 bytes into it, so the file is
        // not empty when the finger lifts.
        val file = record.javaClass.getDeclaredField("audioFile").apply { isAccessible = true }.get(record) as File
        file.writeBytes(ByteArray(2048) { it.toByte() })
        // The hold lasts more than 1100 ms, so the duration sent in msg_extras is "1".
        Thread.sleep(1100)
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        waitUntil { ben.got(200).any { it["type"].asString == "audio" && it["msg_extras"].asString == "1" } }
        // Every message of this chat (text, emoji, image and voice) must end acknowledged.
        waitUntil { chat.list.all { it.sentStatus == "SENT" } }
    }

    @Test
    fun offlineMessagesArriveInOneBatchAndHistoryPagesFromTheStore() {
        signIn()
        val cai = party("13800000000", "secret3")
        // A per-run tag tells this run's messages apart from any left in the server or the store
        // by earlier runs.
        val tag = System.nanoTime().toString()
        (1..12).forEach { cai.say(1, "$tag $it") }
        // Waits until Cai has a code 1 frame for each of the 12 messages before the app connects,
        // so all 12 wait on the server for user 1.
        waitUntil { cai.got(1).count { it["msg"].asString.startsWith(tag) } == 12 }

        service = connectChat()
        // Once connected, all 12 messages land in the store, and none is read because no chat is
        // open.
        waitUntil { stored().count { it.msg.startsWith(tag) } == 12 }
        assertTrue(stored().filter { it.msg.startsWith(tag) }.none { it.isRead })

        val chat = openChat(chatWith(3, "Cai"))
        val mine = { chat.list.filter { it.msg.startsWith(tag) }.map { it.msg } }
        // The chat opens on the newest ten (3 to 12), oldest first.
        assertEquals((3..12).map { "$tag $it" }, mine())
        // One more comes in while the chat is open; the older page still follows on from the oldest row shown.
        cai.say(1, "$tag 13")
        waitUntil { chat.list.last().msg == "$tag 13" }
        val list = chat.findViewById<RecyclerView>(R.id.rv_chat_list)
        // Scrolling to row 0 loads the older page. It must follow on from row 3 even though row 13
        // came in later, giving 1 to 13 with no gap and no repeat.
        list.scrollToPosition(0)
        waitUntil { mine().size >= 13 }
        assertEquals((1..13).map { "$tag $it" }, mine())
        // Messages shown in the open chat end stored as read.
        assertTrue(stored().filter { it.msg.startsWith(tag) }.all { it.isRead })

        // Another account on the same phone sees none of it in its own chat with Cai.
        signIn("62345678", "secret2")
        // This is the same store under another account, so the chat has to filter by the signed-in
        // user.
        assertTrue(openChat(chatWith(3, "Cai")).list.none { it.msg.startsWith(tag) })
    }

    @Test
    fun theSocketReconnectsAfterItCloses() {
        signIn()
        val ben = party("62345678", "secret2")
        service = connectChat()
        val chat = openChat(chatWith(2, "Ben"))
        // Later, isOpen is read on this same captured client object.
        val client = MyApp.chatMessageReceive.client!!
        client.closeBlocking()
        // The service's heartbeat finds the socket closed and reconnects it; as in the app, a tick
        // comes every few seconds until it has.
        var tick = 0L
        // Waits at most 30 s of real time. At most once every 3 s, each pass moves the main
        // looper's clock 10 s ahead, which runs any heartbeat posted to it.
        waitUntil(30000) {
            if (System.currentTimeMillis() - tick > 3000) {
                tick = System.currentTimeMillis()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            }
            client.isOpen
        }
        send(chat, "after reconnect")
        waitUntil { ben.got(200).any { it["msg"].asString == "after reconnect" } }
    }

    @Test
    fun anAckMarksOnlyTheMessageWithItsRandomId() {
        signIn()
        service = connectChat()
        val chat = openChat(chatWith(2, "Ben"))
        send(chat, "first")
        waitUntil { chat.list.last().sentStatus == "SENT" }
        send(chat, "second")
        // Right after sending, the second message is still SENDING while the first stays SENT, so
        // an ack changes only the row with its own randomId.
        assertEquals(listOf("SENT", "SENDING"), chat.list.takeLast(2).map { it.sentStatus })
        val second = chat.list.last().randomId
        waitUntil { chat.list.last().sentStatus == "SENT" }
        // The stored copy of the second message, found by its randomId, must also end SENT.
        assertEquals("SENT", stored().single { it.randomId == second }.sentStatus)
    }

    @Test
    fun messagesSeenInTheOpenChatAreStoredReadOthersCountAsUnread() {
        signIn()
        val ben = party("62345678", "secret2")
        val cai = party("13800000000", "secret3")
        service = connectChat()
        // MainActivity is opened on the message tab so the conversation list is live while the
        // messages come in.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.rb_message).performClick()
        // Ben's chat stays open while both users speak, so only Ben's message counts as seen.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, chatWith(2, "Ben")).setup()
        waitUntil { chat.get().findViewById<RecyclerView>(R.id.rv_chat_list).adapter != null }
        ben.say(1, "seen")
        waitUntil { stored().any { it.msg == "seen" } }
        cai.say(1, "unseen")
        waitUntil { stored().any { it.msg == "unseen" } }
        assertTrue(stored().single { it.msg == "seen" }.isRead)
        assertFalse(stored().single { it.msg == "unseen" }.isRead)

        // The chat is closed before the list is read after a resume.
        chat.pause().stop().destroy()
        main.pause().resume()
        val list = main.get().findViewById<RecyclerView>(R.id.message_chat_list)
        val unread = rows(list).associate { it.text(R.id.nickname) to (it.findViewById<View>(R.id.unread).visibility == View.VISIBLE) }
        // Cai is unread and Ben is not. Cai's message came last, so Cai's row leads the
        // newest-first list.
        assertEquals(mapOf("Cai" to true, "Ben" to false), unread)
        assertEquals(listOf("Cai", "Ben"), (list.adapter as ChatListAdapter).data.map { it.user_nickname })
    }

    /** Stored rows of every kind show, a video or a file as its label; each chat's first row has its time header, whatever another chat showed before. */
    @Test
    fun storedRowsOfEveryKindShowAndEachChatBeginsWithItsTime() {
        signIn()
        // Rows are keyed by gby, the string of my id followed by the partner's id; for example,
        // users 1 and 3 give "13".
        val me = AppUtils().getUserInfo()!!.id
        fun store(partner: Int, sent: Boolean, type: String, time: String) = MyApp.instance.dataDao.add(DataBean().also {
            it.mid = me; it.gby = "$me$partner"; it.type = type; it.msg = "a $type"; it.time = time; it.sentStatus = "SENT"
            it.randomId = "$type $time"; it.user_avatarUrl = ""; it.user_nickname = ""
            // A sent row carries the partner in receive_user_id; a received row carries the
            // partner in user_id.
            if (sent) it.receive_user_id = partner else it.user_id = partner
        })
        store(2, false, "text", "2020-01-02 10:00:00")
        store(3, false, "video", "2020-01-02 10:00:00")
        store(3, true, "file", "2020-01-02 10:00:00")
        store(3, false, "text", "2020-01-02 11:00:00")
        // Ben's chat is opened first, so the Cai chat shows that its first row still gets a time
        // header after another chat has been shown.
        openChat(chatWith(2, "Ben"))
        val list = openChat(chatWith(3, "Cai")).findViewById<RecyclerView>(R.id.rv_chat_list)
        // The header shows minutes. The second row, in the same minute as the first, has no
        // header; the third, an hour later, has one.
        assertEquals(listOf("2020-01-02 10:00", null, "2020-01-02 11:00"),
            rows(list).map { it.findViewById<TextView>(R.id.item_tv_time).run { if (visibility == View.VISIBLE) text.toString() else null } })
        // texts(it).last() is the row's last TextView. A video and a file show fixed labels
        // instead of their msg.
        assertEquals(listOf("視頻消息", "文件消息", "a text"), rows(list).map { texts(it).last() })
    }

    @Test
    fun theChatServiceClosesItsSocketWhenItIsDestroyed() {
        signIn()
        service = connectChat()
        val client = MyApp.chatMessageReceive.client!!
        // The service is destroyed while still bound. Setting the field to null makes close() skip
        // a second destroy.
        service!!.destroy()
        service = null
        waitUntil { client.isClosed }
    }

    @Test
    fun aChatWithoutAStoredUserClosesAtOnce() {
        // StandIns is initialised but no one signs in, so no user is stored when the chat is set
        // up.
        StandIns
        val chat = Robolectric.buildActivity(ChatActivity::class.java, chatWith(2, "Ben")).setup().get()
        assertTrue(chat.isFinishing)
    }
}
