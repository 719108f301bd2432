/*
 * Feedback mail categories. Each type string is matched against a sendMail link's type parameter,
 * and the chosen value picks the mail subject and body.
 */
package com.quavetia.stuckyi.presentation.help

enum class FeedbackMailType(val type: String) {
    IMPORT("import"),
    VIDEO("videoEdit"),
    PROJECT_SAVE_DELETE("projectSaveDelete"),
    AUDIO("audioEdit"),
    TEMPLATE_USE("templateUse"),
    EXPORT("export"),
    CONTENTS_NOT_SHOWN("contentsNotShown"),
    ETC("etc"),
    CRASH("appCrash"),
    COPYRIGHT("copyright")
}
