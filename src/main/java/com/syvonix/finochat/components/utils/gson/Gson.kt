/*
 * Kotlin wrappers over GsonKt's static helpers. Java callers see them under the class name
 * GsonExt.
 */
@file:JvmName("GsonExt")

package com.syvonix.finochat.components.utils.gson

import com.google.gson.Gson
import com.google.gson.JsonElement

// Kotlin forms of GsonKt's helpers, which are Java statics.

val gson: Gson
    get() = GsonKt.getGson()

fun Any.toJson(): String = GsonKt.toJson(this)

@JvmName("toJsonOf")
fun toJson(value: Any): String = GsonKt.toJson(value)

fun asString(element: JsonElement?): String? = GsonKt.asString(element)

/**
 * T::class.java loses type arguments, so a generic target such as List<Foo> does not get Foo
 * elements.
 */
inline fun <reified T> fromJson(json: String): T = gson.fromJson(json, T::class.java)
