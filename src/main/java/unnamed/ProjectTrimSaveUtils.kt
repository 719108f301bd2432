/*
 * Persists a project's media play info, trims and basic text style as JSON files in per-project
 * folders and reads them back. Each save creates the folder and writes mediaPlayInfo.json, then
 * trims in 100-item chunks, then (for trims, not covers) basicTextStyle.json, logging errors
 * rather than throwing. Chunks are first written as temps files and become trims files, replacing
 * the previous set, only when every chunk was written; loadTrims concatenates the trims files in
 * name order.
 */
package unnamed

import android.util.Log
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.data.local.model.ProjectCover
import com.quavetia.stuckyi.data.local.model.ProjectTrim
import com.quavetia.stuckyi.data.local.typeConverter.MediaTypeConverter
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class ProjectTrimSaveUtils {
    companion object {
        val trimDir = StoragePaths.projectTrimDbPath
        val coverDir = StoragePaths.projectCoverDbPath
        val converter = MediaTypeConverter()
        val fileWriter: (File, String) -> Boolean = FileTextWriter
        private val fileReader = FileTextReader
        /**
         * Directory and id are joined with no separator, so trimDir must end with one; only
         * existence is checked, not contents.
         */
        fun hasMediaPlayInfo(projectTrimId: String) = File("$trimDir$projectTrimId/mediaPlayInfo.json").exists()

        private fun saveBasicTextStyle(
            trim: ProjectTrim,
            path: String
        ) {
            val file = File("$path/basicTextStyle.json")
            val json = converter.serializeTextStyle(trim.basicTextStyle)

            // A null serialization writes nothing and removes any basicTextStyle.json from an
            // earlier save.
            if (json == null) {
                file.delete()
                return
            }

            fileWriter(file, json) //저장
        }

        /**
         * Returns null when no basicTextStyle.json exists; otherwise the file text goes to
         * parseTextStyle as read.
         */
        fun loadBasicTextStyle(projectTrimId: String): CustomTextStyle? {
            val file = File("$trimDir$projectTrimId/basicTextStyle.json")
            if (!file.exists()) return null
            val json = fileReader(file)
            return converter.parseTextStyle(json)
        }

        /**
         * The caller supplies the base folder, so trim and cover folders are read alike; unlike
         * loadBasicTextStyle, it does not check that the file exists first.
         */
        fun loadMediaPlayInfo(projectTrimId: String, dirPath: String) =
            converter.parseMediaPlayInfo(fileReader(File("$dirPath$projectTrimId/mediaPlayInfo.json")))

        private fun saveMediaPlayInfo(
            trimMediaPlayInfo: List<MediaPlayInfo>,
            path: String
        ) {
            try {
                // A fresh mutable copy is serialized; the writer's false result is not checked,
                // while any exception is logged and swallowed.
                val trimMediaPlayInfo = trimMediaPlayInfo.mapTo(mutableListOf()) { it }
                val file = File("$path/mediaPlayInfo.json")
                val json = converter.serializeMediaPlayInfo(trimMediaPlayInfo)
                fileWriter(file, json)
            } catch (e: Exception) {
                Log.d("ProjcetTrimSaveUtils", "saveMediaInfoToFile Error = $e")
            }
        }

        private fun saveTrims(trims: List<Trim<*>>, path: String) {
            var index: MutableList<Trim<*>> = mutableListOf()
            try {
                index.addAll(trims)
            } catch (e: Exception) {
                Log.d("ProjcetTrimSaveUtils", "saveTrimToFile Error = $e")
                index = trims.toMutableList()
            }
            val trimsFileDir = "$path/trims"
            // With zero trims no chunk is written, yet old trims files are still deleted below, so
            // a later loadTrims returns an empty list.
            File(trimsFileDir).mkdirs()

            //마지막 처리 작업 때 못지운 파일이 있다면 지운다.
            File(trimsFileDir).listFiles().filter { file ->
                file.name.contains("temps")
            }.takeIf { !it.isNullOrEmpty() }
                ?.map {
                    it.delete()
                }

            // Stays true only if every chunk write succeeded; it gates the swap from temps to
            // trims below.
            var allWritten = true
            //100개당 저장하도록함.
            for (i in 0 until index.size / 100) {
                // Writes only full chunks: 250 trims gives i = 0 and 1, so temps_000 holds trims
                // 0–99 and temps_001 holds 100–199.
                val fromIndex = i * 100
                val endIndex = fromIndex + 100
                if (endIndex <= index.size) {
                    val fileTrims = index.subList(fromIndex, endIndex)
                    // Three-digit padding keeps name order equal to chunk order for up to 1000
                    // chunks.
                    val indexString = String.format("%03d", i)
                    val fileTrim = File("$trimsFileDir/temps_${indexString}.json")
                    val json = converter.serializeTrims(fileTrims)
                    if (!fileWriter(fileTrim, json)) allWritten = false
                }
            }

            if (index.size % 100 != 0) { //index size 가 100으로 나눴을 때 나머지가 있을 경우.
                // For 250 trims, fromIndex is 200 and the remaining 50 trims go to temps_002, the
                // number after the full chunks.
                val fromIndex = 100 * (index.size / 100)
                try {
                    val fileTrims = index.subList(fromIndex, index.size)
                    val indexString = String.format("%03d", index.size / 100)
                    val fileTrim = File("$trimsFileDir/temps_${indexString}.json")
                    val json = converter.serializeTrims(fileTrims)
                    if (!fileWriter(fileTrim, json)) allWritten = false
                } catch (e: Exception) {
                    allWritten = false
                    Log.d("ProjcetTrimSaveUtils", "trim size = ${index.size}, fileSave Error = $e")
                }
            }

            // Old trims files are kept when any temps file was not written.
            if (!allWritten) return

            // Listed once after the temps files were written, so this snapshot holds both the old
            // trims files and the new temps files and feeds both passes below.
            val fileList = File(trimsFileDir).listFiles()
            fileList.filter { file ->
                file.name.contains("trims")
            }.map {
                it.delete()
            } // 이전 작업 파일 전부 삭제.

            // Temps files are renamed in case-insensitive name order, numbered from 0 by sorted
            // position, so temps_000 becomes trims_000 and so on.
            fileList.filter { file ->
                file.name.contains("temps")
            }.takeIf { !it.isNullOrEmpty() }?.sortedWith { file: File, file1: File ->
                file.name.compareTo(
                    file1.name,
                    ignoreCase = true
                )
            }
                ?.mapIndexed { element, sortValue ->
                    val elementName = String.format("%03d", element) //3자리수 까지 사용
                    val newFileName = File("$trimsFileDir/trims_${elementName}.json") //trims 파일 생성

                    if (sortValue.exists()) {
                        if (!sortValue.renameTo(newFileName)) { //trims 파일명으로 변경이 가능하면 변경, 가능하지 않다면 복사 및 기존 파일 삭제 작업 한다.
                            var `in`: InputStream? = null
                            var out: OutputStream? = null
                            try {
                                `in` = FileInputStream(sortValue)
                                out = FileOutputStream(newFileName)
                                val buf = ByteArray(1024 * 4)
                                var len: Int
                                while (`in`.read(buf).also { len = it } != -1) {
                                    out.write(buf, 0, len)
                                }
                                out.flush()
                                // The source is deleted only after the copy was flushed; on an
                                // IOException it stays as a temps file, which the next save
                                // removes at its start.
                                sortValue.delete()
                            } catch (e: IOException) {
                                Log.d("ProjcetTrimSaveUtils", "fileSave Error = $e")
                            } finally {
                                // 안전하게 자원 해제
                                `in`?.close()
                                out?.close()
                            }
                        }
                    }
                }
        }

        /**
         * Same steps as saveProjectTrimToFile, but under coverDir keyed by projectId and without
         * the basic text style.
         */
        fun saveProjectCoverToFile(projectCover: ProjectCover) {
            val fileDirectory = "$coverDir${projectCover.projectId}"
            File(fileDirectory).mkdirs()

            try {
                //MediaInfo
                val cachedMediaPlayInfo = projectCover.mediaPlayInfoList
                saveMediaPlayInfo(cachedMediaPlayInfo, fileDirectory)

                //Trims
                val cachedTrims = projectCover.trims
                saveTrims(cachedTrims, fileDirectory)

            } catch (e: Exception) {
                Log.d("ProjcetTrimSaveUtils", "saveProjectCoverToFile Error = $e")
            }
        }

        /**
         * Steps run in order inside one try, so an exception escaping saveTrims skips
         * saveBasicTextStyle; saveMediaPlayInfo catches its own exceptions and does not stop later
         * steps.
         */
        fun saveProjectTrimToFile(projectTrim: ProjectTrim) {
            val fileDirectory = "$trimDir${projectTrim.id}"
            File(fileDirectory).mkdirs()

            try {
                //MediaInfo
                val cachedMediaPlayInfo = projectTrim.mediaPlayInfoList
                saveMediaPlayInfo(cachedMediaPlayInfo, fileDirectory)

                //Trims
                val cachedTrims = projectTrim.trims
                saveTrims(cachedTrims, fileDirectory)

                //TextStyle
                saveBasicTextStyle(projectTrim, fileDirectory)
            } catch (e: Exception) {
                Log.d("ProjcetTrimSaveUtils", "saveProjectTrimToFile Error = $e")
            }
        }

        /**
         * Reads only names containing trims, so leftover temps files are ignored, and joins chunks
         * in case-insensitive name order to rebuild the saved sequence; no chunk files yields an
         * empty list.
         */
        fun loadTrims(projectTrimId: String, dirPath: String): List<Trim<*>> {
            val returnedTrim = mutableListOf<Trim<*>>()
            val projectTrimJsonFile = File("$dirPath$projectTrimId/trims")
            val trimFiles = projectTrimJsonFile.listFiles().filter { file ->
                file.name.contains("trims")
            }
            if (trimFiles.isEmpty()) return emptyList()

            trimFiles.sortedWith { file, file1 ->
                file.name.compareTo(
                    file1.name,
                    ignoreCase = true
                )
            }.forEach {
                val json = fileReader(it)
                returnedTrim.addAll(converter.parseTrims(json))
            }
            return returnedTrim
        }

        /**
         * Removes the project's whole trim folder, including media play info, trims and text
         * style; deleteCover does the same under coverDir.
         */
        fun deleteTrim(id: String) {
            File("$trimDir$id").deleteRecursively()
        }

        fun deleteCover(id: String) {
            File("$coverDir$id").deleteRecursively()
        }
    }
}
