/*
 * Builds voice changer paths under StorageRoots.root as voicechanger/headerId/id and finds the
 * data file inside one.
 */
package unnamed

import java.io.File

object VoiceChangerStore {
    private val rootDir = StorageRoots.root.absolutePath + "/"
    private val voiceChangerDir = "${rootDir}voicechanger/"

    fun buildPath(id: Long, headerId: Int): String {
        return "$voiceChangerDir$headerId/$id"
    }

    fun findDatFile(id: Long, headerId: Int): String {
        val basePath = buildPath(id, headerId)
        // Picks the first entry whose name contains .dat anywhere. A missing directory or no match
        // returns an empty string.
        val fileName = File(basePath).listFiles()
            ?.firstOrNull { it.name.contains(".dat") }
            ?.name
            .orEmpty()
        return if (fileName.isNotEmpty()) {
            "$basePath/$fileName"
        } else {
            ""
        }
    }
}
