package com.syvonix.finochat.router

import com.syvonix.finochat.services.ServiceFactory

/** Web pages of the app's server the app opens. */
object StaticUrls {
    /** The stock detail page: code, code, market. */
    val STOCK_DETAIL_URL: String
        get() = ServiceFactory.getInstance().options.apiURLTrimmed + "stock/detail/%s?code=%s&market=%s"
}
