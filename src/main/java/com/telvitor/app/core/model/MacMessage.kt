/*
 * Holds a device message reply: a show flag, text, an image and an id with a token.
 */
package com.telvitor.app.core.model

import com.google.gson.annotations.SerializedName

/**
 * When omitted, tempo defaults to 5 and showMessage to false.
 */
data class MacMessage(
    val status: String? = null,
    @SerializedName("show_message") val showMessage: Boolean = false,
    val title: String? = null,
    val message: String? = null,
    @SerializedName("image_url") val imageUrl: String? = null,
    val tempo: Int = 5,
    @SerializedName("message_id") val messageId: Int? = null,
    @SerializedName("message_token") val messageToken: String? = null
)
