/*
 * Runs a one-to-one chat screen: it reads the other party's id, avatar and nickname from the
 * launching intent, loads an emoji table through the presenter, and only then wires the input
 * panel, loads stored history and marks the conversation read. Outgoing text, compressed images
 * and recorded audio each become a ReceiveMsg that is sent as JSON over the socket client in
 * MyApp.chatMessageReceive when that client is open, and is passed to sendMsg, which appends it,
 * hands it to AppUtils.saveChat and refreshes the list. The message list is shared by the adapter,
 * the history pager and sendMsg, so its size also serves as the paging offset.
 */
package com.company.makmak.ui.chat

import adapter.ChatImAdapter
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.company.makmak.MyApp
import com.company.makmak.R
import com.company.makmak.db.gen.DataBeanDao
import com.company.makmak.module.bean.FileUpload
import com.company.makmak.module.bean.UserInfo
import com.company.makmak.module.chat.EmojiBean
import com.company.makmak.module.chat.ReceiveMsg
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.ui.order.EmptyView
import com.company.makmak.util.AppUtils
import com.company.makmak.util.ChatUiHelper
import com.company.makmak.util.ChoiceImageUtils
import com.company.makmak.util.DateUtil
import com.company.makmak.util.FileUtil
import com.company.makmak.widget.MultipleStatusView
import com.company.makmak.widget.RecordButton
import com.company.makmak.widget.StateButton
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse
import java.io.File
import java.util.Date
import java.util.Locale
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Implements EmptyView itself, so the presenter built in createPresenter reports back to this
 * screen.
 */
class ChatActivity : MvpActivity<EmptyView, ChatPresenter<EmptyView>>(), EmptyView {
    companion object {
        /**
         * Static reference set at the very start of onCreate and cleared in onDestroy.
         */
        var instancet: ChatActivity? = null
    }

    /**
     * True while the list can still scroll down, meaning the newest row is not in view; sendMsg
     * jumps to the newest row only when this is false.
     */
    var canScroll = false
    override fun createPresenter(): ChatPresenter<EmptyView> {
        return ChatPresenter(this)
    }


    /**
     * Count of history pages loaded so far; 0 makes the next initDb query start from the newest
     * row and replace the list contents.
     */
    private var page = 0

    /**
     * Runs in onCreate before the null checks, so the header is set up even when the screen is
     * about to finish; the back button goes through PopActivityCollector.back(1).
     */
    fun init() {
        val icRet = findViewById<ImageView>(R.id.ic_ret)
        icRet!!.setOnClickListener { v: View? ->
            PopActivityCollector.back(1)
        }
        val llCar = findViewById<RelativeLayout>(R.id.ic_car)
        llCar.visibility = View.GONE
        val goodsTitle = findViewById<TextView>(R.id.goods_title)
        goodsTitle.text = receive_nickname
    }

    /**
     * Backing list of ChatImAdapter, oldest message at index 0 and newest at the end; initDb and
     * sendMsg both change it and then call notifyDataSetChanged.
     */
    val list: MutableList<ReceiveMsg> = ArrayList()
    /**
     * Filled in the getEmotion callback before initChatUi passes it to bindEmojiData.
     */
    var mListEmoji: MutableList<EmojiBean> = ArrayList()
    /**
     * The other party's id: recipient of every outgoing message and the filter for history and
     * read-state queries.
     */
    var receive_user_id: Int? = 0
    var receive_headimg: String? = ""
    var receive_nickname: String? = ""
    /**
     * Called only from the getEmotion callback, so the emoji list is complete when it is bound.
     */
    fun initChatUi() {
        val uiHelper = ChatUiHelper.with(this)
        uiHelper.bindContentLayout(findViewById(R.id.llContent))
            .bindttToSendButton(findViewById(R.id.btn_send))
            .bindEditText(findViewById(R.id.et_content))
            .bindBottomLayout(findViewById(R.id.bottom_layout))
            .bindEmojiLayout(findViewById(R.id.rlEmotion))
            .bindAddLayout(findViewById(R.id.llAdd))
            .bindToAddButton(findViewById(R.id.ivAdd))
            .bindToEmojiButton(findViewById(R.id.ivEmo))
            .bindAudioBtn(findViewById(R.id.btnAudio))
            .bindAudioIv(findViewById(R.id.ivAudio))
            .bindEmojiData(mListEmoji)
        val chatListView = findViewById<RecyclerView>(R.id.rv_chat_list)
        val mAdapter = ChatImAdapter(this, list)
        mAdapter.setOnItemClickListener { adapter, _: View?, position: Int -> }
        chatListView.adapter = mAdapter
        val layoutManager = LinearLayoutManager(chatListView.context)
        layoutManager.orientation = RecyclerView.VERTICAL
        chatListView.layoutManager = layoutManager
        // When the list shrinks (e.g. the keyboard opens), keep the last message in view
        chatListView.addOnLayoutChangeListener { _: View?, _: Int, _: Int, _: Int, bottom: Int, _: Int, _: Int, _: Int, oldBottom: Int ->
            if (bottom < oldBottom) {
                findViewById<RecyclerView>(
                    R.id.rv_chat_list
                ).post {
                    // Guards against scrolling to position -1 on an empty list.
                    if (chatListView.adapter!!.itemCount > 0) {
                        findViewById<RecyclerView>(
                            R.id.rv_chat_list
                        ).smoothScrollToPosition(
                            chatListView.adapter!!.itemCount - 1
                        )
                    }
                }
            }
        }
        // Touching the list closes the bottom panel and keyboard and resets the emoji icon;
        // returning false leaves the touch to the RecyclerView so it still scrolls.
        chatListView.setOnTouchListener { _, _ ->
            uiHelper.hideBottomLayout(false)
            uiHelper.hideSoftInput()
            findViewById<EditText>(R.id.et_content).clearFocus()
            findViewById<ImageView>(R.id.ivEmo).setImageResource(R.mipmap.ic_emoji)
            false
        }

        // Reaching the top loads the next page of stored history
        chatListView.setOnScrollChangeListener { v: View, _: Int, _: Int, _: Int, _: Int ->
            canScroll = v.canScrollVertically(1)
            // canScrollVertically(-1) is false at the top; every scroll event there runs initDb
            // again, and once history is used up the query returns no rows and page stays
            // unchanged.
            if (!v.canScrollVertically(-1)) {
                initDb()

            }

        }
        // Sends only when the recorded file exists on disk.
        findViewById<RecordButton>(R.id.btnAudio).setOnFinishedRecordListener { audioPath, recordTime ->
            val file = File(audioPath)
            if (file.exists()) {
                sendAudioMessage(file, audioPath, recordTime)

            }
        }
        val emotionETEdit: EditText = findViewById(R.id.et_content)
        // Runs on every layout pass of the window: with the keyboard hidden it drops focus from
        // the input, with it shown it scrolls to the newest message.
        emotionETEdit.viewTreeObserver.addOnGlobalLayoutListener {
            if (!uiHelper.isSoftInputShown()) {
                findViewById<EditText>(R.id.et_content).clearFocus()
            } else {
                val itemCount =
                    chatListView.adapter!!.itemCount
                if (itemCount > 0) {
                    chatListView.smoothScrollToPosition(itemCount - 1)
                }
            }
        }

        findViewById<RelativeLayout>(R.id.rlPhoto).setOnClickListener {
            // requestEachCombined emits one combined result: granted only if all three permissions
            // are granted, the rationale branch if any was denied without "don't ask again",
            // otherwise the permanently-denied toast.
            RxPermissions(this)
                .requestEachCombined(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).subscribe { permission: Permission ->
                    if (permission.granted) {
                        // Opens the picker for up to maxSelect images; the chosen files come back
                        // in onActivityResult.
                        ChoiceImageUtils.choiceImage(this, maxSelect)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        AppUtils().showToast(resources.getString(R.string.permission_refuse))
                    } else {
                        AppUtils().showToast(resources.getString(R.string.permission_reset))
                    }
                }
        }

        findViewById<StateButton>(R.id.btn_send).setOnClickListener {
            // Nothing happens, and the typed text stays, unless the socket client exists and is
            // open.
            if (MyApp.chatMessageReceive.`client` != null && MyApp.chatMessageReceive.`client`!!.isOpen()) {
                if (userInfo != null) {
                    val ch = ReceiveMsg()
                    ch.name = userInfo!!.nickname
                    ch.event = 1
                    ch.randomId = randomId()
                    ch.msg = findViewById<EditText>(R.id.et_content).text.toString()
                    ch.receive_user_id = receive_user_id
                    ch.type = "text"
                    sendMsg(ch)
                    findViewById<EditText>(R.id.et_content).setText("")
                    MyApp.chatMessageReceive.`client`!!.send(Gson().toJson(ch))
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only a successful result from the picker launched by ChoiceImageUtils.
        if (requestCode == ChoiceImageUtils.REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            var paths: MutableList<Uri> = Matisse.obtainResult(data)
            var i = 0
            while (i < paths.size) {
                val file = FileUtil.getFileByUri(paths[i], this)
                // Each picked image is compressed separately; ignoreBy(100) leaves files under 100
                // KB as they are, the filter keeps GIFs and empty paths out of compression, and an
                // error in onError means that image is never sent.
                Luban.with(this)
                    .load(file)
                    .ignoreBy(100)
                    .filter { path ->
                        !(TextUtils.isEmpty(path) || path.lowercase(Locale.ROOT)
                            .endsWith(".gif"))
                    }
                    .setCompressListener(object : OnCompressListener {
                        override fun onStart() {

                        }

                        override fun onSuccess(file: File) {
                            sendImageMessage(file)
                        }

                        override fun onError(e: Throwable) {
                        }
                    }).launch()
                i++
            }
        }
    }


    /**
     * Appends a message at the end, saves it under the other party's id, refreshes the adapter,
     * and scrolls to the last position only if the user was already at the bottom.
     */
    fun sendMsg(chatReceive: ReceiveMsg) {
        list.add(chatReceive)
        receive_user_id?.let { AppUtils().saveChat(chatReceive, it) }

        val chatListView: RecyclerView = findViewById(R.id.rv_chat_list)
        chatListView.adapter?.notifyDataSetChanged()
        if (!canScroll)
            // Example: with 25 items this scrolls to position 24.
            chatListView.scrollToPosition(chatListView.adapter!!.itemCount - 1)

    }


    /**
     * Read once when the activity is constructed; onCreate checks a fresh AppUtils().getUserInfo()
     * result instead of this field.
     */
    var userInfo: UserInfo? = AppUtils().getUserInfo()
    /**
     * Uploads one image through the presenter, then for every returned file sends an image message
     * carrying the URL, the upload id and msg_extras as width,height, e.g. 1080 and 1920 give
     * "1080,1920".
     */
    private fun sendImageMessage(media: File) {
        if (MyApp.chatMessageReceive.`client` != null && MyApp.chatMessageReceive.`client`!!.isOpen()) {
            if (userInfo != null) {
                val imageList = ArrayList<File>()
                imageList.add(media)
                mPresenter?.uploadImage(imageList) { fileUpload: FileUpload ->
                    for (imageData in fileUpload.data) {
                        val ch = ReceiveMsg()
                        ch.name = userInfo!!.nickname
                        ch.event = 1
                        ch.randomId = randomId()
                        ch.msg = imageData.file_url
                        ch.receive_user_id = receive_user_id
                        ch.upload_files_id = imageData.id
                        ch.msg_extras = imageData.file_width.toString() + "," + imageData.file_heiht
                        ch.type = "image"
                        MyApp.chatMessageReceive.`client`!!.send(Gson().toJson(ch))
                        sendMsg(ch)
                    }


                }

            }
        }


    }

    /**
     * Uploads the recording with its length in the "ltime" field; on code 200 each returned file
     * is sent as an audio message whose msg_extras is the length, e.g. 7 gives "7", otherwise the
     * server message is shown as a toast.
     */
    private fun sendAudioMessage(file: File, path: String, time: Int) {
        if (MyApp.chatMessageReceive.`client` != null && MyApp.chatMessageReceive.`client`!!.isOpen()) {
            if (userInfo != null) {
                val fileList = ArrayList<File>()
                fileList.add(file)
                val map: MutableMap<String, String> = HashMap()
                map["ltime"] = Integer.toString(time)

                mPresenter?.uploadAudio(
                    fileList,
                    map
                ) { fileUpload: FileUpload ->
                    if (fileUpload.code == 200) {
                        for (audioData in fileUpload.data) {
                            val ch = ReceiveMsg()
                            ch.event = 1
                            ch.randomId = randomId()
                            ch.msg = audioData.file_url
                            ch.receive_user_id = receive_user_id
                            ch.upload_files_id = audioData.id
                            ch.msg_extras = "" + time
                            ch.type = "audio"
                            MyApp.chatMessageReceive.`client`!!.send(Gson().toJson(ch))
                            sendMsg(ch)
                        }
                    } else {
                        AppUtils().showToast(fileUpload.msg)
                    }

                }


            }

        }
    }

    /**
     * Sets instancet before super.onCreate, then shows a loading state and defers all chat setup
     * to the emoji callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        instancet = this
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_main)
        receive_user_id = intent.extras?.getInt("id")!!
        receive_headimg = intent.extras?.getString("headimg")
        receive_nickname = intent.extras?.getString("nickname")
        init()
        // The screen closes if headimg, nickname or the stored user info is null.
        if (receive_user_id == null || receive_headimg == null || receive_nickname == null || AppUtils().getUserInfo() == null)
            finish()
        else {
            findViewById<MultipleStatusView>(R.id.status_view).showLoading()
            mPresenter!!.getEmotion { it ->
                findViewById<MultipleStatusView>(R.id.status_view).showContent()
                val parser = JsonParser()
                // The response is serialised with fastjson and reparsed with Gson as an object;
                // each key becomes an emoji remark and its value, with quote marks removed, its
                // url, e.g. "e1": "x.png" gives remark e1 and url x.png.
                val asJsonObject = parser.parse(JSON.toJSONString(it)).asJsonObject
                for (key in asJsonObject.keySet()) {
                    val itemObj = asJsonObject[key]
                    val data = EmojiBean()
                    data.remark = key
                    data.url = itemObj.toString().replace("\"", "")
                    mListEmoji.add(data)
                }


                // initChatUi must run before initDb, because initDb dereferences the list's
                // adapter when scrolling to the newest row.
                initChatUi()
                initDb()
                initIsRead()

                MyApp.instance.delAlias(userInfo)

            }

        }
    }

    /**
     * Loads one page of stored history for this conversation and prepends it above the rows
     * already shown.
     */
    private fun initDb() {
        val instance = MyApp.getInstance()
        val daoSession = instance.getDaoSession()
        // Newest-first page of 10 of the logged-in user's rows in which the other party is either
        // receiver or sender. A later page starts after the rows already shown, counted back from
        // the newest: each row shown (loaded, sent or received here) is a stored row.
        val messageBeans = daoSession.getDataBeanDao().queryBuilder()
            .where(DataBeanDao.Properties.Mid.eq(userInfo!!.id))
            .whereOr(
                DataBeanDao.Properties.Receive_user_id.eq(receive_user_id),
                DataBeanDao.Properties.User_id.eq(receive_user_id)
            )
            .orderDesc(DataBeanDao.Properties.Rid).offset(if (page == 0) 0 else list.size).limit(10).list()

        // A first-page load replaces whatever the list held.
        if (page == 0)
            list.clear()
        if (messageBeans.isNotEmpty()) {
            for (item in messageBeans) {
                val ch = ReceiveMsg()

                ch.receive_user_id = item.receive_user_id
                ch.upload_files_id = item.upload_files_id
                ch.randomId = item.randomId
                ch.event = item.event
                ch.sentStatus = item.sentStatus
                ch.msg = item.msg
                ch.time = item.time
                ch.type = item.type
                ch.msg_extras = item.msg_extras
                ch.user.avatarUrl = item.user_avatarUrl
                ch.user.nickname = item.user_nickname
                ch.user.user_id = item.user_id
                // Rows arrive newest first and each is inserted at index 0, so rows 50, 49, 48 end
                // up as 48, 49, 50 above the existing messages.
                list.add(0, ch)

            }
            val chatListView: RecyclerView = findViewById(R.id.rv_chat_list)
            chatListView.adapter?.notifyDataSetChanged()
            // Only the first page scrolls to the newest message; later pages leave the scroll
            // position to the adapter refresh.
            if (page == 0)
                chatListView.scrollToPosition(chatListView.adapter!!.itemCount - 1)
            // Advances only when rows were found, so an empty first query leaves page at 0 and the
            // next call starts from the newest row again.
            page++
        }
    }

    /**
     * Marks this conversation read by passing queryUpdateIsRead a match on Gby equal to own id
     * followed directly by the other party's id, e.g. 12 and 345 give "12345".
     */
    private fun initIsRead() {
        val instance = MyApp.getInstance()
        val dataDao = instance.getDataDao()
        dataDao.queryUpdateIsRead(
            DataBeanDao.Properties.Gby.eq("${userInfo!!.id}" + receive_user_id)
        )


    }

    /**
     * Upper limit of images per picker selection.
     */
    val maxSelect = 9
    fun randomId(): String {
        // Own user id, an underscore, then the current time from DateUtil.formatDigits. Callers must
        // check that userInfo is non-null first.
        return "${userInfo!!.id}_" + DateUtil.formatDigits(Date())
    }

    /**
     * Empties the shared lists and clears the static reference once the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        list.clear()
        mListEmoji.clear()
        instancet = null

    }

}
