/*
 * Shows a chat conversation as a list of ReceiveMsg rows, with one layout per message kind and
 * direction. The multi-type delegate set up in init picks a type id from the message's type string
 * and from whether receive_user_id is set, and each id is registered to a send or receive layout
 * held in the companion object. For each row, convert fills the time header, avatar and body
 * through setContent, then the send state through setStatus, and for audio rows it adds a click
 * that plays the clip while an animation runs. A message with receive_user_id set is drawn on the
 * send side with the avatar from stored user info; one without it is drawn on the receive side
 * with the avatar of the message's own user.
 */
package adapter

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.company.makmak.R
import com.company.makmak.module.bean.UserInfo
import com.company.makmak.module.chat.ReceiveMsg
import com.company.makmak.util.AppUtils
import com.company.makmak.util.DateUtil
import com.company.makmak.util.ImageLoader
import com.company.makmak.widget.MediaManager
import com.google.gson.Gson

/**
 * data is the list the adapter binds from, and setContent also reads the row above from it to
 * decide the time header.
 */
class ChatImAdapter(context: Context, data: MutableList<ReceiveMsg>) :
    BaseQuickAdapter<ReceiveMsg, BaseViewHolder>(data) {

    init {
        val delegate = object : MultiTypeDelegate<ReceiveMsg>() {
            // Direction comes only from receive_user_id: non-null means sent by this user, null
            // means received. Emotion messages share the image rows, e.g. an emotion with
            // receive_user_id null gets TYPE_RECEIVE_IMAGE.
            override fun getItemType(msg: ReceiveMsg): Int {
                when (msg.type) {
                    "text" ->
                        return if (msg.receive_user_id != null) TYPE_SEND_TEXT else TYPE_RECEIVE_TEXT
                    "image" -> {
                        return if (msg.receive_user_id == null) TYPE_RECEIVE_IMAGE else TYPE_SEND_IMAGE
                    }
                    "emotion" -> {
                        return if (msg.receive_user_id == null) TYPE_RECEIVE_IMAGE else TYPE_SEND_IMAGE
                    }
                    "audio" -> {
                        return if (msg.receive_user_id != null) TYPE_SEND_AUDIO else TYPE_RECEIVE_AUDIO
                    }
                    "video" -> {
                        return if (msg.receive_user_id != null) TYPE_SEND_VIDEO else TYPE_RECEIVE_VIDEO
                    }
                }
                // Files, and any type the list has no row of its own for, show as a file message.
                return if (msg.receive_user_id != null) TYPE_SEND_FILE else TYPE_RECEIVE_FILE
            }
        }
        setMultiTypeDelegate(delegate)
        // Every type id that getItemType can return must be registered here to a layout. The
        // delegate is the same object the adapter now holds, so registering after
        // setMultiTypeDelegate still takes effect.
        delegate.registerItemType(TYPE_SEND_TEXT, SEND_TEXT)
            .registerItemType(TYPE_RECEIVE_TEXT, RECEIVE_TEXT)
            .registerItemType(TYPE_SEND_IMAGE, SEND_IMAGE)
            .registerItemType(TYPE_RECEIVE_IMAGE, RECEIVE_IMAGE)
            .registerItemType(TYPE_SEND_VIDEO, SEND_VIDEO)
            .registerItemType(TYPE_RECEIVE_VIDEO, RECEIVE_VIDEO)
            .registerItemType(TYPE_SEND_FILE, SEND_FILE)
            .registerItemType(TYPE_RECEIVE_FILE, RECEIVE_FILE)
            .registerItemType(TYPE_SEND_AUDIO, SEND_AUDIO)
            .registerItemType(TYPE_RECEIVE_AUDIO, RECEIVE_AUDIO)
    }

    /**
     * Runs on each bind, including when a recycled holder is reused, so each view the row shows is
     * set again here. setContent runs before setStatus, and the audio click is added only for
     * audio rows.
     */
    override fun convert(helper: BaseViewHolder, item: ReceiveMsg) {
        setContent(
            helper,
            item
        )
        setStatus(
            helper,
            item
        )

        if (item.type == "audio") {
            // The click first calls MediaManager.reset, then swaps in the animation list for this
            // row's side, starts it and plays item.msg as the sound source.
            helper.setOnClickListener(R.id.rlAudio, View.OnClickListener {
                MediaManager.reset()
                if (item.receive_user_id == null) {
                    helper.setBackgroundRes(
                        R.id.ivAudio,
                        R.drawable.audio_animation_left_list
                    )
                } else {
                    helper.setBackgroundRes(
                        R.id.ivAudio,
                        R.drawable.audio_animation_right_list
                    )
                }
                // The background set just above is read back and cast to AnimationDrawable, so the
                // drawables for both sides must be animation lists or this cast throws.
                val ivVoiceAnimation = helper.getView<View>(R.id.ivAudio) as ImageView
                // 播放动画
                val animation = ivVoiceAnimation.background as AnimationDrawable
                animation.start()
                // On completion the animation is replaced by a single static frame for the same
                // side and MediaManager.release is called. The listener uses the holder captured
                // at bind time.
                MediaManager.playSound(mContext, item.msg,
                    MediaPlayer.OnCompletionListener {
                        if (item.receive_user_id == null) {
                            helper.setBackgroundRes(
                                R.id.ivAudio,
                                R.mipmap.audio_animation_list_left_3
                            )
                        } else {
                            helper.setBackgroundRes(
                                R.id.ivAudio,
                                R.mipmap.audio_animation_list_right_3
                            )
                        }
                        MediaManager.release()
                    })
            })
        }
    }

    /**
     * 设置内容
     */
    fun setContent(
        helper: BaseViewHolder,
        item: ReceiveMsg
    ) {
        // A time header is shown only when this message's formatted time differs from that of the
        // row above it in the list, whatever order the rows are bound in.
        val time = DateUtil.parseDateTime(item.time)
        // A time that can't be parsed gives null. The first row compares its label with "", so
        // the header is shown there.
        val strTime = if (time != null) DateUtil.fromToday(time) else null
        // At layoutPosition 0 the index is -1, for which getOrNull returns null, so the first row
        // has no row above.
        val above = mData.getOrNull(helper.layoutPosition - 1)
        val aboveTime = DateUtil.parseDateTime(above?.time)
        // There are three outcomes: no row above, a label from a parsable time, or null when the
        // time above can't be parsed. Two unparsable times in a row therefore compare equal and
        // hide the header.
        val aboveStrTime = if (above == null) "" else if (aboveTime != null) DateUtil.fromToday(aboveTime) else null
        if (aboveStrTime != strTime) {
            helper.setText(
                R.id.item_tv_time,
                strTime
            )
            helper.setVisible(
                R.id.item_tv_time,
                true
            )
        } else
            helper.setVisible(R.id.item_tv_time, false)

        // A received message shows its sender's avatar from item.user; a sent one shows the avatar
        // of the stored user info.
        if (item.receive_user_id == null) {
            ImageLoader.loadImageView(
                mContext, item.user.avatarUrl,
                helper.getView<View>(R.id.chat_item_header) as ImageView
            )
        } else {
            // The JSON stored under "userInfo" is read through AppUtils and parsed with Gson into
            // UserInfo again on each bind of a sent row.
            val userInfoStr = AppUtils().getStringValue("userInfo")
            val userInfo = Gson().fromJson<UserInfo>(userInfoStr, UserInfo::class.java)
            ImageLoader.loadImageView(
                mContext,
                userInfo.avatarUrl,
                helper.getView<View>(R.id.chat_item_header) as ImageView
            )
        }
        // Only these four kinds fill a body here. Emotion and image both load item.msg as an image
        // address into bivPic, and other kinds keep their layout's content as it is.
        when (item.type) {
            "emotion" -> {
                ImageLoader.loadImageView(
                    mContext,
                    item.msg,
                    helper.getView<View>(R.id.bivPic) as ImageView
                )
            }
            "text" ->
                helper.setText(R.id.chat_item_content_text, item.msg)
            "audio" -> {
                // Audio rows show msg_extras followed by a double quote, e.g. msg_extras "12"
                // shows 12".
                helper.setText(R.id.tvDuration, item.msg_extras + "\"")
            }
            "image" -> {
                ImageLoader.loadImageView(
                    mContext,
                    item.msg,
                    helper.getView<View>(R.id.bivPic) as ImageView
                )
            }
        }
    }

    /**
     * 设置状态
     */
    fun setStatus(
        helper: BaseViewHolder,
        item: ReceiveMsg
    ) {
        // Only sent messages carry a send state; on received rows the progress and fail views are
        // not touched here.
        if (item.receive_user_id != null) {
            when {
                // SENT hides both views, SENDING shows only the progress view and FAILED shows
                // only the fail view. Any other value changes neither view.
                item.sentStatus == "SENT" ->
                    helper.setVisible(R.id.chat_item_progress, false)
                        .setVisible(R.id.chat_item_fail, false)
                item.sentStatus == "SENDING" ->
                    helper.setVisible(R.id.chat_item_progress, true)
                        .setVisible(R.id.chat_item_fail, false)
                item.sentStatus == "FAILED" -> {
                    helper.setVisible(R.id.chat_item_progress, false)
                        .setVisible(R.id.chat_item_fail, true)
                }
            }
        }
    }

    companion object {

        /**
         * Type ids pair up by kind, odd for sent and even for received, and they are the keys
         * registered in init.
         */
        private val TYPE_SEND_TEXT = 1
        private val TYPE_RECEIVE_TEXT = 2

        private val TYPE_SEND_IMAGE = 3
        private val TYPE_RECEIVE_IMAGE = 4

        private val TYPE_SEND_VIDEO = 5
        private val TYPE_RECEIVE_VIDEO = 6

        private val TYPE_SEND_FILE = 7
        private val TYPE_RECEIVE_FILE = 8

        private val TYPE_SEND_AUDIO = 9
        private val TYPE_RECEIVE_AUDIO = 10

        /**
         * These are the layouts each type id is registered to; every type that getItemType returns
         * has one.
         */
        private val SEND_TEXT = R.layout.chat_text_send
        private val RECEIVE_TEXT = R.layout.chat_text_receive
        private val SEND_IMAGE = R.layout.chat_image_send
        private val RECEIVE_IMAGE = R.layout.chat_image_receive
        private val SEND_VIDEO = R.layout.chat_video_send
        private val RECEIVE_VIDEO = R.layout.chat_video_receive
        private val SEND_FILE = R.layout.chat_file_send
        private val RECEIVE_FILE = R.layout.chat_file_receive
        private val RECEIVE_AUDIO = R.layout.chat_audio_receive
        private val SEND_AUDIO = R.layout.chat_audio_send

    }

}
