package com.company.makmak

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.company.makmak.module.LoginTask
import com.company.makmak.module.bean.UserBean
import com.company.makmak.net.Rcb
import com.company.makmak.util.AppUtils
import com.google.gson.Gson
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import standin.server.ChatServer
import standin.server.StandInServer
import java.io.File
import java.time.Duration

/** The stand-in servers, started once per test JVM; the app's base URLs point at them. */
object StandIns {
    val server = StandInServer()
    val chat = ChatServer(server)

    init {
        server.start(0)
        chat.start(0)
        System.setProperty("makmak.baseUrl", server.apiUrl())
        System.setProperty("makmak.wsBaseUrl", chat.wsUrl())
    }
}

/** Runs [block] while the stand-in backend answers [endpoint] (as "GET cart-index") with a server error. */
fun <T> failing(endpoint: String, block: () -> T): T {
    @Suppress("UNCHECKED_CAST")
    val handlers = StandInServer::class.java.getDeclaredField("handlers").apply { isAccessible = true }
        .get(StandIns.server) as MutableMap<String, StandInServer.Handler>
    val real = handlers.getValue(endpoint)
    handlers[endpoint] = StandInServer.Handler { throw IllegalStateException("server error") }
    try {
        return block()
    } finally {
        handlers[endpoint] = real
    }
}

/** Runs [block] with the stand-in backend down, as with no network; it comes back on the same port. */
fun <T> offline(block: () -> T): T {
    val port = java.net.URL(StandIns.server.apiUrl()).port
    StandIns.server.stop()
    try {
        return block()
    } finally {
        StandIns.server.start(port)
    }
}

/** Runs pending frames so new rows are laid out. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/** The activity [activity] started last, which must be a [cls]. */
fun next(activity: Activity, cls: Class<*>): Intent {
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(cls.name, intent.component!!.className)
    return intent
}

/** Lets a second at a time go by until a refresh layout's [content] is back in place and [done] holds: the refresh or load is over, and any load it set off. */
fun waitUntilInPlace(content: View, done: () -> Boolean = { true }) =
    waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); done() && content.translationY == 0f }

/** Whether [image] shows the drawable [res]. */
fun shows(image: ImageView, res: Int) = image.drawable.constantState == image.context.getDrawable(res)!!.constantState

/** Runs the main looper until [done] holds: replies come in on other threads and are posted to it. */
fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Draws the activity's window into target/screens/<name>.png and returns the file. */
fun screenshot(activity: Activity, name: String): File {
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    val file = File("target/screens/$name.png")
    file.parentFile.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** Logs a seeded user in through the app's own login task and stores the reply as LoginPresenter does. */
fun signIn(phone: String = "61234567", password: String = "secret1") {
    StandIns
    var done = false
    LoginTask().getLogin(object : Rcb<UserBean> {
        override fun onNext(t: UserBean) {
            AppUtils().setStringValue("token", t.data.token.token)
            AppUtils().setStringValue("userInfo", Gson().toJson(t.data.userInfo))
            done = true
        }

        override fun onError(msg: String) {
            throw AssertionError(msg)
        }
    }, phone, password)
    waitUntil { done }
}

/** Runs one of the app's own task calls and returns its reply. */
fun <T> await(call: (Rcb<T>) -> Unit): T {
    var reply: T? = null
    call(object : Rcb<T> {
        override fun onNext(t: T) { reply = t }
        override fun onError(msg: String) = throw AssertionError(msg)
    })
    waitUntil { reply != null }
    return reply!!
}

/** The device's media store, as the picker's content Uris are read through it: each Uri names its file, see [picked]. */
class Media : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(uri.getQueryParameter("path"))) }
    override fun getType(uri: Uri): String? = "image/png"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/** The media store's Uri of [file], as the system picker hands it back (with [Media] set up under "media"). */
fun picked(file: File): Uri = Uri.parse("content://media/external/images/media/1?path=" + Uri.encode(file.absolutePath))

/** Runs [block] and returns what the app's reply handlers threw meanwhile: RxJava passes it to its error handler, which on a device ends the app. */
fun crashesWhile(block: () -> Unit): List<Throwable> {
    val thrown = mutableListOf<Throwable>()
    RxJavaPlugins.setErrorHandler { thrown.add(it) }
    try {
        block()
    } finally {
        RxJavaPlugins.setErrorHandler(null)
    }
    return thrown
}
