/*
 * Tests the message tab of MainActivity with Robolectric: its entries to comments, follows, likes
 * and notices; the conversation list drawn from the chat store; and a push notification that opens
 * the tab. Before signIn, the data is set up as other users through ChatTest's api and tokenOf
 * helpers. ChatSession clears the screens' statics and closes any chat around each test. Loads
 * come back asynchronously, so lists are read only once their adapters reach a count.
 */
package com.company.makmak.message

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.company.makmak.MyApp
import com.company.makmak.R
import com.company.makmak.signIn
import com.company.makmak.ui.MainActivity
import com.company.makmak.ui.article.IArticleDetailsActivity
import com.company.makmak.ui.chat.ChatActivity
import com.company.makmak.ui.message.CommentActivity
import com.company.makmak.ui.message.ConcernsActivity
import com.company.makmak.ui.message.MesasageFragment
import com.company.makmak.ui.message.SystemAnnouncementActivity
import com.company.makmak.ui.message.ZanCollectActivity
import com.company.makmak.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
class MessageTabTest : ChatSession() {
    /** Toggles on the server until the toggle stands as "add". */
    private fun add(path: String, token: String) {
        // The server answers each toggle with type "add" or "del". A "del" means this call removed
        // a toggle left from an earlier run, so one more call adds it back.
        if (api(path, token)["type"].asString == "del") api(path, token)
    }

    private fun messageTab(): ActivityController<MainActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.rb_message).performClick()
        // The click switches fragments, so tests wait until messageFragment is visible before
        // reading its views.
        waitUntil { main.get().messageFragment?.isVisible == true }
        return main
    }

    private fun list(activity: android.app.Activity, atLeast: Int): RecyclerView {
        // All four list screens use temp_recyclerview. The wait polls until at least atLeast items
        // have loaded.
        val list = activity.findViewById<RecyclerView>(R.id.temp_recyclerview)
        waitUntil { list.adapter!!.itemCount >= atLeast }
        return list
    }

    @Test
    fun messageCentreEntriesOpenTheirListsAndTheCommentsPage() {
        val ben = tokenOf("62345678", "secret2")
        val tag = System.nanoTime().toString()
        (1..11).forEach { api("article-comment-add?article_id=1&content=$tag-$it", ben) }
        add("article-like-addordelete?tb=articles&tb_id=1", ben)
        add("user-attention-addordelete?id=1", tokenOf("13800000000", "secret3"))
        signIn()
        val main = messageTab().get()
        val opened = listOf(R.id.message_comments_view, R.id.message_concerns_view, R.id.message_zan_collect_view, R.id.message_system_view)
            .map { main.findViewById<View>(it).performClick(); shadowOf(main).nextStartedActivity }
        assertEquals(listOf(CommentActivity::class.java, ConcernsActivity::class.java, ZanCollectActivity::class.java,
            SystemAnnouncementActivity::class.java).map { it.name }, opened.map { it.component!!.className })

        val comments = Robolectric.buildActivity(CommentActivity::class.java, opened[0]).setup().get()
        val commentList = list(comments, 10)
        // The first page holds 10 of the 11 comments, newest first.
        assertEquals(10, commentList.adapter!!.itemCount)
        assertEquals("$tag-11", rows(commentList)[0].text(R.id.content))
        // A small scroll and then a very large one reach the end of the list, which loads the next
        // page.
        commentList.scrollBy(0, 10)
        commentList.scrollBy(0, 100000)
        waitUntil { commentList.adapter!!.itemCount > 10 }
        commentList.scrollToPosition(0)
        rows(commentList)[0].performClick()
        val article = shadowOf(comments).nextStartedActivity
        assertEquals(IArticleDetailsActivity::class.java.name, article.component!!.className)
        // The article id arrives as the string extra "1".
        assertEquals("1", article.getStringExtra("id"))

        val concerns = Robolectric.buildActivity(ConcernsActivity::class.java, opened[1]).setup().get()
        assertEquals("Cai", rows(list(concerns, 1))[0].text(R.id.nickname))
        val likes = Robolectric.buildActivity(ZanCollectActivity::class.java, opened[2]).setup().get()
        assertTrue(rows(list(likes, 1))[0].text(R.id.remark).startsWith("點贊"))
        val notices = Robolectric.buildActivity(SystemAnnouncementActivity::class.java, opened[3]).setup().get()
        // The two newest notices come first.
        assertEquals(listOf("New routes", "Welcome"), rows(list(notices, 2)).take(2).map { it.text(R.id.title) })
    }

    @Test
    fun theConversationListShowsTheChatStoreNewestFirstWithUnreadMarks() {
        signIn()
        val ben = party("62345678", "secret2")
        val cai = party("13800000000", "secret3")
        service = connectChat()
        val controller = messageTab()
        val main = controller.get()
        ben.say(1, "from ben")
        waitUntil { stored().any { it.msg == "from ben" } }
        cai.say(1, "from cai")
        waitUntil { stored().any { it.msg == "from cai" } }

        val list = main.findViewById<RecyclerView>(R.id.message_chat_list)
        // There are two conversations, one for each sender.
        waitUntil { list.adapter!!.itemCount == 2 }
        val shown = rows(list)
        // Cai wrote last, so Cai's row leads.
        assertEquals(listOf("Cai", "Ben"), shown.map { it.text(R.id.nickname) })
        assertEquals(listOf("from cai", "from ben"), shown.map { it.text(R.id.msg) })
        assertTrue(shown.all { it.findViewById<View>(R.id.unread).visibility == View.VISIBLE })

        shown[1].performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, open.component!!.className)
        assertEquals(2, open.getIntExtra("id", 0))
        assertEquals("Ben", open.getStringExtra("nickname"))
        val chat = openChat(open)
        assertEquals("from ben", chat.list.last().msg)
        // After Ben's chat was opened, a pause and resume reload the list: Ben's unread mark is
        // gone and Cai's stays.
        controller.pause().resume()
        assertEquals(listOf(true, false), rows(list).map { it.findViewById<View>(R.id.unread).visibility == View.VISIBLE })
    }

    @Test
    fun anOpenedPushWithType5ShowsTheMessageTab() {
        signIn()
        val app = MyApp.instance
        // Broadcasts the JPush notification-opened action, limited to the app's package, with
        // extra JSON type 5. The wait below expects the app to start an activity in answer.
        app.sendBroadcast(Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.packageName)
            .setPackage(app.packageName).putExtra("cn.jpush.android.EXTRA", "{\"type\":5}"))
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // The started intent is fed to a real MainActivity, which must show MesasageFragment with
        // rb_message checked.
        waitUntil { main.supportFragmentManager.fragments.any { it is MesasageFragment && it.isVisible } }
        assertTrue(main.findViewById<RadioButton>(R.id.rb_message).isChecked)
    }
}
