package com.quavetia.stuckyi.presentation.editor

import android.media.ExifInterface
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.InputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Test helper: ExifInterface(FileDescriptor) of the SDK opens the descriptor with a FileInputStream
 * constructor that only Android's libcore has; here it reads the same descriptor as a stream, through
 * the private (InputStream, boolean) constructor: the public stream ones only hand on to it, and
 * invoked alone would leave the attributes unset.
 */
@Implements(ExifInterface::class)
class ShadowExifInterface {
    @RealObject
    private lateinit var real: ExifInterface

    @Implementation
    protected fun __constructor__(fd: FileDescriptor) {
        Shadow.invokeConstructor(ExifInterface::class.java, real, ClassParameter.from(InputStream::class.java, FileInputStream(fd)), ClassParameter.from(Boolean::class.javaPrimitiveType, false))
    }
}
