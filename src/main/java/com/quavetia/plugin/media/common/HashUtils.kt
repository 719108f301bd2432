/*
 * Static helpers for deterministic string hashes, random hashes and combining two hashes into one
 * Int.
 */
package com.quavetia.plugin.media.common

import java.util.UUID
import kotlin.jvm.JvmStatic

class HashUtils {
    companion object {

        /**
         * 计算字符串的 hashcode
         */
        @JvmStatic
        fun hashString(filePath: String): Int {
            // Seed 7 with multiplier 31 over UTF-16 code units, overflow wrapping silently; "ab"
            // gives (7*31+97)*31+98 = 9832.
            var h = 7
            val len = filePath.length
            for (i in 0..<len) {
                h = 31 * h + filePath[i].code
            }
            return h
        }

        /**
         * 生成随机的哈希值（范围：Int 最小值到最大值）
         */
        @JvmStatic
        fun randomHashCode(): Int {
            return UUID.randomUUID().hashCode()
        }

        /**
         * 将两个哈希值合并为一个
         */
        @JvmStatic
        fun pack(hashcode1: Int, hashcode2: Int): Int {
            // Shifting left by 4 drops hashcode1's top 4 bits and the OR can overlap bits: pack(1,
            // 2) = 18, the same as pack(0, 18).
            return (hashcode1 shl 4) or hashcode2
        }

    }
}
