package com.syvonix.finocustomerservice.model

import java.io.Serializable

/** A share-poster template from the order API: its type, background and logo images (addresses). */
data class Template(val name: String?, val posterTypeId: Int?, val background: String?, val logo: String?) : Serializable

/** Poster types with a card: a product's or an activity's (below 2 the background is cut at the card). */
enum class TemplateTypeId(val value: Int) {
    PRODUCT(0), ACTIVITY(1)
}

/** An activity a poster recommends. */
data class ActivityDetail(val topic: String?, val startDate: String?, val periodStart: String?, val periodEnd: String?, val addr: String?) : Serializable
