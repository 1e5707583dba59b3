/*
 * Drives the article screens against the StandIns server: story and note details, follow and
 * collect, comments and replies, paging of comment and article lists, and strategies. Each test
 * first makes its data through the app's own ArticleTask calls via api(), which signs in as one
 * user, fires n calls and blocks until every reply has come. It then signs in as the viewer, opens
 * a screen with start() or details() and polls with waitUntil until the views show the server's
 * answer. rowViews, texts, rows and row read what is bound on screen, and more, pullUp and
 * failedMore drive load-more by scrolling the refresh layout's content to its end and dragging up.
 * Server data outlives each test, so rows are found by their text, often made unique with stamp(),
 * rather than by position.
 */
package com.company.makmak.article

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.company.makmak.adapter.ArticleAdapter
import com.company.makmak.failing
import com.company.makmak.module.bean.ArticleCommentData
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.next
import com.company.makmak.R
import com.company.makmak.settle
import com.company.makmak.shows
import com.company.makmak.StandIns
import com.company.makmak.module.ArticleTask
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.net.Rcb
import com.company.makmak.signIn
import com.company.makmak.ui.article.ArticleFragment
import com.company.makmak.ui.article.IArticleCommentsAllActivity
import com.company.makmak.ui.article.IArticleDetailsActivity
import com.company.makmak.ui.article.IArticleStrategyActivity
import com.company.makmak.ui.login.LoginActivity
import com.company.makmak.ui.MainActivity
import com.company.makmak.ui.mine.IMineOthersActivity
import com.company.makmak.ui.spots.ISpotsDetailsActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.waitUntil
import com.company.makmak.waitUntilInPlace
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ArticleTest {

    /**
     * A story (article 1) shows trip info, a directory and related articles; a note (article 2)
     * shows none of these.
     */
    @Test
    fun storyDetailsShowBlocksTagsTripInfoDirectoryAndRelatedArticles() {
        // details() starts the details screen for the given article id, and the data loads
        // asynchronously.
        val story = details("1")
        // Waits for both the title and the related list, so the following assertions never read a
        // half-filled screen.
        waitUntil { title(story) == "Two days in the old town" && rows(story, R.id.article_recyclerView).isNotEmpty() }
        // Flattening every bound row's visible texts gives the blocks in order: each day's
        // heading, its text, then its spot.
        assertEquals(listOf("Day 1", "Up the stairs to the old facade early, before the crowds.", "Ruins Square", "Day 2",
            "Fort Hill, then noodles.", "Fort Hill"), rows(story, R.id.recyclerView).flatten())
        assertEquals(listOf("#history", "#walk"), texts(story.findViewById(R.id.guigeContainer)))
        // The three trip-info fields, read in this order.
        assertEquals(listOf("2024-03-02", "2", "800"),
            listOf(R.id.outTime_txt_view, R.id.numberDays_txt_view, R.id.capita_txt_view).map { story.findViewById<TextView>(it).text.toString() })
        // The trip-info block shows for the story; the note below expects it GONE.
        assertEquals(View.VISIBLE, story.findViewById<View>(R.id.article_info_bg_view).visibility)

        // Tapping the directory toggle opens the panel, which numbers each day heading as "01/",
        // "02/" and so on.
        story.findViewById<View>(R.id.directory_show_bg_view).performClick()
        assertEquals(View.VISIBLE, story.findViewById<View>(R.id.directory_bg_view).visibility)
        assertEquals(listOf("01/", "Day 1", "02/", "Day 2"), rows(story, R.id.directory_recyclerView).flatten())
        // Tapping the panel's background closes it again.
        story.findViewById<View>(R.id.directory_bg_view).performClick()
        assertEquals(View.GONE, story.findViewById<View>(R.id.directory_bg_view).visibility)

        // next() yields the intent the tap started, with the class of the screen it should open;
        // the spot block opens spot 1.
        item(story, R.id.recyclerView, 2).performClick()
        assertEquals("1", next(story, ISpotsDetailsActivity::class.java).getStringExtra("id"))
        // Tapping the author's name opens that user's page, user 1.
        story.findViewById<View>(R.id.nikeName_txt_view).performClick()
        assertEquals("1", next(story, IMineOthersActivity::class.java).getStringExtra("user_id"))

        // Other tests add newer notes at the story's spots, so the walk may be on a later page.
        while (rows(story, R.id.article_recyclerView).none { "A guide to the heritage walk" in it }) {
            // Remembers the count so that the wait below needs at least one new row from the page
            // that was asked for.
            val shown = rows(story, R.id.article_recyclerView).size
            more(story.window.decorView)
            waitUntil { rows(story, R.id.article_recyclerView).size > shown }
        }
        // Found by text because its position depends on what other tests have added.
        val related = rows(story, R.id.article_recyclerView).indexOfFirst { "A guide to the heritage walk" in it }
        item(story, R.id.article_recyclerView, related).performClick()
        // The related article loads into this same screen, so the title of the story activity
        // changes.
        waitUntil { title(story) == "A guide to the heritage walk" }
        assertEquals(listOf("#history"), texts(story.findViewById(R.id.guigeContainer)))

        // Article 2 is a note: no trip info, and the directory toggle is INVISIBLE, which keeps
        // its space in the layout.
        val note = details("2")
        waitUntil { title(note) == "Morning on the coast trail" }
        assertEquals(listOf("Flat, quiet and windy. Bring water.", "Coast Trail"), rows(note, R.id.recyclerView).flatten())
        assertEquals(View.GONE, note.findViewById<View>(R.id.article_info_bg_view).visibility)
        assertEquals(View.INVISIBLE, note.findViewById<View>(R.id.directory_show_bg_view).visibility)
        // Here block 0 carries the spot, which is spot 3.
        item(note, R.id.recyclerView, 0).performClick()
        assertEquals("3", next(note, ISpotsDetailsActivity::class.java).getStringExtra("id"))
    }

    @Test
    fun followAndCollectToggleFromTheRepliesAndNeedALogin() {
        // No user has signed in yet in this test, so both follow and collect lead to the login
        // screen.
        val out = details("1")
        waitUntil { title(out) == "Two days in the old town" }
        out.findViewById<View>(R.id.user_fans_txt_view).performClick()
        next(out, LoginActivity::class.java)
        out.findViewById<View>(R.id.collection_image_view).performClick()
        next(out, LoginActivity::class.java)

        // Signs in as Ben before opening the page again.
        signIn("62345678", "secret2")
        val page = details("1")
        waitUntil { title(page) == "Two days in the old town" }
        val fans = page.findViewById<TextView>(R.id.user_fans_txt_view)
        // The follow state stays on the server between runs, so the label may start as either of
        // the two; the set check below holds both ways.
        val before = fans.text.toString()
        fans.performClick()
        waitUntil { fans.text.toString() != before }
        assertEquals(setOf("關注", "已關注"), setOf(before, fans.text.toString()))
        // A fresh screen reads the follow state back from the server and must show the label just
        // set.
        val again = details("1")
        waitUntil { title(again) == "Two days in the old town" }
        assertEquals(fans.text.toString(), again.findViewById<TextView>(R.id.user_fans_txt_view).text.toString())
        // The second tap returns the follow state to where it started.
        fans.performClick()
        waitUntil { fans.text.toString() == before }

        val icon = page.findViewById<ImageView>(R.id.collection_image_view)
        // collectAndBack works from either starting state of the icon.
        collectAndBack(icon)
    }

    @Test
    fun commentReplyToACommentAndToAReplyAndLikeAComment() {
        // Ada's comment on article 3 with one reply from Ben, "Ben answers"; the stamp keeps its
        // text distinct from earlier data.
        val (comment, _) = thread("Ada says ${stamp()}")
        signIn("13800000000", "secret3")
        // The first comment on an article shows its comment section.
        val first = details("4")
        // Article 4 must have no comments yet for the hidden section below to hold.
        waitUntil { title(first) == "A guide to the heritage walk" }
        assertEquals(View.GONE, first.findViewById<View>(R.id.comment_view).visibility)
        send(first, R.id.comment_edit_view, "First here")
        // commentDataArray is the screen's list of loaded comments; it fills once the post is
        // back.
        waitUntil { first.commentDataArray.isNotEmpty() }
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.comment_view).visibility)

        val page = details("3")
        waitUntil { rows(page, R.id.comment_recyclerView).any { comment in it } }
        send(page, R.id.comment_edit_view, "Cai was here")
        // A new comment on the article shows in the top row, index 0, together with the success
        // toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "評論成功" && rows(page, R.id.comment_recyclerView)[0].contains("Cai was here") }

        // Tapping a comment row makes its author the reply target, shown in the field's hint.
        row(page.findViewById(R.id.comment_recyclerView), comment).performClick()
        assertEquals("@Ada", page.findViewById<EditText>(R.id.comment_edit_view).hint.toString())
        send(page, R.id.comment_edit_view, "Thanks Ada")
        // The reply shows inside that comment's row, not as a new top-level row.
        waitUntil { texts(row(page.findViewById(R.id.comment_recyclerView), comment)).contains("Thanks Ada") }

        // replies() is the nested list in the comment's row; tapping a reply there targets that
        // reply's author.
        row(replies(page, comment), "Ben answers").performClick()
        assertEquals("@Ben", page.findViewById<EditText>(R.id.comment_edit_view).hint.toString())
        send(page, R.id.comment_edit_view, "Agreed Ben")
        // The nested row shows the reply marker, the target's name and the text together.
        waitUntil { texts(row(replies(page, comment), "Ben answers")).containsAll(listOf("回復", "Ben", "Agreed Ben")) }
        // In the data, the new reply hangs under "Ben answers" with Ben as touser.
        assertEquals("Ben", page.commentDataArray.first { it.content == comment }.reply.first { it.content == "Ben answers" }.reply[0].touser!!.nickname)
        // The reply is done: the next text is a comment on the article.
        send(page, R.id.comment_edit_view, "Back to the article")
        // After the reply is sent the target is cleared, so this text lands in row 0 as a comment
        // on the article.
        waitUntil { rows(page, R.id.comment_recyclerView)[0].contains("Back to the article") }

        // The comment is new, so its like count starts at "0": one tap gives "1", a second gives
        // "0" again.
        val like = row(page.findViewById(R.id.comment_recyclerView), comment)
        val count = { like.findViewById<TextView>(R.id.like_num).text.toString() }
        like.findViewById<View>(R.id.article_comment_like).performClick()
        waitUntil { count() == "1" }
        like.findViewById<View>(R.id.article_comment_like).performClick()
        waitUntil { count() == "0" }
    }

    @Test
    fun allCommentsAndTheRepliesOfOneCommentPageOnUntilNextPageUrlIsNull() {
        // Adds a comment "More n" to article 2 as the user passed to api().
        val more = { n: Int, rcb: Rcb<EmptyBean> -> ArticleTask().getArticleCommentAdd(rcb, mapOf("article_id" to "2", "content" to "More $n")) }
        // The ten calls run at once, so their order among themselves is not fixed.
        api("62345678", "secret2", 10) { n, it -> more(n, it) }
        // Runs only after all ten are back, so "More 10" is the newest: eleven comments, two pages
        // of 10.
        api("62345678", "secret2") { _, it -> more(10, it) }
        // Eleven replies: "Ben 0" to "Ben 9", then "Ben answers", again two pages of 10.
        val (comment, id) = thread("Long thread ${stamp()}", replies = 11)
        signIn("13800000000", "secret3")
        val note = details("2")
        waitUntil { rows(note, R.id.comment_recyclerView).isNotEmpty() }
        note.findViewById<View>(R.id.showComment_txt_view).performClick()
        // The all-comments screen opened from an article carries type "0".
        val all = open(next(note, IArticleCommentsAllActivity::class.java)) as IArticleCommentsAllActivity
        assertEquals("0", all.intent.getStringExtra("type"))
        waitUntil { all.findViewById<RecyclerView>(R.id.comment_all_recyclerView).adapter!!.itemCount == 10 }
        // A failed second page first, then pagesToTheEnd loads it properly.
        failedMore(all, "POST article-comment-all")
        pagesToTheEnd(all)
        // "More 10" was posted by Ben, so tapping it targets Ben.
        row(all.findViewById(R.id.comment_all_recyclerView), "More 10").performClick()
        assertEquals("@Ben", all.findViewById<EditText>(R.id.comment_all_edit_view).hint.toString())
        send(all, R.id.comment_all_edit_view, "Reply from the list")
        waitUntil { texts(row(all.findViewById(R.id.comment_all_recyclerView), "More 10")).contains("Reply from the list") }

        val page = details("3")
        waitUntil { rows(page, R.id.comment_recyclerView).any { comment in it } }
        // shown() picks the visible "show" link, since nested reply rows hold hidden views of the
        // same id.
        shown(row(page.findViewById(R.id.comment_recyclerView), comment), R.id.show_txt_view)!!.performClick()
        val thread = open(next(page, IArticleCommentsAllActivity::class.java)) as IArticleCommentsAllActivity
        // The same screen opened for one comment carries that comment's id.
        assertEquals(id, thread.intent.getStringExtra("id"))
        waitUntil { thread.findViewById<RecyclerView>(R.id.comment_all_recyclerView).adapter!!.itemCount == 10 }
        failedMore(thread, "POST article-comment-detail")
        pagesToTheEnd(thread)
        // The header shows the comment whose replies are listed.
        assertEquals(comment, thread.findViewById<TextView>(R.id.content_txt_view).text.toString())
        // The header like starts at "0" for a new comment, so one tap gives "1".
        thread.findViewById<View>(R.id.like_bg_view).performClick()
        waitUntil { thread.findViewById<TextView>(R.id.like_txt_view).text.toString() == "1" }
        row(thread.findViewById(R.id.comment_all_recyclerView), "Ben answers").performClick()
        send(thread, R.id.comment_all_edit_view, "To Ben in the thread")
        // In this screen the new reply shows first, at index 0, with marker, target and text.
        waitUntil { rows(thread, R.id.comment_all_recyclerView)[0].containsAll(listOf("回復", "Ben", "To Ben in the thread")) }
    }

    @Test
    fun anEmptyCommentIsNotSentAndOnesOwnReplyIsNotAnswered() {
        // Ada's comment id, reused for Cai's own reply and for opening the thread screen below.
        val (comment, id) = thread("Quiet thread ${stamp()}")
        // Cai replies to Ada's comment himself, so that reply is his own.
        api("13800000000", "secret3") { _, it ->
            ArticleTask().getArticleCommentRepliyAdd(it, mapOf("article_comment_id" to id, "reply_id" to "0", "reply_type" to "0", "content" to "Cai's own", "to_uid" to "1"))
        }
        signIn("13800000000", "secret3")
        val page = details("3")
        waitUntil { rows(page, R.id.comment_recyclerView).any { comment in it } }
        // Count of comments before the empty send; it must not change.
        val shown = page.commentDataArray.size
        ShadowToast.reset()
        // Sending an empty text must neither post nor toast.
        send(page, R.id.comment_edit_view, "")
        // The sleep and idle give a request, had one been sent, time to come back before the
        // checks.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getLatestToast())
        assertEquals(shown, page.commentDataArray.size)

        // Tapping one's own reply shows a toast and does not set a reply target.
        row(replies(page, comment), "Cai's own").performClick()
        assertEquals("無法評論自己", ShadowToast.getTextOfLatestToast())
        assertNotEquals("@Cai", page.findViewById<EditText>(R.id.comment_edit_view).hint.toString())

        // Opens the thread screen straight from an intent: comment id, with type "1".
        val thread = start(IArticleCommentsAllActivity::class.java) { putExtra("id", id); putExtra("type", "1") } as IArticleCommentsAllActivity
        waitUntil { rows(thread, R.id.comment_all_recyclerView).any { "Cai's own" in it } }
        // With no row tapped, a reply goes to the author of the comment on top (Ada, user 1).
        send(thread, R.id.comment_all_edit_view, "To the thread")
        waitUntil { thread.commentDataArray[0].content == "To the thread" }
        assertEquals("1", thread.commentDataArray[0].to_uid)
        // The hint with the comment's author as target; tapping one's own reply below must leave
        // it as it is.
        val hint = thread.findViewById<EditText>(R.id.comment_all_edit_view).hint
        ShadowToast.reset()
        row(thread.findViewById(R.id.comment_all_recyclerView), "Cai's own").performClick()
        assertEquals("無法評論自己", ShadowToast.getTextOfLatestToast())
        assertEquals(hint, thread.findViewById<EditText>(R.id.comment_all_edit_view).hint)
        send(thread, R.id.comment_all_edit_view, "Still to the thread")
        // The target is still the comment's author, user 1.
        waitUntil { thread.commentDataArray[0].content == "Still to the thread" }
        assertEquals("1", thread.commentDataArray[0].to_uid)
    }

    @Test
    fun aReboundRowShowsItsOwnReplyTargetAuthorAndAuthorBlock() {
        // Only the id of a new comment is needed; its text is not checked.
        val (_, id) = thread("Rebound ${stamp()}")
        signIn("13800000000", "secret3")
        val thread = start(IArticleCommentsAllActivity::class.java) { putExtra("id", id); putExtra("type", "1") } as IArticleCommentsAllActivity
        val list = thread.findViewById<RecyclerView>(R.id.comment_all_recyclerView)
        // Waits for the replies to load before tapping Ben's.
        waitUntil { rows(thread, R.id.comment_all_recyclerView).any { "Ben answers" in it } }
        row(list, "Ben answers").performClick()
        send(thread, R.id.comment_all_edit_view, "To Ben again")
        // The new reply is first in the data, so row 0 is the reply to Ben.
        waitUntil { thread.commentDataArray[0].content == "To Ben again" }
        // A reply to Ben, then a reply to no one in the same row view.
        val reply = rebind(list, 0, 1)
        // Rebound to row 1, the reply marker and target name must be empty rather than still
        // showing Ben.
        assertEquals(listOf("", ""), listOf(R.id.reply_txt_view, R.id.reply_nikeName_txt_view).map { reply.findViewById<TextView>(it).text.toString() })
        // A comment the server sends without a user.
        thread.commentDataArray.add(Gson().fromJson("{\"content\":\"Nobody's\",\"created_at\":\"2024-03-06 09:00:00\",\"user\":null}", ArticleCommentData::class.java))
        list.adapter!!.notifyDataSetChanged()
        // Rebinding from row 0 to that last item must give an empty name and no leftover from row
        // 0.
        assertEquals("", rebind(list, 0, thread.commentDataArray.size - 1).findViewById<TextView>(R.id.nickName).text.toString())

        // An article with no author (user id 0), then one with an author.
        val page = details("1")
        val related = page.findViewById<RecyclerView>(R.id.article_recyclerView)
        waitUntil { rows(page, R.id.article_recyclerView).isNotEmpty() }
        (related.adapter as ArticleAdapter).data.add(0, ArticleList(title = "No author"))
        related.adapter!!.notifyDataSetChanged()
        // Whatever binding the no-author item did to the author block, binding row 1 into the same
        // view must leave it visible.
        assertEquals(View.VISIBLE, rebind(related, 0, 1).findViewById<View>(R.id.user_info).visibility)
    }

    @Test
    fun theArticlesTabEndsAFailedPageAndAsksForItAgain() {
        // Ten more notes so the article lists run past one page.
        notes()
        // Sets the stored show_agreement value before MainActivity starts.
        AppUtils().setStringValue("show_agreement", "1")
        val main = start(MainActivity::class.java) {} as MainActivity
        main.findViewById<View>(R.id.rb_article).performClick()
        settle()
        // The articles tab's fragment, found among the fragments after the tab tap.
        val tab = main.supportFragmentManager.fragments.filterIsInstance<ArticleFragment>().single()
        val articles = tab.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The hot list above lengthens the page when it comes in, so the drag waits for it.
        waitUntil { articles.adapter!!.itemCount == 10 && tab.hotDataArray.isNotEmpty() }
        failedMore(tab.requireView(), "POST article-list")
        // The hot list's failure can end the load-more before the page's own failure is in.
        waitUntil { tab.page == 1 }
        // The failed page left the counter at 1, so the next drag asks for page 2 again.
        more(tab.requireView())
        waitUntil { articles.adapter!!.itemCount > 10 }
        assertEquals(2, tab.page)
    }

    @Test
    fun relatedArticlesAskForAFailedPageAgain() {
        // Ten more notes fill the related list past one page of 10.
        notes()
        val page = details("2")
        val related = page.findViewById<RecyclerView>(R.id.article_recyclerView)
        waitUntil { related.adapter!!.itemCount == 10 }
        failedMore(page, "POST article-list")
        more(page.window.decorView)
        waitUntil { related.adapter!!.itemCount > 10 }
        // articlePage is the related list's page counter, now 2 after the retry.
        assertEquals(2, page.articlePage)
    }

    @Test
    fun strategiesEndAFailedPageAndAskForItAgain() {
        // The strategies screen, opened without extras.
        val guides = start(IArticleStrategyActivity::class.java) {} as IArticleStrategyActivity
        waitUntil { guides.dataArray.isNotEmpty() }
        failedMore(guides, "POST article-list")
        // The failed page leaves the page counter at 1.
        assertEquals(1, guides.page)
    }
}

/** Ada comments [text] on article 3, Ben replies [replies] times, "Ben answers" last; returns the text and the comment id. */
private fun thread(text: String, replies: Int = 1): Pair<String, String> {
    // api() returns each reply's data as a map; the one call's "id" is the new comment's id.
    val id = api("61234567", "secret1") { _, it -> ArticleTask().getArticleCommentAdd(it, mapOf("article_id" to "3", "content" to text)) }[0]["id"].toString()
    // Each reply goes to the comment itself (reply_id "0") with Ada, user 1, as target.
    val reply = { content: String, rcb: Rcb<EmptyBean> ->
        ArticleTask().getArticleCommentRepliyAdd(rcb, mapOf("article_comment_id" to id, "reply_id" to "0", "reply_type" to "0", "content" to content, "to_uid" to "1"))
    }
    // With replies = 1 this makes no calls: api() with n = 0 returns at once.
    api("62345678", "secret2", replies - 1) { n, it -> reply("Ben $n", it) }
    // Sent after the others are all back, so "Ben answers" is the newest reply.
    api("62345678", "secret2") { _, it -> reply("Ben answers", it) }
    return text to id
}

/** Ben publishes ten notes on the Coast Trail (spot 3), so the article lists hold more than one page. */
private fun notes() = api("62345678", "secret2", 10) { n, it ->
    ArticleTask().getArticleAdd(it, mapOf("title" to "Coast note $n", "content" to "Wind and waves", "tag" to "[]",
        "upload_files_ids" to "[]", "travel_guide_id" to "3"))
}

/** Makes [n] calls of the app's own task as the given user, all at once, and returns the replies' data. */
private fun api(phone: String, password: String, n: Int = 1, call: (Int, Rcb<EmptyBean>) -> Unit): List<Map<*, *>> {
    // Every call runs as the user signed in here.
    signIn(phone, password)
    val got = arrayOfNulls<EmptyBean>(n)
    // Call k fills slot k, so replies keep the order of the calls, whatever order they arrive in.
    repeat(n) { k ->
        call(k, object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {
                got[k] = t
            }

            // An error reply fails the test with the server's message.
            override fun onError(msg: String) = throw AssertionError(msg)
        })
    }
    // Done only once every slot is filled.
    waitUntil { got.all { it != null } }
    // Each reply's data must be a JSON object, read as a map.
    return got.map { it!!.data as Map<*, *> }
}

/**
 * A number below 1,000,000 that makes test texts differ from data left on the server by earlier
 * runs.
 */
private fun stamp() = System.nanoTime() % 1000000

/** Loads page 1 (10 rows), scrolls to the end for the rest, then once more: no third page is asked for. */
private fun pagesToTheEnd(screen: IArticleCommentsAllActivity) {
    // The list, and the NestedScrollView that holds it as the refresh layout's first child.
    val list = screen.findViewById<RecyclerView>(R.id.comment_all_recyclerView)
    val scroll = screen.findViewById<ViewGroup>(R.id.refreshLayout).getChildAt(0) as NestedScrollView
    // Settles so the heights are laid out, scrolls to the bottom, then drags up to ask for more.
    val toEnd = {
        settle()
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        pullUp(screen.findViewById(R.id.refreshLayout))
    }
    waitUntil { list.adapter!!.itemCount == 10 }
    toEnd()
    // The second page of 10 gives more than 10 rows and page 2.
    waitUntil { list.adapter!!.itemCount > 10 && screen.page == 2 }
    // Back to the top, then to the end again: with no next page, page must stay 2.
    scroll.scrollTo(0, 0)
    toEnd()
    assertEquals(2, screen.page)
    // Leaves the list scrolled to the top for the caller.
    scroll.scrollTo(0, 0)
}

/** Asks for the next page while the stand-in answers [endpoint] with a server error; the load ends, the content comes back in place. */
private fun failedMore(screen: Activity, endpoint: String) = failedMore(screen.window.decorView, endpoint)

/**
 * failing() makes the endpoint answer with an error for the length of the block.
 */
private fun failedMore(root: View, endpoint: String) = failing(endpoint) {
    // Clears earlier toasts so that only this load's error counts.
    ShadowToast.reset()
    more(root)
    // waitUntilInPlace is given the content view, which must be back in place by the time the
    // error toast shows.
    waitUntilInPlace(content(root)) { ShadowToast.getTextOfLatestToast()?.contains("server error") == true }
}

/** Scrolls the page under [root]'s refresh layout to its end and drags up there, which asks for the next page. */
private fun more(root: View) {
    // Settles first so the content has its height before the scroll.
    settle()
    val scroll = content(root)
    // Only a NestedScrollView is scrolled; other content is just dragged.
    if (scroll is NestedScrollView) scroll.scrollTo(0, scroll.getChildAt(0).height)
    pullUp(root.findViewById(R.id.refreshLayout))
}

/** The content of the refresh layout under [root]. */
private fun content(root: View): View = root.findViewById<ViewGroup>(R.id.refreshLayout).getChildAt(0)

/** Binds one row view to the item at [first], then, as a recycled row, to the item at [then]; returns the row view. */
@Suppress("UNCHECKED_CAST")
private fun rebind(list: RecyclerView, first: Int, then: Int): View {
    // Cast so that the holder types fit the bind calls.
    val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    // The holder has the view type of [first]; [then] is bound into it as it stands.
    val holder = adapter.createViewHolder(list, adapter.getItemViewType(first))
    adapter.bindViewHolder(holder, first)
    adapter.bindViewHolder(holder, then)
    return holder.itemView
}

private fun details(id: String) = start(IArticleDetailsActivity::class.java) { putExtra("id", id) } as IArticleDetailsActivity

private fun title(a: Activity) = a.findViewById<TextView>(R.id.title_txt_view).text.toString()

/**
 * Touching StandIns runs its object's initializer before the screen asks for anything.
 */
internal fun start(cls: Class<out Activity>, extras: Intent.() -> Unit): Activity {
    StandIns
    // The intent names the app package and the class, then takes the extras.
    return Robolectric.buildActivity(cls, Intent().setClassName("com.company.makmak", cls.name).apply(extras)).setup().get()
}

/**
 * The intent must name a component; its class is the activity built and brought through setup.
 */
@Suppress("UNCHECKED_CAST")
internal fun open(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

private fun send(a: Activity, field: Int, text: String) {
    // Sets the text, then fires the editor action for send, as the keyboard's send key does.
    a.findViewById<EditText>(field).run {
        setText(text)
        onEditorAction(EditorInfo.IME_ACTION_SEND)
    }
}

/** Drags the content up by 200 px, as a finger does at the end of a list to load more. */
internal fun pullUp(layout: View) {
    // All events share one time, t.
    val t = SystemClock.uptimeMillis()
    // Down at y 300, moves to 200 and 100, up at 100, all at x 100: a drag 200 px up.
    listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)
        .forEach { (action, y) -> layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
    // Lets the load the drag started get under way.
    settle()
}

/** The texts of the TextViews shown under [view], in layout order. */
private fun texts(view: View): List<String> = when {
    // A hidden view hides its whole subtree.
    view.visibility != View.VISIBLE -> listOf()
    // EditText and buttons are TextViews too, so they count here; this check comes before the
    // ViewGroup one.
    view is TextView -> listOf(view.text.toString())
    // Depth first, so the texts come in child order.
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOf()
}

internal fun rowViews(list: RecyclerView): List<View> {
    // Settles first so pending binds are done.
    settle()
    // Only positions with a bound holder; with no adapter the list is empty.
    return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
}

/**
 * One list of texts per bound row.
 */
private fun rows(a: Activity, id: Int) = rowViews(a.findViewById(id)).map(::texts)

/**
 * The first bound row that holds a TextView with exactly this text; throws if there is none.
 */
private fun row(list: RecyclerView, text: String) = rowViews(list).first { text in texts(it) }

/**
 * The nested reply list inside the comment's row.
 */
private fun replies(page: Activity, comment: String): RecyclerView =
    row(page.findViewById(R.id.comment_recyclerView), comment).findViewById(R.id.reply)

/** The view with [id] under [view] that shows (nested rows hold hidden ones of the same id). */
private fun shown(view: View, id: Int): View? = when {
    // A hidden view and its subtree are skipped, so only a visible match is found.
    view.visibility != View.VISIBLE -> null
    view.id == id -> view
    // Depth first: the first visible match in child order.
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(view.getChildAt(it), id) }
    else -> null
}

/**
 * The index counts bound rows, so it matches the adapter position only while every earlier row is
 * bound.
 */
private fun item(a: Activity, id: Int, position: Int): View = rowViews(a.findViewById(id))[position]

/** Taps the collect icon twice: the first tap turns it over, the second turns it back. */
internal fun collectAndBack(icon: ImageView) {
    // Whether the icon shows the collected image now, so this works from either state.
    val collected = shows(icon, R.mipmap.ic_article_collection1)
    icon.performClick()
    // Each tap must flip the image once the server has answered.
    waitUntil { shows(icon, R.mipmap.ic_article_collection1) != collected }
    icon.performClick()
    waitUntil { shows(icon, R.mipmap.ic_article_collection1) == collected }
}
