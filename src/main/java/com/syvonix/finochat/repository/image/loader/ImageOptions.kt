package com.syvonix.finochat.repository.image.loader

import com.bumptech.glide.request.RequestOptions
import com.syvonix.finochat.sdkcommon.R

/** The Glide options of the app's pictures. */
object ImageOptions {
    @JvmField
    val userAvatarOptions: RequestOptions = RequestOptions().placeholder(R.drawable.avatar_placeholder)
        .error(R.drawable.avatar_placeholder).circleCrop()

    @JvmField
    val chatPreviewOptions: RequestOptions = RequestOptions().centerCrop()
}
