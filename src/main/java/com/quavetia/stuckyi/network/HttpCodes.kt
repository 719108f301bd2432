/*
 * Exposes the HTTP OK status code, 200, to Java callers as HttpCodes.
 */
@file:JvmName("HttpCodes")

package com.quavetia.stuckyi.network

val httpOk = 200
