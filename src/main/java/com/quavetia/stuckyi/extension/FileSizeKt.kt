/*
 * Reports a file's size in bytes, KB or MB, giving 0 when missing.
 */
package com.quavetia.stuckyi.extension

import java.io.File

fun File.sizeInBytes() = if (exists()) length().toDouble() else 0.0

fun File.sizeInKb() = sizeInBytes() / 1024

fun File.sizeInMb() = sizeInKb() / 1024
