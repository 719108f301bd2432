/*
 * Exception that carries an integer errorType alongside its message.
 */
package com.quavetia.plugin.media.codec.decoder

class DecoderException(msg: String, val errorType: Int) : Throwable(msg)
