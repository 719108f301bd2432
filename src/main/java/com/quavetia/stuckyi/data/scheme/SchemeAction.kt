/*
 * Models the navigation targets that the scheme router can carry, as Parcelable action objects
 * with one nested subclass per destination, each holding its own nullable parameters. Each
 * instance takes a sequential actionId from a shared AtomicInteger when it is built, and kind()
 * returns that id. Each subclass writes its fields to a Parcel, and its CREATOR reads them back in
 * the same order, with a leading 1/0 int marking whether each nullable primitive is present.
 * Several subclasses also turn their fields into a SchemeHandler URI through toNavigation(), which
 * returns null in some cases when required fields are missing.
 */
package com.quavetia.stuckyi.data.scheme

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.atomic.AtomicInteger

/**
 * actionId defaults to the next counter value, so instances in one process get distinct ids until
 * the counter wraps past Int.MAX_VALUE. It is never written to a Parcel, so an instance rebuilt by
 * a CREATOR gets a fresh id instead of the sender's id.
 */
abstract class SchemeAction(
    val actionId: Int = idCounter.getAndIncrement()
) : Parcelable {

    /**
     * Only the NULL subclass overrides this, returning true. isPendable() negates it, so NULL is
     * the only action that is not pendable.
     */
    open val isNullAction: Boolean = false

    /**
     * False for every subclass except MoveEditProjectMenu, which returns true only when fromStore
     * is exactly true. A null fromStore counts as false.
     */
    open val isEnabled: Boolean = false

    /**
     * Stays null unless a subclass overrides it. MoveBlankProject, MoveNewProject and
     * MoveEditProjectMenu take it as a constructor property and write it to the parcel.
     */
    open val fromStore: Boolean? = null

    /**
     * The kind under which the router tells pending actions apart: the action's own id, so a
     * re-sent action is not delivered twice and a screen can recognise the action it was opened for.
     */
    fun kind(): Int = actionId

    /**
     * Every real action may wait for a screen to consume it; the NULL action never does.
     */
    fun isPendable(): Boolean = !isNullAction

    /**
     * A target with no parameters. Its parcel form is only a placeholder int.
     */
    class MoveHome : SchemeAction() {
        override fun describeContents(): Int = 0

        /**
         * Writes a single placeholder int. createFromParcel reads and discards exactly that one
         * int, so the writer and reader consume the same number of bytes.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<MoveHome> {
            override fun createFromParcel(parcel: Parcel): MoveHome {
                parcel.readInt()
                return MoveHome()
            }

            override fun newArray(size: Int): Array<out MoveHome?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds an optional tag id and an optional from string. Neither field is required, so both can
     * be null after a round trip.
     */
    class MoveTemplateTag(
        val tagId: Long?,
        val from: String?
    ) : SchemeAction() {
        override fun describeContents(): Int = 0

        /**
         * Layout is [flag int][long only if flag is 1][from string]. createFromParcel reads in
         * this exact order, so any new field must be appended identically on both sides.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (tagId != null) {
                parcel.writeInt(1)
                parcel.writeLong(tagId)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(from)
        }

        companion object CREATOR: Parcelable.Creator<MoveTemplateTag> {
            override fun createFromParcel(parcel: Parcel): MoveTemplateTag {
                // Kotlin evaluates named arguments in the order they appear at the call site. So
                // the flag and long for tagId are read before from's string, which matches the
                // write order.
                return MoveTemplateTag(
                    tagId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    from = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<out MoveTemplateTag?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A template target that also implements ModalAction through isModal. picker defaults to false
     * but may still be passed as null, and that null survives parceling.
     */
    class MoveTemplate(
        val categoryId: Long?,
        val contentId: Long?,
        val resourceData: String? = null,
        val caller: String? = null,
        val picker: Boolean? = false,
        override val isModal: Boolean = false,
        val from: String? = null
    ) : SchemeAction(), ModalAction {

        /**
         * True when at least one of the two ids is set. picker, caller and the other fields do not
         * count as a target.
         */
        fun hasTarget(): Boolean {
            return categoryId != null || contentId != null
        }

        /**
         * Builds a hierarchical URI with the scheme from SchemeConfig and the authority
         * "template". It appends only the ids that are present, and always appends picker. For
         * example, categoryId=3, contentId=null and picker=null give
         * <scheme>://template?categoryId=3&picker=false. Uri.Builder percent-encodes the query
         * values.
         */
        fun toNavigation(): SchemeHandler {
            val uriBuilder = Uri.Builder()
            uriBuilder.scheme(SchemeConfig.scheme)
                .authority("template")

            categoryId?.let { uriBuilder.appendQueryParameter("categoryId", it.toString()) }
            contentId?.let { uriBuilder.appendQueryParameter("contentId", it.toString()) }
            // A null picker is written as "false", so the URI always carries exactly one picker
            // parameter. resourceData, caller, isModal and from never reach the URI.
            picker?.let {
                uriBuilder.appendQueryParameter("picker", it.toString())
            } ?: run {
                uriBuilder.appendQueryParameter("picker", false.toString())
            }
            return SchemeHandler(uriBuilder.build())
        }

        override fun describeContents(): Int = 0

        /**
         * Layout: categoryId flag and long, contentId flag and long, resourceData, caller, picker
         * as a presence flag followed by a 1/0 value, isModal as a plain 1/0 (it is non-null, so
         * it has no flag), then from.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (categoryId != null) {
                parcel.writeInt(1)
                parcel.writeLong(categoryId)
            } else {
                parcel.writeInt(0)
            }
            if (contentId != null) {
                parcel.writeInt(1)
                parcel.writeLong(contentId)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(resourceData)
            parcel.writeString(caller)
            if (picker != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (picker) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeInt(if (isModal) 1 else 0)
            parcel.writeString(from)

        }

        companion object CREATOR : Parcelable.Creator<MoveTemplate> {
            /**
             * For picker, the first int is the presence flag and the second, when present, becomes
             * true if non-zero. So [0] reads as null, [1,0] as false and [1,1] as true.
             */
            override fun createFromParcel(parcel: Parcel): MoveTemplate {
                return MoveTemplate(
                    categoryId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    contentId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    resourceData = parcel.readString(),
                    caller = parcel.readString(),
                    picker = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    isModal = parcel.readInt() != 0,
                    from = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<out MoveTemplate?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Carries only an optional contentId, parcelled as a flag followed by a long when present.
     */
    class MoveSample(
        val contentId: Long?
    ) : SchemeAction() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (contentId != null) {
                parcel.writeInt(1)
                parcel.writeLong(contentId)
            } else {
                parcel.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<MoveSample> {
            override fun createFromParcel(parcel: Parcel): MoveSample {
                return MoveSample(
                    contentId = if (parcel.readInt() == 0) null else parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<out MoveSample?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * sampleId is its own field. landing, categoryId and contentId satisfy CategoryTarget.
     */
    class MoveSampleLanding(
        val sampleId: Long?,
        override val landing: Int?,
        override val categoryId: Long?,
        override val contentId: Long?
    ) : SchemeAction(), CategoryTarget {
        override fun describeContents(): Int = 0

        /**
         * Four flag/value pairs in declaration order. landing is written as an int and the other
         * three as longs, and createFromParcel must read them with the same widths.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (sampleId != null) {
                parcel.writeInt(1)
                parcel.writeLong(sampleId)
            } else {
                parcel.writeInt(0)
            }
            if (landing != null) {
                parcel.writeInt(1)
                parcel.writeInt(landing)
            } else {
                parcel.writeInt(0)
            }
            if (categoryId != null) {
                parcel.writeInt(1)
                parcel.writeLong(categoryId)
            } else {
                parcel.writeInt(0)
            }
            if (contentId != null) {
                parcel.writeInt(1)
                parcel.writeLong(contentId)
            } else {
                parcel.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<MoveSampleLanding> {
            override fun createFromParcel(parcel: Parcel): MoveSampleLanding {
                return MoveSampleLanding(
                    sampleId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    landing = if (parcel.readInt() == 0) null else parcel.readInt(),
                    categoryId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    contentId = if (parcel.readInt() == 0) null else parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<out MoveSampleLanding?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Carries project setup values: duration, ids, an id list, a store flag, a cover type and
     * stockId. It is exposed through CategoryTarget, IdListTarget and Labeled.
     */
    class MoveBlankProject(
        val duration: Long?,
        override val landing: Int?,
        override val categoryId: Long?,
        override val contentId: Long?,
        override val contentIdList: List<Long>?,
        override val fromStore: Boolean?,
        val from: String?,
        val coverContentType: String?,
        val stockId: Long?
    ) : SchemeAction(), CategoryTarget, IdListTarget, Labeled {
        /**
         * Computed once at construction. All inputs are vals, so the value cannot go stale. Both
         * ids null plus an empty list gives false, while a single non-null id gives true.
         */
        private val hasContent: Boolean =
            categoryId != null || contentId != null || !contentIdList.isNullOrEmpty()

        /**
         * The Labeled label is simply coverContentType.
         */
        override val label: String?
            get() = coverContentType

        override val isAvailable: Boolean
            get() = hasContent

        override fun describeContents(): Int = 0

        /**
         * Field order is duration, landing, categoryId, contentId, contentIdList, fromStore, from,
         * coverContentType, stockId. createFromParcel relies on this order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (duration != null) {
                parcel.writeInt(1)
                parcel.writeLong(duration)
            } else {
                parcel.writeInt(0)
            }
            if (landing != null) {
                parcel.writeInt(1)
                parcel.writeInt(landing)
            } else {
                parcel.writeInt(0)
            }
            if (categoryId != null) {
                parcel.writeInt(1)
                parcel.writeLong(categoryId)
            } else {
                parcel.writeInt(0)
            }
            if (contentId != null) {
                parcel.writeInt(1)
                parcel.writeLong(contentId)
            } else {
                parcel.writeInt(0)
            }
            // An empty list still writes flag 1 and size 0, so it reads back as an empty list, not
            // null. The distinction between null and empty is kept across the parcel.
            if (contentIdList != null) {
                parcel.writeInt(1)
                parcel.writeInt(contentIdList.size)
                contentIdList.forEach { parcel.writeLong(it) }
            } else {
                parcel.writeInt(0)
            }
            if (fromStore != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (fromStore) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(from)
            parcel.writeString(coverContentType)
            if (stockId != null) {
                parcel.writeInt(1)
                parcel.writeLong(stockId)
            } else {
                parcel.writeInt(0)
            }
        }
        companion object CREATOR : Parcelable.Creator<MoveBlankProject> {
            /**
             * Each flag is read just before its value, in the write order. Reading one field with
             * the wrong width (int vs long) would shift every later field.
             */
            override fun createFromParcel(parcel: Parcel): MoveBlankProject {
                return MoveBlankProject(
                    duration = if (parcel.readInt() == 0) null else parcel.readLong(),
                    landing = if (parcel.readInt() == 0) null else parcel.readInt(),
                    categoryId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    contentId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    contentIdList = parcel.readInt().let {
                        // The size read here drives both the ArrayList capacity and how many longs
                        // are read. For example, the ints and longs 1, 2, 10, 11 decode to
                        // listOf(10, 11).
                        if (it == 0) null else parcel.readInt().let { size ->
                            ArrayList<Long>(size).apply {
                                repeat(size) {
                                    add(parcel.readLong())
                                }
                            }
                        }
                    },
                    fromStore = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    from = parcel.readString(),
                    coverContentType = parcel.readString(),
                    stockId = if (parcel.readInt() == 0) null else parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<out MoveBlankProject?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Only a nullable string. writeString and readString carry null through as null, so no
     * presence flag is needed.
     */
    class MovePushLoadProject(
        val projectId: String?
    ) : SchemeAction() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(projectId)
        }

        companion object CREATOR : Parcelable.Creator<MovePushLoadProject> {
            override fun createFromParcel(parcel: Parcel): MovePushLoadProject {
                return MovePushLoadProject(
                    projectId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<out MovePushLoadProject?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Same shape as MovePushLoadProject: one nullable string, written and read with no presence
     * flag.
     */
    class MovePushLoadTemplate(
        val storedTemplateId: String?
    ) : SchemeAction() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(storedTemplateId)
        }

        companion object CREATOR : Parcelable.Creator<MovePushLoadTemplate> {
            override fun createFromParcel(parcel: Parcel): MovePushLoadTemplate {
                return MovePushLoadTemplate(
                    storedTemplateId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<out MovePushLoadTemplate?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds a non-null Uri, which is parcelled as a Parcelable object.
     */
    class MoveWeb(
        val uri: Uri
    ) : SchemeAction() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(uri, flags)
        }

        companion object CREATOR : Parcelable.Creator<MoveWeb> {
            /**
             * The Uri is read with MoveWeb's class loader and cast to Uri. writeToParcel always
             * writes a non-null uri, so the cast has a value to work with.
             */
            override fun createFromParcel(parcel: Parcel): MoveWeb {
                return MoveWeb(
                    uri = parcel.readParcelable(MoveWeb::class.java.classLoader) as Uri
                )
            }

            override fun newArray(size: Int): Array<out MoveWeb?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Same parcel shape as MoveWeb: a single non-null Uri written as a Parcelable.
     */
    class MoveMarket(
        val uri: Uri
    ) : SchemeAction() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(uri, flags)
        }

        companion object CREATOR : Parcelable.Creator<MoveMarket> {
            override fun createFromParcel(parcel: Parcel): MoveMarket {
                return MoveMarket(
                    uri = parcel.readParcelable(MoveMarket::class.java.classLoader) as Uri
                )
            }

            override fun newArray(size: Int): Array<out MoveMarket?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Carries only an optional tabId, as a flag followed by a long when present.
     */
    class MoveMusicTab(
        val tabId: Long?
    ) : SchemeAction() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (tabId != null) {
                parcel.writeInt(1)
                parcel.writeLong(tabId)
            } else {
                parcel.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<MoveMusicTab> {
            override fun createFromParcel(parcel: Parcel): MoveMusicTab {
                return MoveMusicTab(
                    tabId = if (parcel.readInt() == 0) null else parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<out MoveMusicTab?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Store target with optional group and pack ids plus a from string.
     */
    class MoveStore(
        val groupId: Long?,
        val packId: Long?,
        val from: String?
    ) : SchemeAction() {
        /**
         * True when either id is set. from alone does not count.
         */
        fun hasTarget(): Boolean {
            return groupId != null || packId != null
        }

        override fun describeContents(): Int = 0

        /**
         * Layout: groupId flag and long, packId flag and long, then from.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (groupId != null) {
                parcel.writeInt(1)
                parcel.writeLong(groupId)
            } else {
                parcel.writeInt(0)
            }

            if (packId != null) {
                parcel.writeInt(1)
                parcel.writeLong(packId)
            } else {
                parcel.writeInt(0)
            }

            parcel.writeString(from)
        }

        companion object CREATOR : Parcelable.Creator<MoveStore> {
            override fun createFromParcel(parcel: Parcel): MoveStore {
                return MoveStore(
                    groupId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    packId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    from = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<out MoveStore?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Every parameter defaults to null, so MoveNewProject() is valid but has isAvailable false and
     * a null toNavigation().
     */
    class MoveNewProject(
        override val landing: Int? = null,
        override val categoryId: Long? = null,
        override val contentId: Long? = null,
        override val contentIdList: List<Long>? = null,
        override val fromStore: Boolean? = null,
        val from: String? = null,
        val coverContentType: String? = null,
        val stockId: Long? = null
    ) : SchemeAction(), CategoryTarget, IdListTarget, Labeled {
        /**
         * True when any of categoryId, contentId or a non-empty contentIdList is present. The
         * value is fixed at construction.
         */
        private val hasContent: Boolean = categoryId != null || contentId != null || !contentIdList.isNullOrEmpty()

        /**
         * bridgeId exposes stockId unchanged.
         */
        override val bridgeId: Long?
            get() = stockId

        override val label: String?
            get() = coverContentType

        override fun describeContents(): Int = 0

        /**
         * Each let block ends in a writeInt or writeLong call that returns Unit, which is
         * non-null. So the elvis run branch writes the 0 flag only when the property itself is
         * null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            landing?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: run { parcel.writeInt(0) }

            categoryId?.let {
                parcel.writeInt(1)
                parcel.writeLong(it)
            } ?: run { parcel.writeInt(0) }

            contentId?.let {
                parcel.writeInt(1)
                parcel.writeLong(it)
            } ?: run { parcel.writeInt(0) }

            // An empty list writes flag 1 and size 0. A null list writes only flag 0.
            contentIdList?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                for (id in it) {
                    parcel.writeLong(id)
                }
            } ?: run { parcel.writeInt(0) }

            fromStore?.let {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            } ?: run { parcel.writeInt(0) }
            parcel.writeString(from)
            parcel.writeString(coverContentType)

            stockId?.let {
                parcel.writeInt(1)
                parcel.writeLong(it)
            } ?: run { parcel.writeInt(0) }
        }

        /**
         * Returns null when landing is null, or when contentId is null and contentIdList is null
         * or empty. Otherwise it builds <scheme>://newproject?landing=… with an optional
         * categoryId and a contentId parameter.
         */
        fun toNavigation(): SchemeHandler? {
            val landingVal = landing ?: return null  // landing이 null이면 null 반환
            val contentIdVal = contentId

            // contentId와 contentIdList 둘 다 null or 비어있으면 null 반환
            if (contentIdVal == null && contentIdList.isNullOrEmpty()) return null

            // The URI is assembled as plain text and then parsed with Uri.parse. Values are
            // therefore not percent-encoded the way MoveTemplate's Uri.Builder output is, and list
            // commas stay literal.
            val uriBuilder = StringBuilder()
            uriBuilder.append(SchemeConfig.scheme + "://newproject?landing=")
            uriBuilder.append(landingVal)

            categoryId?.let {
                uriBuilder.append("&categoryId=$it")
            }

            // contentIdList가 있으면, contentIdList의 모든 요소를 contentId로 매핑
            if (!contentIdList.isNullOrEmpty()) {
                uriBuilder.append("&contentId=")
                // A comma is appended after every id except the last, so there is no trailing
                // comma.
                contentIdList.forEachIndexed { index, id ->
                    uriBuilder.append(id)
                    if (index < contentIdList.size - 1) {
                        uriBuilder.append(",")
                    }
                }
            } else if (contentIdVal != null) {
                // contentIdList가 없으면, contentId를 사용
                uriBuilder.append("&contentId=$contentIdVal")
            }

            val uri = Uri.parse(uriBuilder.toString())
            // A null fromStore is passed to SchemeHandler as false.
            return SchemeHandler(uri = uri, fromStore = fromStore ?: false)
        }

        /**
         * isAvailable can be true when only categoryId is set, even though toNavigation() returns
         * null in that case because it needs contentId or a non-empty list.
         */
        override val isAvailable: Boolean
            get() = hasContent

        companion object CREATOR : Parcelable.Creator<MoveNewProject> {
            override fun createFromParcel(parcel: Parcel): MoveNewProject {
                return MoveNewProject(
                    landing = parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                    categoryId = parcel.readInt().let { if (it == 0) null else parcel.readLong() },
                    contentId = parcel.readInt().let { if (it == 0) null else parcel.readLong() },
                    contentIdList = parcel.let {
                        // With flag 0, return@let null leaves the lambda before the count is read,
                        // so no extra int is consumed.
                        val cnt: Int = if (it.readInt() == 0) return@let null
                        else {
                            it.readInt()
                        }
                        val arrayList: ArrayList<Long> = ArrayList(cnt)
                        repeat(cnt) {
                            arrayList.add(parcel.readLong())
                        }
                        return@let arrayList
                    },
                    fromStore = parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
                    from = parcel.readString(),
                    coverContentType = parcel.readString(),
                    stockId = parcel.readInt().let { if (it == 0) null else parcel.readLong() }
                )
            }

            override fun newArray(size: Int): Array<out MoveNewProject?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Edit-menu target with the same first five fields as MoveNewProject, plus a mutable
     * forceModal flag.
     */
    class MoveEditProjectMenu(
        override val landing: Int?,
        override val categoryId: Long?,
        override val contentId: Long?,
        override val contentIdList: List<Long>?,
        override val fromStore: Boolean?
    ) : SchemeAction(), CategoryTarget, IdListTarget {
        /**
         * Enabled only when fromStore is exactly true. Both null and false disable it.
         */
        override val isEnabled: Boolean
            get() = fromStore == true
        
        /**
         * Not written to the parcel, so a copy rebuilt by CREATOR starts at false. toNavigation
         * passes it to SchemeHandler as isFromTtsMenuClick.
         */
        private var forceModal = false
        private val hasContent: Boolean =
            categoryId != null || contentId != null || !contentIdList.isNullOrEmpty()

        /**
         * Must be called before toNavigation() for the value to appear in the returned
         * SchemeHandler.
         */
        fun setForceModal(forceModal: Boolean) {
            this.forceModal = forceModal
        }
        fun getForceModal(): Boolean {
            return forceModal
        }
        override fun describeContents(): Int = 0
        /**
         * Layout: landing, categoryId, contentId, contentIdList and fromStore, each behind a flag.
         * Neither actionId nor forceModal is written.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            landing?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: run { parcel.writeInt(0) }

            categoryId?.let {
                parcel.writeInt(1)
                parcel.writeLong(it)
            } ?: run { parcel.writeInt(0) }

            contentId?.let {
                parcel.writeInt(1)
                parcel.writeLong(it)
            } ?: run { parcel.writeInt(0) }

            contentIdList?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                for (id in it) {
                    parcel.writeLong(id)
                }
            } ?: run { parcel.writeInt(0) }

            fromStore?.let {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            } ?: run { parcel.writeInt(0) }
        }

        /**
         * True only when landing equals one of the three HostSchemeRouter constants listed. Any
         * other value, or null, gives false.
         */
        fun matchesKnownLanding(): Boolean {
            return when (landing) {
                HostSchemeRouter.Five,
                HostSchemeRouter.Three,
                HostSchemeRouter.Six -> true
                else -> false
            }
        }

        /**
         * Same rules as MoveNewProject.toNavigation, but with the authority editProject. For
         * example, landing=1 and contentId=5 give <scheme>://editProject?landing=1&contentId=5. A
         * list [5,6] would replace contentId with 5,6.
         */
        fun toNavigation(): SchemeHandler? {
            val landingVal = landing ?: return null  // landing이 null이면 null 반환
            val contentIdVal = contentId

            // contentId와 contentIdList 둘 다 null or 비어있으면 null 반환
            if (contentIdVal == null && contentIdList.isNullOrEmpty()) return null

            val uriBuilder = StringBuilder()
            uriBuilder.append(SchemeConfig.scheme + "://editProject?landing=")
            uriBuilder.append(landingVal)

            categoryId?.let {
                uriBuilder.append("&categoryId=$it")
            }

            // contentIdList가 있으면, contentIdList의 모든 요소를 contentId로 매핑
            if (!contentIdList.isNullOrEmpty()) {
                uriBuilder.append("&contentId=")
                contentIdList.forEachIndexed { index, id ->
                    uriBuilder.append(id)
                    if (index < contentIdList.size - 1) {
                        uriBuilder.append(",")
                    }
                }
            } else if (contentIdVal != null) {
                // contentIdList가 없으면, contentId를 사용
                uriBuilder.append("&contentId=$contentIdVal")
            }

            val uri = Uri.parse(uriBuilder.toString())
            // fromStore falls back to false, and forceModal is forwarded as it stands at call
            // time.
            return SchemeHandler(uri = uri, fromStore = fromStore ?: false, isFromTtsMenuClick = forceModal)
        }

        override val isAvailable: Boolean
            get() = hasContent

        companion object CREATOR : Parcelable.Creator<MoveEditProjectMenu> {
            /**
             * Reads the five flagged fields in write order. forceModal is left at its default of
             * false.
             */
            override fun createFromParcel(parcel: Parcel): MoveEditProjectMenu {
                return MoveEditProjectMenu(
                    landing = parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                    categoryId = parcel.readInt().let { if (it == 0) null else parcel.readLong() },
                    contentId = parcel.readInt().let { if (it == 0) null else parcel.readLong() },
                    contentIdList = parcel.let {
                        val cnt: Int = if (it.readInt() == 0) return@let null
                        else {
                            it.readInt()
                        }
                        val arrayList: ArrayList<Long> = ArrayList(cnt)
                        repeat(cnt) {
                            arrayList.add(parcel.readLong())
                        }
                        return@let arrayList
                    },
                    fromStore = parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 }
                )
            }
            override fun newArray(size: Int): Array<out MoveEditProjectMenu?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Web view target. type is a raw string that can be mapped through WebViewType.fromType.
     */
    class MoveWebView(
        val url: String?,
        val from: String?,
        override val isModal: Boolean,
        val title: String?,
        val type: String
    ) : SchemeAction(), ModalAction {

        /**
         * Links each enum constant to the string stored in the type field.
         */
        enum class WebViewType(val type: String) {
            InApp("inApp"),
            External("external");

            companion object {
                /**
                 * Matching is exact and case-sensitive. For example, "external" gives External,
                 * while "External" or any unknown string falls back to InApp.
                 */
                fun fromType(type: String): WebViewType {
                    return values().find { it.type == type } ?: InApp
                }
            }
        }

        override fun describeContents(): Int = 0

        /**
         * Layout: url, from, isModal as 1/0, title, type. type is the only string that must be
         * non-null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(from)
            parcel.writeInt(if (isModal) 1 else 0)
            parcel.writeString(title)
            parcel.writeString(type)
        }
        companion object CREATOR : Parcelable.Creator<MoveWebView> {
            /**
             * A helper that is not used by parceling. A null url, a url whose parsed host is null,
             * or any host other than the single listed one all give an empty string.
             */
            fun titleForUrl(url: String?): String {
                if (url == null) {
                    return ""
                }
                return when (Uri.parse(url).host) {
                    "www.epidemicsound.com" -> "VITA x Epidemic Sound"
                    else -> ""
                }
            }
            /**
             * type is read with !! because writeToParcel always writes a non-null String. A parcel
             * with a null in that slot would throw NullPointerException.
             */
            override fun createFromParcel(parcel: Parcel): MoveWebView {
                return MoveWebView(
                    url = parcel.readString(),
                    from = parcel.readString(),
                    isModal = parcel.readInt() != 0,
                    title = parcel.readString(),
                    type = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<out MoveWebView?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The placeholder action. Its isNullAction is true, so isPendable() returns false for it.
     */
    class NULL: SchemeAction() {
        override val isNullAction: Boolean
            get() = true

        /**
         * An empty Uri.Builder builds a Uri with no scheme, authority, path or query.
         */
        fun toNavigation(): SchemeHandler {
            val uriBuilder = Uri.Builder()
            return SchemeHandler(uriBuilder.build())
        }

        override fun describeContents(): Int = 0

        /**
         * Writes one placeholder int, which createFromParcel reads and discards.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<NULL> {
            override fun createFromParcel(parcel: Parcel): NULL {
                parcel.readInt()
                return NULL()
            }

            override fun newArray(size: Int): Array<out NULL?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * Starts at 0 and is shared by every subclass, so the first action built in a process gets
         * actionId 0, whatever its type.
         */
        private val idCounter = AtomicInteger(0)
    }
}
