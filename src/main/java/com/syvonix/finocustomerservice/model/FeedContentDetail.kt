/*
 * Pairs a sub-message type string with its payload; the companion constants hold the type strings
 * listed in the field comment, so code can compare against them.
 */
package com.syvonix.finocustomerservice.model

data class FeedContentDetail(
        val type: String,   // 子消息类型，RICH_TEXT富文本，IMAGE图片，VIDEO视频，LINK跳转链接路径的动态，INDUSTRY行业
        val data: FeedContentData
) {
    companion object {
        const val TYPE_RICH_TEXT = "RICH_TEXT"
        const val TYPE_IMAGE = "IMAGE"
        const val TYPE_VIDEO = "VIDEO"
        const val TYPE_LINK = "LINK"
        const val TYPE_INDUSTRY = "INDUSTRY"
    }
}
