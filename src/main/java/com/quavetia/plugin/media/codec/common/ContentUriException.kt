/*
 * An exception type with no message, cause or members of its own.
 */
package com.quavetia.plugin.media.codec.common

internal class ContentUriException : Exception()
