package com.syvonix.finochat.components.text

import android.net.Uri

/** The parameters of a URL, from its query and its fragment (where OpenID sends the code). */
val String.queryParams: Map<String, String>
    get() {
        val params = mutableMapOf<String, String>()
        val uri = Uri.parse(this)
        for (part in listOfNotNull(uri.encodedQuery, uri.encodedFragment)) {
            for (pair in part.split("&")) {
                if (pair.isEmpty()) continue
                val eq = pair.indexOf('=')
                val key = Uri.decode(if (eq < 0) pair else pair.substring(0, eq))
                params[key] = if (eq < 0) "" else Uri.decode(pair.substring(eq + 1))
            }
        }
        return params
    }
