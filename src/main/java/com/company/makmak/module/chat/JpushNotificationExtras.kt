/*
 * Reads the optional integer type from push notification extras, null when absent.
 */
package com.company.makmak.module.chat

import com.google.gson.annotations.SerializedName

data class JpushNotificationExtras(
    @SerializedName("type") var type: Int? = null
) {
}
