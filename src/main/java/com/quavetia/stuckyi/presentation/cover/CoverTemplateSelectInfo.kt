/*
 * Holds a chosen cover template id and compares instances by that id alone; one shared instance
 * with id -1 stands for no selection.
 */
package com.quavetia.stuckyi.presentation.cover

class CoverTemplateSelectInfo (val templateId: Long) {

    companion object {
        private val UNSELECTED = CoverTemplateSelectInfo(-1)

        val unselected: CoverTemplateSelectInfo
            get() = UNSELECTED
    }

    /**
     * Only templateId counts, so two separate instances with id 5 are equal and, through hashCode,
     * hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoverTemplateSelectInfo) return false
        return templateId == other.templateId
    }

    override fun hashCode(): Int {
        return templateId.hashCode()
    }

    override fun toString(): String {
        return "CoverTemplateSelectInfo(id=$templateId)"
    }
}
