package com.quavetia.plugin.media.common

/**
 * 存储路径管理类
 */
object StoragePaths {
    /**
     * 根目录
     */
    private val ROOT_PATH = "${ExternalStorageDirs.getFilesDir().absolutePath}/"

    /**
     * 业务基础路径
     */
    private val CUTOFF_PATH = "${ROOT_PATH}cutoff/"

    /**
     * 项目目录
     */
    private val PROJECT_PATH = "${CUTOFF_PATH}project/"

    /**
     * 模板目录
     */
    private val TEMPLATE_PATH = "${CUTOFF_PATH}template/"

    // ===================== 项目模块路径 =====================

    /**
     * 获取项目路径（项目相关文件根目录）
     */
    fun getProjectPath(): String = PROJECT_PATH

    /**
     * 获取单个项目目录（需传入项目ID）
     */
    fun projectDir(projectId: String): String {
        // No trailing slash, unlike getProjectPath: projectDir("p1") gives
        // "<files>/cutoff/project/p1". The id is inserted unchanged.
        return "${PROJECT_PATH}$projectId"
    }

    // ===================== 模板模块路径 =====================

    /**
     * 获取模板目录（需传入模板ID）
     * @param templateId 模板唯一ID
     * @return 模板目录完整路径
     */
    fun templateDir(templateId: String): String {
        // Same layout under template/, again without a trailing slash.
        return "${TEMPLATE_PATH}$templateId"
    }

    /**
     * 获取模板内的具体文件路径
     * @param templateId 模板唯一ID
     * @param name 文件名
     * @return 文件完整路径
     */
    fun templateFile(templateId: String, name: String): String {
        // templateFile("t1", "a.json") gives "<files>/cutoff/template/t1/a.json"; name is appended
        // as given.
        return "${TEMPLATE_PATH}$templateId/$name"
    }
}
