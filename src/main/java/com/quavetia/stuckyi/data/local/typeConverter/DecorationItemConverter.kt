/*
 * Stores any DecorationItem as a JSON string and restores its concrete subclass. Writing labels
 * the object with a className property that holds the subclass's fully qualified name. Reading
 * hands that label to a RuntimeTypeAdapterFactory, which builds the matching registered subclass,
 * and text style fields use a second factory in the same way. After a text item is read, its
 * post-load steps run before the item is returned.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.EmptyDecorationItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import unnamed.FieldTypeMarker

internal object DecorationItemConverter {
    /**
     * Maps each className label to one of four item subclasses. Because the label is the qualified
     * class name, renaming or moving a class leaves older JSON with a label that no subtype
     * matches, and the factory then throws while parsing.
     */
    private val itemTypeAdapterFactory = RuntimeTypeAdapterFactory
        .of(DecorationItem::class.java, "className")
        .apply {
            registerSubtype(DecorationTextItem::class.java, DecorationTextItem::class.java.name)
            registerSubtype(DecorationImageItem::class.java, DecorationImageItem::class.java.name)
            registerSubtype(DecorationMosaicItem::class.java, DecorationMosaicItem::class.java.name)
            registerSubtype(EmptyDecorationItem::class.java, EmptyDecorationItem::class.java.name)
        }

    /**
     * Lets a field declared as DecorationTextStyle be read back as the style subclass named by its
     * own className property.
     */
    private val textStyleTypeAdapterFactory = RuntimeTypeAdapterFactory
        .of(DecorationTextStyle::class.java, "className")
        .apply {
            registerSubtype(SnowTextStyle::class.java, SnowTextStyle::class.java.name)
            registerSubtype(CaptionTextStyle::class.java, CaptionTextStyle::class.java.name)
            registerSubtype(CustomTextStyle::class.java, CustomTextStyle::class.java.name)
            registerSubtype(CollageTextStyle::class.java, CollageTextStyle::class.java.name)
        }

    /**
     * The exclusion strategy applies only when writing, so FieldTypeMarker fields are left out of
     * the output but are still read if present.
     */
    private var gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .registerTypeAdapterFactory(itemTypeAdapterFactory)
        .registerTypeAdapterFactory(textStyleTypeAdapterFactory)
        .serializeSpecialFloatingPointValues()
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes?): Boolean =
                f?.getAnnotation(FieldTypeMarker::class.java) != null

            override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
        })
        .create()

    private val decorationItemType = object : TypeToken<DecorationItem>() {}.type
    fun serializeItem(someObjects: DecorationItem): String {
        // Any subclass other than the first three is labeled EmptyDecorationItem, so such an item
        // is read back as an EmptyDecorationItem.
        val className = when (someObjects) {
            is DecorationTextItem -> DecorationTextItem::class.java.name
            is DecorationImageItem -> DecorationImageItem::class.java.name
            is DecorationMosaicItem -> DecorationMosaicItem::class.java.name
            else -> EmptyDecorationItem::class.java.name
        }

        // The subtype name is stored so the runtime type adapter can restore the concrete class
        val jsonElement = gson.toJsonTree(someObjects)
        jsonElement.asJsonObject.addProperty("className", className)
        return gson.toJson(jsonElement)
    }

    fun deserializeItem(serializedDecorationItem: String?): DecorationItem? =
        if (serializedDecorationItem.isNullOrEmpty()) {
            null
        } else {
            // Parsing the literal null gives null and skips the text-item steps. Otherwise apply
            // returns the same parsed object once those steps have run on it.
            gson.fromJson<DecorationItem>(serializedDecorationItem, decorationItemType)?.apply {
                if (this is DecorationTextItem) {
                    migrateScaledValue()
                    textStyle?.validateExcludeFields()
                }
            }
        }
}
