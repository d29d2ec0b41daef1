/*
 * Holds the payload of one feed sub-message; every part is nullable, so each read must check for
 * null.
 */
package com.syvonix.finocustomerservice.model

data class FeedContentData(
        val images: List<FeedMedia>?,
        val rich: RichData?,
        val video: FeedMedia?,
        val link: FeedLink?,
        val industry: IndustryData?
)
