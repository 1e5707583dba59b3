package com.company.makmak.module.chat

import com.google.gson.annotations.SerializedName

/** 语音消息体 */
data class AudioMsgBody(
    @SerializedName("ext") var ext: String = "",
    @SerializedName("displayName") var displayName: String = "",
    @SerializedName("size") var size: Long = 0L,
    @SerializedName("localPath") var localPath: String = "",
    @SerializedName("remoteUrl") var remoteUrl: String = "",
    @SerializedName("md5") var md5: String = "",
    @SerializedName("extra") var extra: String = "",
    @SerializedName("duration") var duration: Long = 0L,
) {
}
