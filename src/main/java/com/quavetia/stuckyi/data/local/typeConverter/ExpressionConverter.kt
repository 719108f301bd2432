/*
 * Converts three expression-related values to and from JSON strings with one shared Gson instance:
 * ExpressionView.ExpressionType, ExpressionCategory.ExpressionCategoryType and
 * ExpressionView.Voice. Each pair follows the same rule: null is written as an empty string.
 * Reading an empty string, or a parse that yields null, gives a fallback: NONE for the two types
 * and a Voice of three empty strings.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.data.api.model.expression.ExpressionCategory
import com.quavetia.stuckyi.data.api.model.expression.ExpressionView
import unnamed.FieldTypeMarker

object ExpressionConverter {
    /**
     * Fields annotated with FieldTypeMarker are skipped only when writing. NaN and infinite floats
     * are written instead of rejected.
     */
    private var gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .serializeSpecialFloatingPointValues()
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes?): Boolean =
                f?.getAnnotation(FieldTypeMarker::class.java) != null

            override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
        })
        .create()

    /**
     * Captured once and reused by each parse.
     */
    private val expressionType = object : TypeToken<ExpressionView.ExpressionType>() {}.type
    @JvmStatic
    fun serializeExpressionType(someObjects: ExpressionView.ExpressionType?): String =
        if (someObjects == null) "" else gson.toJson(someObjects)

    @JvmStatic
    fun deserializeExpressionType(serializedExpressionType: String?): ExpressionView.ExpressionType =
        if (serializedExpressionType.isNullOrEmpty()) ExpressionView.ExpressionType.NONE else
            gson.fromJson(serializedExpressionType, expressionType) ?: ExpressionView.ExpressionType.NONE

    private val expressionCategoryType = object : TypeToken<ExpressionCategory.ExpressionCategoryType>() {}.type
    @JvmStatic
    fun serializeExpressionCategoryType(someObjects: ExpressionCategory.ExpressionCategoryType?): String =
        if (someObjects == null) "" else gson.toJson(someObjects)

    @JvmStatic
    fun deserializeExpressionCategoryType(serializedExpressionCategoryType: String?): ExpressionCategory.ExpressionCategoryType =
        if (serializedExpressionCategoryType.isNullOrEmpty()) ExpressionCategory.ExpressionCategoryType.NONE else
            gson.fromJson(serializedExpressionCategoryType, expressionCategoryType) ?: ExpressionCategory.ExpressionCategoryType.NONE

    private val voiceType = object : TypeToken<ExpressionView.Voice>() {}.type
    @JvmStatic
    fun serializeVoice(someObjects: ExpressionView.Voice?): String =
        if (someObjects == null) "" else gson.toJson(someObjects)

    @JvmStatic
    fun deserializeVoice(serializedVoice: String?): ExpressionView.Voice =
        if (serializedVoice.isNullOrEmpty()) ExpressionView.Voice("", "", "") else
            gson.fromJson(serializedVoice, voiceType) ?: ExpressionView.Voice("", "", "")
}
