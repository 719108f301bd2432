/*
 * Maps each of eight media failure categories to its own exception class. Each constant overrides
 * createThrowable to wrap the given message and cause in its matching Throwable subclass, and
 * DumpLogRequest calls it to turn a stored category into a typed throwable.
 */
package com.quavetia.plugin.media.config

import androidx.annotation.Keep

@Keep
enum class MediaExceptionType {
    // 异常类型：AudioMixer 排空异常
    AudioMixerDrain {
        override fun createThrowable(message: String?, cause: Throwable?): Throwable {
            return AudioMixerDrainException(message, cause)
        }
    },
    // 异常类型：工程的编码异常
    ProjectEncoding {
        override fun createThrowable(message: String?, cause: Throwable?): Throwable {
            return ProjectEncodingException(message, cause)
        }
    },
    // 异常类型：工程编码停止异常
    ProjectEncodingStop {
        override fun createThrowable(message: String?, cause: Throwable?): Throwable {
            return ProjectEncodingStopException(message, cause)
        }
    },
    // 异常类型：模版工程的编码异常
    TemplateEncoding {
        override fun createThrowable(message: String?, cause: Throwable?): Throwable {
            return TemplateEncodingException(message, cause)
        }
    },
    // 异常类型：FrameBufferCreateException
    FrameBufferCreate {
        override fun createThrowable(message: String?, cause: Throwable?): Throwable {
            return FrameBufferCreateException(message, cause)
        }
    },
    // 异常类型：TrimMemoryCriticalException
    TrimMemoryCritical {
        override fun createThrowable(message: String?, cause: Throwable?): Throwable {
            return TrimMemoryCriticalException(message, cause)
        }
    },
    // 异常类型：h264转换失败
    H264Convert {
        override fun createThrowable(message: String?, cause: Throwable?): Throwable {
            return H264ConvertException(message, cause)
        }
    },
    // 异常类型：媒体文件解析IO异常
    MediaExtractorIO {
        // This constant's name ends in IO, but the class it builds is MediaExtractorException.
        override fun createThrowable(message: String?, cause: Throwable?): Throwable {
            return MediaExtractorException(message, cause)
        }
    },
    /**
     * The semicolon ends the constant list so the abstract member can follow it.
     */
    ;

    /**
     * Abstract, so any new constant must supply its own body, or the code will not compile; the
     * return type is non-null.
     */
    abstract fun createThrowable(message: String?, cause: Throwable?): Throwable
}
