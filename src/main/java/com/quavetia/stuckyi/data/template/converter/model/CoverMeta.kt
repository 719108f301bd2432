/*
 * Holds a cover template. bind parses its JSON with Gson into a CoverIOS and records whether a
 * userSticker folder exists beside it. texts, stickers and effects then build model lists from the
 * parsed contents through their factories on first use and cache them. getStickerIdList collects
 * the resources to download. Each of these four throws through checkBind if bind has not run.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.google.gson.Gson
import java.io.Serializable
import unnamed.AnchorInfo
import unnamed.EffectMetaConverter2.EffectMetaFactory
import unnamed.FileUtils2
import unnamed.JsonSerializable
import unnamed.JsonSerializable.JsonSerialization
import unnamed.StickerMetaConverter.StickerMetaFactory
import unnamed.TextMetaConverter.TextMetaFactory

@Keep
class CoverMeta : JsonSerializable, Serializable {

    /**
     * Set only by bind; while it is null, checkBind throws.
     */
    var coverMetaIOS: CoverIOS? = null

    /**
     * These lists act as caches, and emptiness is the cache test, so a template with no entries of
     * a kind is rescanned on every call.
     */
    var textModelList: MutableList<TextMetaModel> = mutableListOf()
    var stickerModelList: MutableList<StickerMetaModel> = mutableListOf()
    var effectModelList: MutableList<EffectMetaModel> = mutableListOf()

    /**
     * Written by bind; the path keeps the trailing slash and stays unchanged when the folder is
     * missing.
     */
    var hasUserSticker = false
    var userStickerPath = ""

    private fun checkBind() {
        if (coverMetaIOS == null) {
            throw RuntimeException("not bind cover template")
        }
    }

    /**
     * Rebinding replaces the parsed template but leaves the cached model lists as they were.
     */
    fun bind(directoryPath: String, json: String) {
        coverMetaIOS = Gson().fromJson(json, CoverIOS::class.java)
        (directoryPath + "/userSticker/").let {
            if (FileUtils2.exists(it)) {
                userStickerPath = it
                hasUserSticker = true
            } else {
                hasUserSticker = false
            }
        }
    }

    fun effects(): List<EffectMetaModel> {
        if (effectModelList.isEmpty()) {
            checkBind()
            coverMetaIOS!!.videoEffectContents.forEachIndexed { index, videoEffectIOS ->
                val model = EffectMetaFactory.createEffectMeta(videoEffectIOS, AnchorInfo.createDefault(), null)
                effectModelList.add(model)
            }
        }
        return effectModelList
    }

    /**
     * Ids are deduplicated only within each category, because numberSet is cleared between passes.
     * A text whose stickerId is null or already seen queues its font instead, and fonts are never
     * deduplicated. For example, two texts with stickerId 5 and font F yield Text(5), then
     * Font(F).
     */
    fun getStickerIdList(): List<DownloadModel> {
        val resultList = mutableListOf<DownloadModel>()
        val numberSet = HashSet<Long>()
        checkBind()
        for (textContent in coverMetaIOS!!.textContents) {
            val stickerId = textContent.styleData.stickerId
            if (stickerId != null && !numberSet.contains(stickerId)) {
                resultList.add(DownloadModel.Text(stickerId))
                numberSet.add(stickerId)
                continue
            }

            textContent.styleData.font?.also {
                resultList.add(DownloadModel.Font(it))
            }
        }

        numberSet.clear()
        for (videoEffectContent in coverMetaIOS!!.videoEffectContents) {
            if (!numberSet.contains(videoEffectContent.effectId)) {
                resultList.add(DownloadModel.Effect(videoEffectContent.effectId))
                numberSet.add(videoEffectContent.effectId)
            }
        }

        numberSet.clear()
        // stickerContents is handled as nullable here; null adds no Sticker entries.
        coverMetaIOS!!.stickerContents?.let { stickerMetaModels ->
            for (stickerMetaModel in stickerMetaModels) {
                if (!numberSet.contains(stickerMetaModel.stickerId)) {
                    resultList.add(DownloadModel.Sticker(stickerMetaModel.stickerId))
                    numberSet.add(stickerMetaModel.stickerId)
                }
            }
        }
        numberSet.clear()
        return resultList.toList()
    }

    fun stickers(): List<StickerMetaModel> {
        if (stickerModelList.isEmpty()) {
            checkBind()
            // Passes each entry's index in stickerContents to the factory.
            coverMetaIOS!!.stickerContents.forEachIndexed { index, stickerIOS ->
                val model = StickerMetaFactory.create(stickerIOS, index, AnchorInfo.createDefault(), { }, { it })
                stickerModelList.add(model)
            }
        }
        return stickerModelList
    }

    fun texts(): List<TextMetaModel> {
        if (textModelList.isEmpty()) {
            checkBind()
            coverMetaIOS!!.textContents.forEachIndexed { index, textIOS ->
                val model = TextMetaFactory.create(textIOS, index, AnchorInfo.createDefault(), { }, { it })
                textModelList.add(model)
            }
        }
        return textModelList
    }

    override fun toJSON(): String {
        return JsonSerialization.toJsonString(this)
    }
}
