package com.quavetia.stuckyi.presentation.bridge

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.data.local.RxPreferenceStore
import javax.inject.Inject

/**
 * 다리 카테고리에 대한 사용자 설정 데이터를 가지고 있는 클래스
 *
 */
class BridgeCategoryPreferences @Inject constructor(context: Context) : RxPreferenceStore(context, PREFERENCES_NAME, 0) {

    /**
     * The empty default marks that nothing has been saved. loadCategoryIds skips parsing in that
     * case.
     */
    private val categoryIdsPreference
        get() = rxPreferences.getString(KEY_BRIDGE_CATEGORY_IDS, "")

    /**
     * 로컬에 저장된 카테고리 아이디 목록을 불러온다. 저장된 값이 없거나 읽기에 실패하면 빈 목록을 돌려준다.
     */
    fun loadCategoryIds(): List<Int> {
        // A TypeToken subclass keeps the List<Int> element type that erasure would drop, so Gson
        // can rebuild the list.
        val integerListTypeToken = IntegerListTypeToken()
        var result: List<Int> = ArrayList()

        // Malformed JSON throws here and is caught, so the empty list is returned.
        try {
            val savedJsonString = categoryIdsPreference.get()
            if (savedJsonString.isNotEmpty()) {
                result = Gson().fromJson<List<Int>>(savedJsonString, integerListTypeToken.type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * 카테고리 아이디 목록을 JSON으로 변환하여 로컬에 저장한다.
     */
    fun saveCategoryIds(categoryIds: List<Int>) {
        categoryIdsPreference.set(Gson().toJson(categoryIds))
    }

    private companion object {
        const val PREFERENCES_NAME = "bridge_prefs"
        const val KEY_BRIDGE_CATEGORY_IDS = "bridgeCategoryIds"
    }

    /**
     * 다리 카테고리 아이디 목록을 로컬에 저장/불러옴에 있어 TypeToken을 사용하기 위함이다.
     *
     * @see TypeToken
     */
    class IntegerListTypeToken : TypeToken<List<Int>>()
}
