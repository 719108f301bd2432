package com.quavetia.plugin.media.codec.common

/**
 * The decoder gave no input buffer after its retries; MediaNormalizer turns this into a
 * NormalizeError.ErrorParam.CodecError for the clip.
 */
class DecodeRetryException : Exception("decoder input buffer unavailable after retries")
