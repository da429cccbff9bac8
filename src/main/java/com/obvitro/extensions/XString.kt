package com.obvitro.extensions

import android.net.Uri

/**
 * This link with the query parameter key=value added: "/a?b=1".param("c", "2") gives "/a?b=1&c=2".
 */
fun String.param(key: String, value: String?): String =
    Uri.parse(this).buildUpon().appendQueryParameter(key, value).build().toString()
