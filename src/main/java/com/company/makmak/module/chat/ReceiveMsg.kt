/*
 * Holds one chat message as Gson reads or writes it as JSON, with the sender nested under the user
 * key as a UserMsg. Every parameter has a default, so Kotlin gives the class a no-argument
 * constructor, and keys missing from the JSON keep these defaults.
 */
package com.company.makmak.module.chat

import com.google.gson.annotations.SerializedName

/**
 * sentStatus starts as SENDING and randomId starts empty. The nullable ids and msg_extras stay
 * null when their keys are absent.
 */
data class ReceiveMsg(

    @SerializedName("name")
    var name: String = "",
    @SerializedName("receive_user_id")
    var receive_user_id: Int? = null,
    @SerializedName("upload_files_id")
    var upload_files_id: Int? = null,
    @SerializedName("sentStatus")
    var sentStatus: String = "SENDING",
    @SerializedName("randomId")
    var randomId: String = "",
    @SerializedName("event")
    var event: Int = 0,
    @SerializedName("msg")
    var msg: String = "",
    @SerializedName("time")
    var time: String = "",
    @SerializedName("type")
    var type: String = "",
    @SerializedName("msg_extras")
    var msg_extras: String? = null,
    @SerializedName("user")
    val user: UserMsg = UserMsg()
)
