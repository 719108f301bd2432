package com.quavetia.stuckyi

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.android.controller.ContentProviderController

/** Test stand-in for the device's media store: [row] (column to value) is its one file, answered to queries of [only] (of any URI when null) whose selection it [answers], and opened from its `_data` path. */
class MediaStoreStandIn(private val row: Map<String, Any?>, private val only: Uri? = null, private val answers: (String?) -> Boolean = { true }) : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val columns = projection ?: row.keys.toTypedArray() // no projection: every column, as a query of all columns answers
        return MatrixCursor(columns).apply { if ((only == null || uri == only) && answers(selection)) addRow(columns.map { row[it] }) }
    }
    override fun getType(uri: Uri): String? = null
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(row["_data"] as String), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** Puts a [MediaStoreStandIn] of [row] (for queries of [only] whose selection it [answers]) in place of the device's media store. */
fun setUpMediaStore(row: Map<String, Any?>, only: Uri? = null, answers: (String?) -> Boolean = { true }) {
    ContentProviderController.of(MediaStoreStandIn(row, only, answers)).create("media")
}
