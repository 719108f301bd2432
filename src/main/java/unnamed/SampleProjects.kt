/*
 * Describes the bundled sample projects and copies their thumbnails and videos from the app's
 * assets into the sample folder under filesDir.
 */
package unnamed

import com.quavetia.stuckyi.StuckyiApplication
import java.io.File

class SampleProjects {
    /**
     * By default, an empty thumbnailName skips thumbnail copying and standardWidth is -1.
     */
    data class SampleProjectData(
        val assetPath: String,
        val projectName: String,
        val ratio: Double,
        val thumbnailName: String = "",
        val standardWidth: Int = -1,
    )

    companion object {
        private var enabled = false
        fun isEnabled(): Boolean {
            return enabled
        }

        /**
         * Recomputed on each access. The asset folders depend on the build flavor, and only the
         * second sample sets standardWidth, to 727.
         */
        val sampleProjects: List<SampleProjectData>
            get() = if (BuildFlavor.isChina) {
                listOf(
                    SampleProjectData("sample_project/1_cn", "Sample-01", 1.77, "thumb_1.png"),
                    SampleProjectData("sample_project/2_cn", "Sample-02", 0.5625, "thumb_2.png", 727)
                )
            } else {
                listOf(
                    SampleProjectData("sample_project/1", "Sample-01", 1.77, "thumb_1.png"),
                    SampleProjectData("sample_project/2", "Sample-02", 0.5625, "thumb_2.png", 727)
                )
            }

        fun copySampleFiles() {
            val list = listOf(
                "sample1_1.mp4", "sample1_2.mp4", "sample1_3,4.mp4", "sample1_5.mp4", "sample1_6.mp4",
                "sample2_1.mp4", "sample2_2.mp4", "sample2_3.mp4", "sample2_4.mp4", "sample2_5.mp4",
                "sample2_6.mp4", "sample2_7.mp4"
            )
            val samplePath = StuckyiApplication.getInstance().filesDir.path + "/sample"
            val file = File(samplePath)
            // Copying happens only when the sample directory already exists; it is then emptied
            // and recreated before the files are written.
            if (file.exists() && file.isDirectory) {
                file.deleteRecursively()
                file.mkdirs()
                sampleProjects.forEach forEach@{
                    // Projects without a thumbnail name are skipped; both listed projects have
                    // one.
                    if (it.thumbnailName.isEmpty()) {
                        return@forEach
                    }
                    AssetCopier.copyAsset(
                        StuckyiApplication.getInstance(),
                        samplePath,
                        it.assetPath,
                        it.thumbnailName
                    )
                }
                // Videos are read from the shared sample_project asset folder, not from each
                // project's own assetPath.
                list.forEach {
                    AssetCopier.copyAsset(
                        StuckyiApplication.getInstance(),
                        samplePath,
                        "sample_project",
                        it
                    )
                }
            }
        }
    }
}
