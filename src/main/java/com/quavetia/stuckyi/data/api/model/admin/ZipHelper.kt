/*
 * Packs a resource folder into a zip and reads its JSON file, ready for upload. zipResourceAndJson
 * clears the upload directory and scans the source folder. It then calls zipFolder, which writes a
 * sibling .zip through the recursive zipSubFolder. moveFile copies that zip to upload/upload.zip
 * and deletes the first copy. The result is a Single holding the zip, or null when only JSON
 * exists, together with the JSON text.
 */
package com.quavetia.stuckyi.data.api.model.admin

import android.util.Log
import org.apache.commons.io.FileUtils
import io.reactivex.Single
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.nio.charset.Charset
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipHelper {

    private val TAG = ZipHelper::class.java.simpleName

    /**
     * Writes every regular file under folder as an entry named by its path minus the first
     * basePathLength+1 characters, so with base /a/res the file /a/res/img/x.png becomes
     * img/x.png; directories add no entries of their own, so empty ones are left out.
     */
    private fun zipSubFolder(out: ZipOutputStream, folder: File, basePathLength: Int) {
        folder.listFiles().forEach { file ->
            if (file.isDirectory) {
                zipSubFolder(out, file, basePathLength)
            } else {
                val buf = ByteArray(2048)
                val filePath = file.path
                val unmodifiedFilePath = filePath.substring(basePathLength + 1)
                val input = BufferedInputStream(FileInputStream(filePath), 2048)
                val entry = ZipEntry(unmodifiedFilePath)
                entry.time = file.lastModified()
                out.putNextEntry(entry)
                var anInt = 0
                while ((input.read(buf, 0, 2048).also { anInt = it }) != -1) {
                    out.write(buf, 0, anInt)
                }
                input.close()
                out.closeEntry()
            }
        }
    }

    /**
     * Copies inputFile into outputFile in 1 KB chunks and deletes the source only after both
     * streams are closed; exceptions are logged, not rethrown.
     */
    fun moveFile(inputFile: File, outputFile: File) {
        val inputStream: FileInputStream
        val outputStream: FileOutputStream
        try {
            inputStream = FileInputStream(inputFile)
            outputStream = FileOutputStream(outputFile)
            val buffer = ByteArray(1024)
            var bytesread: Int
            while ((inputStream.read(buffer).also { bytesread = it }) != -1) {
                outputStream.write(buffer, 0, bytesread)
            }
            inputStream.close()
            outputStream.flush()
            outputStream.close()
            inputFile.delete()
        } catch (e: FileNotFoundException) {
            Log.e(TAG, e.message ?: "")
        } catch (e: Exception) {
            Log.e(TAG, e.message ?: "")
        }
    }

    /**
     * Writes the zip beside the folder, so /a/res becomes /a/res.zip, and returns null if any step
     * throws.
     */
    fun zipFolder(toZipFolder: File): File? {
        val parent = toZipFolder.parent
        val zipFile = File(parent, String.format("%s.zip", toZipFolder.name))
        try {
            val dest = FileOutputStream(zipFile)
            val out = ZipOutputStream(dest)
            zipSubFolder(out, toZipFolder, toZipFolder.path.length)
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return zipFile
    }

    data class ResourceZipAndJsonString(
            val zipFile: File?,
            val json: String
    )

    fun zipResourceAndJson(baseDir: String, srcPath: String): Single<ResourceZipAndJsonString> {

        /**
         * Both directories are deleted and recreated so each call starts from an empty upload
         * area.
         */
        val uploadDirPath = "$baseDir/upload"
        File(uploadDirPath).also {
            if (it.exists()) {
                FileUtils.deleteDirectory(it)
            }
            it.mkdirs()
        }
        File("$uploadDirPath/contents").also {
            if (it.exists()) {
                FileUtils.deleteDirectory(it)
            }
            it.mkdirs()
        }

        val resourceFolder = File(srcPath)
        var hasResources = false
        var jsonFile: File? = null
        /**
         * Any name not ending in json counts as a resource, subdirectories included; if several
         * end in json, the last one listed is kept.
         */
        for (f in resourceFolder.list()) {
            val file = File("$srcPath/$f")
            if (!f.endsWith("json")) {
                hasResources = true
            } else {
                jsonFile = file
            }
        }

        val outZipFile = File("$uploadDirPath/upload.zip")
        val jsonString: String? = jsonFile?.let {
            FileUtils.readFileToString(it, Charset.defaultCharset())
        }
        val realJsonString: String = jsonString ?: ""
        /**
         * The zip covers the whole source folder, JSON file included, while a missing JSON file
         * yields an empty string.
         */
        if (hasResources) {
            return zipFolder(resourceFolder)?.let {
                if (outZipFile.exists()) {
                    outZipFile.delete()
                }
                outZipFile.createNewFile()
                moveFile(it, outZipFile)
                Log.d(TAG, "createZipFile ${outZipFile.absolutePath}, jsonString: $realJsonString")
                Single.just(ResourceZipAndJsonString(outZipFile, realJsonString))
            } ?: Single.error(IllegalStateException("zip failed"))
        } else {
            Log.d(TAG, "createZipFile null, jsonString: $realJsonString")
            return Single.just(ResourceZipAndJsonString(null, realJsonString))
        }
    }
}
