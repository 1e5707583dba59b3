/*
 * Drives a chat screen's input bar, switching between the soft keyboard, an emoji panel, an add
 * panel and a voice-record button, with both panels inside one bottom layout sized to the
 * keyboard's height. An instance comes from with(), which stores the Activity, the input method
 * manager and a private SharedPreferences. Each bind method stores one view and returns the helper
 * for chaining. Several bind methods attach listeners that dereference other bound views with !!,
 * so every view must be bound before the user interacts. During keyboard/panel swaps, the content
 * layout's height is frozen, then its weight is restored 200 ms later.
 */
package com.company.makmak.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.MyApp
import com.company.makmak.R
import com.company.makmak.adapter.EmojiAdapter
import com.company.makmak.adapter.MinePagerAdapter
import com.company.makmak.module.chat.EmojiBean
import com.company.makmak.module.chat.ReceiveMsg
import com.company.makmak.ui.chat.ChatActivity
import com.company.makmak.widget.IndicatorView
import com.company.makmak.widget.RecordButton
import com.google.gson.Gson

class ChatUiHelper {

    /**
     * Set only by with(); nearly every method dereferences it with !!, so a helper built with the
     * bare constructor fails on first use.
     */
    private var mActivity: Activity? = null

    private var mInputManager: InputMethodManager? = null//软件盘管理类

    /**
     * Caches the last positive measured keyboard height under SHARE_PREFERENCE_TAG, so the bottom
     * layout can be sized while the keyboard is closed.
     */
    private var mSp: SharedPreferences? = null

    private var mEditText: EditText? = null//聊天文本输入框

    private var mIvEmoji: ImageView? = null//表情按钮

    private var mAudioButton: Button? = null

    private var mEmojiLayout: LinearLayout? = null//表情布局

    private var mAddLayout: LinearLayout? = null//添加布局

    private var mAddButton: View? = null//文本输入旁边的加号按钮

    private var mSendBtn: Button? = null//发送按钮

    private var mBottomLayout: RelativeLayout? = null//表情 添加 底部总布局

    private var mAudioIv: ImageView? = null//语音与键盘切换按钮

    /**
     * Its layoutParams must be LinearLayout.LayoutParams, since lockContentHeight and
     * unlockContentHeightDelayed cast them.
     */
    private var mContentLayout: LinearLayout? = null//聊天内容布局

    fun bindContentLayout(contentLayout: LinearLayout?): ChatUiHelper {
        this.mContentLayout = contentLayout
        return this
    }

    /**
     * Splits the list into pages of EVERY_PAGE_SIZE, each a RecyclerView grid inside the
     * activity's vp_emoji pager with ind_emoji as page indicator. For example, 50 emojis give
     * ceil(50 / 21) = 3 pages holding 21, 21 and 8 items. An empty list gives 0 pages and an
     * indicator count of 0.
     */
    fun bindEmojiData(mListEmoji: List<EmojiBean>): ChatUiHelper {

        val mIndEmoji: IndicatorView = mActivity!!.findViewById(R.id.ind_emoji)
        val mVpEmoji: ViewPager = mActivity!!.findViewById(R.id.vp_emoji)

        val inflater = LayoutInflater.from(mActivity)
        //总的页数=总数/每页数量，并取整
        val pageCount = Math.ceil(mListEmoji.size * 1.0 / EVERY_PAGE_SIZE).toInt()
        val mViewPagerList = ArrayList<RecyclerView>()

        for (i in 0 until pageCount) {
            @SuppressLint("InflateParams")
            var recyclerView: RecyclerView = inflater.inflate(
                    R.layout.chat_emoji_vprecy,
                    mVpEmoji,
                    false
            ) as RecyclerView
            // Seven columns times three rows matches the 21 items per page.
            recyclerView.layoutManager = StaggeredGridLayoutManager(7, RecyclerView.VERTICAL)
            //每一页开始的位置
            var startIndex = i * EVERY_PAGE_SIZE
            //每一页结束的位置
            var endIndex = (i + 1) * EVERY_PAGE_SIZE

            val mAdapter: EmojiAdapter
            // The last page ends at the list size because endIndex can overrun it; with 50 items,
            // page 2 has endIndex 63 but slices 42 until 50.
            if (i == pageCount - 1) {
                mAdapter = EmojiAdapter(mListEmoji.subList(startIndex, mListEmoji.size), i, EVERY_PAGE_SIZE)
            } else {
                mAdapter = EmojiAdapter(mListEmoji.subList(startIndex, endIndex), i, EVERY_PAGE_SIZE)
            }

            // position is local to the page, so the emoji is found at i * EVERY_PAGE_SIZE +
            // position; page 1, position 3 maps to index 24.
            mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    // The click is silently ignored unless the app's socket client exists and is
                    // open and the activity has userInfo. The activity is cast to ChatActivity, so
                    // with() must have been given one.
                    if (MyApp.chatMessageReceive.client != null) {
                        if (MyApp.chatMessageReceive.client!!.isOpen) {
                            if((mActivity as ChatActivity).userInfo!=null) {
                                // The message carries the emoji's url as msg and its remark as
                                // msg_extras, addressed to the activity's receive_user_id.
                                val msg = ReceiveMsg()
                                msg.name = (mActivity as ChatActivity).userInfo!!.nickname
                                msg.event = 1
                                msg.randomId = (mActivity as ChatActivity).randomId()
                                msg.msg = mListEmoji[i * EVERY_PAGE_SIZE + position].url
                                msg.msg_extras = mListEmoji[i * EVERY_PAGE_SIZE + position].remark
                                msg.receive_user_id = (mActivity as ChatActivity).receive_user_id
                                msg.type = "emotion"
                                (mActivity as ChatActivity).sendMsg(msg)
                                MyApp.chatMessageReceive.client!!.send(Gson().toJson(msg))
                            }
                        }
                    }
                }
            })

            recyclerView.adapter = mAdapter

            mViewPagerList.add(recyclerView)
        }

        // The indicator starts at the pager's current item, and the listener below keeps it in
        // step on every page change.
        mVpEmoji.adapter = MinePagerAdapter(mViewPagerList)
        mIndEmoji.setIndicatorCount(pageCount)
        mIndEmoji.setCurrentIndicator(mVpEmoji.currentItem)

        mVpEmoji.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mIndEmoji.setCurrentIndicator(position)
            }
        })

        return this
    }

    /**
     * mBottomLayout, mIvEmoji, mSendBtn and mAddButton must be bound before the first touch or
     * text change, because these listeners dereference them.
     */
    fun bindEditText(editText: EditText?): ChatUiHelper {
        mEditText = editText
        mEditText!!.requestFocus()
        mEditText!!.isCursorVisible = true
        mEditText!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {

                // When the finger lifts while the panel is open, the content height is locked, the
                // panel is swapped for the keyboard and the emoji icon is reset. The unlock is
                // posted 200 ms later and then itself waits another 200 ms, so weight returns
                // about 400 ms after the touch.
                if (event.action == MotionEvent.ACTION_UP) {
                    if (mBottomLayout!!.isShown) {
                        lockContentHeight()//显示软件盘时，锁定内容高度，防止跳闪。
                        hideBottomLayout(true)//隐藏表情布局，显示软件盘

                        //软件盘显示后，释放内容高度
                        mIvEmoji!!.setImageResource(R.mipmap.ic_emoji)
                        mEditText!!.postDelayed({ unlockContentHeightDelayed() }, 200L)
                    }
                }
                // Returning false lets the EditText still handle the touch itself, for example to
                // place the cursor.
                return false
            }
        })
        mEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Trimming every character up to the space character makes whitespace-only text
                // count as empty. The send button shows only for non-blank text, and the add
                // button shows otherwise.
                val contents = mEditText!!.text.toString().trim { it <= ' ' }
                if (contents.isNotEmpty()) {
                    //有内容时显示发送按钮，隐藏加号按钮
                    mSendBtn!!.visibility = View.VISIBLE
                    mAddButton!!.visibility = View.GONE
                } else {
                    mSendBtn!!.visibility = View.GONE
                    mAddButton!!.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        return this
    }

    fun bindBottomLayout(bottomLayout: RelativeLayout?): ChatUiHelper {
        mBottomLayout = bottomLayout
        return this
    }

    fun bindEmojiLayout(emojiLayout: LinearLayout?): ChatUiHelper {
        mEmojiLayout = emojiLayout
        return this
    }

    fun bindAddLayout(addLayout: LinearLayout?): ChatUiHelper {
        mAddLayout = addLayout
        return this
    }

    fun bindttToSendButton(sendbtn: Button?): ChatUiHelper {
        mSendBtn = sendbtn
        return this
    }

    /**
     * Stored as a plain Button; only its visibility is used here.
     */
    fun bindAudioBtn(audioBtn: RecordButton?): ChatUiHelper {
        mAudioButton = audioBtn
        return this
    }

    /**
     * Toggles between voice input and text input. The record button's visibility decides which way
     * the toggle goes.
     */
    fun bindAudioIv(audioIv: ImageView): ChatUiHelper {
        mAudioIv = audioIv

        mAudioIv!!.setOnClickListener {
            // In voice mode, the tap restores the text field and opens the keyboard.
            if (mAudioButton!!.isShown) {
                hideAudioButton()
                mEditText!!.requestFocus()
                mEditText!!.isCursorVisible = true
                showSoftInput()
            } else {
                // On API 23 and later, the first missing permission triggers a request for all
                // three with code 101 and abandons this tap, so the user must tap again after
                // granting. Below API 23 no runtime check runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val PERMISSIONS_STORAGE = arrayOf<String>(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                    //验证是否许可权限
                    for (str in PERMISSIONS_STORAGE) {
                        if (mActivity!!.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                            //申请权限
                            mActivity!!.requestPermissions(PERMISSIONS_STORAGE, 101)

                            return@setOnClickListener
                        }
                    }
                }

                // The text field loses focus before switching, and both inner panels are hidden.
                // showAudioButton has already closed the bottom layout or the keyboard.
                mEditText!!.clearFocus()
                mEditText!!.isCursorVisible = false

                showAudioButton()

                hideEmotionLayout()
                hideMoreLayout()
            }
        }

        return this
    }

    private fun hideAudioButton() {
        mAudioButton!!.visibility = View.GONE
        mEditText!!.visibility = View.VISIBLE
        mAudioIv!!.setImageResource(R.mipmap.ic_audio)
    }

    /**
     * Both branches end with neither the bottom layout nor the keyboard showing;
     * hideBottomLayout(false) closes the panel without opening the keyboard.
     */
    private fun showAudioButton() {
        mAudioButton!!.visibility = View.VISIBLE
        mEditText!!.visibility = View.GONE
        mAudioIv!!.setImageResource(R.mipmap.ic_keyboard)

        if (mBottomLayout!!.isShown) {
            hideBottomLayout(false)//隐藏底部布局，不弹出键盘
        } else {
            hideSoftInput()//隐藏键盘
        }
    }

    /**
     * The click handles three cases: add panel showing, emoji panel showing, or anything else.
     */
    fun bindToEmojiButton(emojiBtn: ImageView): ChatUiHelper {
        mIvEmoji = emojiBtn

        mIvEmoji!!.setOnClickListener {
            mEditText!!.clearFocus()
            mEditText!!.isCursorVisible = false

            // When only the add panel is showing, the inner panels are swapped in place and the
            // bottom layout keeps its height.
            if (!mEmojiLayout!!.isShown && mAddLayout!!.isShown) {
                //添加布局显示中，直接切换为表情布局
                showEmotionLayout()
                hideMoreLayout()
                hideAudioButton()
                return@setOnClickListener
            } else if (mEmojiLayout!!.isShown && !mAddLayout!!.isShown) {
                mIvEmoji!!.setImageResource(R.mipmap.ic_emoji)

                if (mBottomLayout!!.isShown) {
                    lockContentHeight()//显示软件盘时，锁定内容高度，防止跳闪。
                    hideBottomLayout(true)//隐藏表情布局，显示软件盘
                    //软件盘显示后，释放内容高度
                    unlockContentHeightDelayed()
                } else {
                    if (isSoftInputShown()) {
                        //同上
                        lockContentHeight()
                        showBottomLayout()//隐藏软件盘,显示表情布局
                        unlockContentHeightDelayed()
                    } else {
                        showBottomLayout()//两者都没显示，直接显示表情布局
                    }
                }
                return@setOnClickListener
            }

            // When neither panel (or both) is showing, the emoji panel is selected first, then the
            // bottom layout is toggled the same way as above.
            showEmotionLayout()
            hideMoreLayout()
            hideAudioButton()

            if (mBottomLayout!!.isShown) {
                lockContentHeight()//显示软件盘时，锁定内容高度，防止跳闪。
                hideBottomLayout(true)//隐藏表情布局，显示软件盘
                //软件盘显示后，释放内容高度
                unlockContentHeightDelayed()

            } else {
                if (isSoftInputShown()) {
                    //同上
                    lockContentHeight()
                    showBottomLayout()//隐藏软件盘,显示表情布局
                    unlockContentHeightDelayed()
                } else {
                    showBottomLayout()//两者都没显示，直接显示表情布局
                }
            }

            // After the toggle, if the chat list has more than one item, it scrolls to position 1
            // and, 100 ms later, to its last item.
            val chatAdapter = (mActivity!!.findViewById<View>(R.id.rv_chat_list) as RecyclerView).adapter!!
            if (chatAdapter.itemCount > 1) {
                (mActivity!!.findViewById<View>(R.id.rv_chat_list) as RecyclerView).smoothScrollToPosition(1)
                Handler().postDelayed({
                    (mActivity!!.findViewById<View>(R.id.rv_chat_list) as RecyclerView).smoothScrollToPosition(
                        (mActivity!!.findViewById<View>(R.id.rv_chat_list) as RecyclerView).adapter!!.itemCount - 1
                    )
                }, 100)
            }
        }

        return this
    }


    /**
     * Voice mode is always left first. Then the add panel either replaces the emoji panel, closes
     * back to the keyboard, or opens the bottom layout.
     */
    fun bindToAddButton(addButton: View): ChatUiHelper {
        mAddButton = addButton

        mAddButton!!.setOnClickListener {
            mEditText!!.clearFocus()
            mEditText!!.isCursorVisible = false

            hideAudioButton()

            if (mBottomLayout!!.isShown) {
                if (mAddLayout!!.isShown) {
                    lockContentHeight()//显示软件盘时，锁定内容高度，防止跳闪。
                    hideBottomLayout(true)//隐藏表情布局，显示软件盘
                    //软件盘显示后，释放内容高度
                    unlockContentHeightDelayed()
                } else {
                    showMoreLayout()                    //显示添加布局
                    hideEmotionLayout()
                }
            } else {
                // Inner panels are set before showBottomLayout, so the bottom layout appears with
                // the right content at the keyboard's height while the content height is locked.
                if (isSoftInputShown()) {
                    hideEmotionLayout()
                    showMoreLayout()//同上
                    lockContentHeight()
                    showBottomLayout()//隐藏软件盘,显示添加布局
                    unlockContentHeightDelayed()
                } else {
                    //两者都没显示，直接显示添加布局
                    showMoreLayout()
                    hideEmotionLayout()
                    showBottomLayout()
                }
            }
        }

        return this
    }


    private fun hideMoreLayout() {
        mAddLayout!!.visibility = View.GONE
    }

    private fun showMoreLayout() {
        mAddLayout!!.visibility = View.VISIBLE
    }


    /**
     * Does nothing, not even open the keyboard, when the bottom layout is not currently shown.
     */
    fun hideBottomLayout(showSoftInput: Boolean) {
        if (mBottomLayout!!.isShown) {
            mBottomLayout!!.visibility = View.GONE
            if (showSoftInput) {
                showSoftInput()
            }
        }
    }

    /**
     * The height is measured before hideSoftInput while the keyboard may still be up. A result of
     * 0 falls back to the cached height, or 270 dp if none was cached; at density 3.0 that is 810
     * px.
     */
    private fun showBottomLayout() {
        var softInputHeight = getSupportSoftInputHeight()
        if (softInputHeight == 0) {
            softInputHeight = mSp!!.getInt(SHARE_PREFERENCE_TAG, dip2Px(270))
        }
        hideSoftInput()

        // The existing layoutParams are edited in place, and the visibility change that follows
        // triggers the new layout.
        mBottomLayout!!.layoutParams.height = softInputHeight
        mBottomLayout!!.visibility = View.VISIBLE
    }

    private fun showEmotionLayout() {
        mEmojiLayout!!.visibility = View.VISIBLE
        mIvEmoji!!.setImageResource(R.mipmap.ic_keyboard)
    }


    private fun hideEmotionLayout() {
        mEmojiLayout!!.visibility = View.GONE
        mIvEmoji!!.setImageResource(R.mipmap.ic_emoji)
    }

    /**
     * Treats any nonzero result of getSupportSoftInputHeight as the keyboard being open.
     */
    fun isSoftInputShown(): Boolean {
        return getSupportSoftInputHeight() != 0
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 270 dp at density 2.75 gives 742.5
     * + 0.5, so 743.
     */
    fun dip2Px(dip: Int): Int {

        return (dip * mActivity!!.applicationContext!!.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun hideSoftInput() {
        mInputManager!!.hideSoftInputFromWindow(mEditText!!.windowToken, 0)
    }

    /**
     * The keyboard height is the root view height minus the bottom of the visible frame, less the
     * navigation bar when one is detected. For example, 2400 − 1500 − 126 gives 774. Only positive
     * results are written to preferences.
     */
    private fun getSupportSoftInputHeight(): Int {
        val r = Rect()
        /*
        * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
        * 通过decorView获取到程序显示的区域。
        * */
        mActivity!!.window.decorView.getWindowVisibleDisplayFrame(r)

        //获取屏幕的高度
        val screenHeight = mActivity!!.window.decorView.rootView.height

        //计算软键盘的高度
        var softInputHeight = screenHeight - r.bottom

        //存在底部虚拟键时，减去虚拟键的高度
        if (isNavigationBarExist(mActivity!!)) {
            val navigationHeight = getNavigationHeight(mActivity)
            softInputHeight -= navigationHeight
        }

        if (softInputHeight > 0) {
            mSp!!.edit().putInt(SHARE_PREFERENCE_TAG, softInputHeight).apply()
        }

        return softInputHeight
    }


    /**
     * The view is focused before the request, which is posted so it runs after pending focus and
     * layout work on the EditText.
     */
    fun showSoftInput() {
        mEditText!!.requestFocus()
        mEditText!!.isCursorVisible = true
        mEditText!!.post {
            mInputManager!!.showSoftInput(mEditText, 0)
        }
    }


    /**
     * Replaces weight-based sizing with the layout's current pixel height, so showing or hiding
     * the keyboard or panel does not resize the chat content. It is paired with
     * unlockContentHeightDelayed.
     */
    private fun lockContentHeight() {
        val params = mContentLayout!!.layoutParams as LinearLayout.LayoutParams
        params.height = mContentLayout!!.height
        params.weight = 0.0f
    }


    /**
     * Posted on the EditText's queue, so weight 1 is restored 200 ms after this call.
     */
    fun unlockContentHeightDelayed() {
        mEditText!!.postDelayed(
                { (mContentLayout!!.layoutParams as LinearLayout.LayoutParams).weight = 1.0f },
                200L
        )
    }


    /**
     * Returns how far the real display height exceeds the usable height reported by getMetrics, or
     * 0 when it does not.
     */
    private fun getSoftButtonsBarHeight(): Int {
        val metrics = DisplayMetrics()
        //这个方法获取可能不是真实屏幕的高度
        mActivity!!.windowManager.defaultDisplay.getMetrics(metrics)
        val usableHeight = metrics.heightPixels
        //获取当前屏幕的真实高度
        mActivity!!.windowManager.defaultDisplay.getRealMetrics(metrics)
        val realHeight = metrics.heightPixels
        return if (realHeight > usableHeight) {
            realHeight - usableHeight
        } else {
            0
        }
    }

    /**
     * Activity中判断底部虚拟键是否显示
     *
     * @param activity 传入Activity对象
     * @return true 底部虚拟键存在
     */
    fun isNavigationBarExist(activity: Activity): Boolean {
        val vp = activity.window.decorView as ViewGroup
        if (vp != null) {
            for (i in 0 until vp.childCount) {
                vp.getChildAt(i).context.packageName
                if (vp.getChildAt(i).id != View.NO_ID && NAVIGATION == activity.resources.getResourceEntryName(vp.getChildAt(i).id)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 获得虚拟导航键高度
     */
    fun getNavigationHeight(activity: Context?): Int {
        if (activity == null) {
            return 0
        }
        val resources = activity.resources
        val resourceId = resources.getIdentifier("navigation_bar_height",
            "dimen", "android")
        //获取NavigationBar的高度
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    companion object {
        private const val NAVIGATION = "navigationBarBackground"
        private const val SHARE_PREFERENCE_NAME = "com.chat.ui"
        private const val SHARE_PREFERENCE_TAG = "soft_input_height"
        /**
         * Matches the seven-column grid in bindEmojiData, giving three full rows per page.
         */
        const val EVERY_PAGE_SIZE = 21


        /**
         * The only place the activity, input manager and preferences are set, so every helper must
         * come from here.
         */
        fun with(activity: Activity): ChatUiHelper {
            val chatUiHelper = ChatUiHelper()
            chatUiHelper.mActivity = activity
            chatUiHelper.mInputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            chatUiHelper.mSp = activity.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE)
            return chatUiHelper
        }
    }


}
