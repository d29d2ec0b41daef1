package com.syvonix.finochat.repository.image.loader

import com.bumptech.glide.request.RequestOptions
import com.syvonix.finochat.sdkcommon.R

/** Glide options shared by the app's lists. */
object ImageOptions {
    @JvmField
    val userAvatarOptions: RequestOptions = RequestOptions().placeholder(R.drawable.avatar_placeholder)
        .error(R.drawable.avatar_placeholder).circleCrop()

    @JvmField
    val chatPreviewOptions: RequestOptions = RequestOptions().centerCrop()

    /** Room and entry icons: round, with the placeholder while loading or failing. */
    @JvmField
    val roomAvatarOptions: RequestOptions = RequestOptions().placeholder(R.drawable.avatar_placeholder)
        .error(R.drawable.avatar_placeholder).circleCrop()
}
