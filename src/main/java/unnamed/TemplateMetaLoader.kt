/*
 * Loads template metadata from a template directory. Each loader reads a fixed JSON file name as
 * UTF-8 text and binds it, together with the directory path, into a new model object.
 * loadTemplateMeta also attaches the info and tutorial files found in the same directory. A read
 * failure gives an empty string rather than an exception.
 */
package unnamed

import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TemplateMetaInfo
import com.quavetia.stuckyi.data.template.converter.model.TemplateMetaTutorial

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

object TemplateMetaLoader {

    /**
     * 读取文件
     */
    private fun readFileText(path: String): String {
        val stringBuilder = StringBuilder()
        var bufferedReader: BufferedReader? = null
        try {
            bufferedReader = BufferedReader(
                    InputStreamReader(
                            FileInputStream(path),
                            Charset.forName("UTF-8")
                    )
            )
            while (true) {
                val line = bufferedReader.readLine() ?: break
                // readLine strips line endings, so every line in the result, including the last,
                // is followed by a single newline.
                stringBuilder.append(line).append('\n')
            }
        } catch (e: Exception) {
            // Any failure, including a missing file, discards the partial text and returns an
            // empty string; the finally block still closes the reader.
            return ""
        } finally {
            // 关闭时的异常被忽略
            try {
                bufferedReader?.close()
            } catch (e: Exception) {
            }
        }
        return stringBuilder.toString()
    }

    /**
     * 指定路径下读取template_info.json文件并转换成[TemplateMetaInfo]对象
     * 源文件不存在则返回null
     */
    private fun loadTemplateInfo(templatePath: String): TemplateMetaInfo? {
        // A missing info file gives null, but a file that exists and cannot be read is bound with
        // an empty string.
        val absPath = "$templatePath/template_info.json"
        val templateFile = File(absPath)
        if (!templateFile.exists()) {
            return null
        }
        val jsonStr = readFileText(absPath)
        val templateInfo = TemplateMetaInfo()
        templateInfo.bind(templatePath, jsonStr)
        return templateInfo
    }

    /**
     * 指定路径下读取template_tutorial.json文件并转换成[TemplateMetaTutorial]对象
     * 源文件不存在则返回空的对象
     */
    private fun loadTemplateTutorial(templatePath: String): TemplateMetaTutorial {
        val absPath = "$templatePath/template_tutorial.json"
        val templateFile = File(absPath)
        if (!templateFile.exists()) {
            return TemplateMetaTutorial()
        }
        val jsonStr = readFileText(absPath)
        val templateTutorial = TemplateMetaTutorial()
        templateTutorial.bind(templatePath, jsonStr)
        return templateTutorial
    }

    /**
     * 指定路径加载模板封面并转成[CoverMeta]对象
     * 源文件读取失败时以空字符串绑定
     */
    fun loadCoverMeta(directoryPath: String): CoverMeta {
        // There is no existence check here, so a missing data file binds an empty string.
        val filePath = "$directoryPath/template_data.json"
        val jsonStr = readFileText(filePath)
        val coverMeta = CoverMeta()
        coverMeta.bind(directoryPath, jsonStr)
        return coverMeta
    }

    /**
     * 读取路径下的json文件并转换为[TemplateMeta]
     */
    fun loadTemplateMeta(directoryPath: String): TemplateMeta {
        val filePath = "$directoryPath/template_data.json"
        val jsonStr = readFileText(filePath)
        val templateMeta = TemplateMeta()
        // The info result may be null, while the tutorial is never null because a missing tutorial
        // file yields an empty object.
        val templateInfo = loadTemplateInfo(directoryPath)
        val templateTutorial = loadTemplateTutorial(directoryPath)
        templateMeta.bind(directoryPath, jsonStr, templateInfo, templateTutorial)
        return templateMeta
    }
}
