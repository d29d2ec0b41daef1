package com.syvonix.finocustomerservice.model

/** What a tweet poster shows of its content: a link (title, icon) or an image/video ("video") or long image. */
data class Payload(val title: String?, val imageUrl: String?, val type: String?, val icon: String?)

/** The staff's business card cover: "classic" or business layout. */
data class BusinessCardTemplate(
        val templateType: String?,
        val name: String?,
        val roleName: String?,
        val phone: String?,
        val practiceNum: String?,
        val department: String?,
        val companyName: String?,
        val avatar: String?
)

/** The staff's business card poster: the card, certificate names, introduction and the mini-app QR code. */
data class BusinessCardPosterTemplate(
        val templateType: String?,
        val name: String?,
        val roleName: String?,
        val phone: String?,
        val practiceNum: String?,
        val department: String?,
        val companyName: String?,
        val avatar: String?,
        val certificates: List<String>,
        val introduction: String,
        val qrCode: String?,
        val appletName: String?
)

/** A text tweet's cover. */
data class PlainTemplate(val name: String?, val text: String?, val time: String?, val appletName: String?, val avatar: String?)

/** An image, video or link tweet's cover. */
data class ImageVideoTemplate(
        val name: String?,
        val time: String?,
        val text: String?,
        val imageUrl: String?,
        val isVideo: Boolean,
        val linkTitle: String?,
        val avatar: String?,
        val linkIcon: String?
)
