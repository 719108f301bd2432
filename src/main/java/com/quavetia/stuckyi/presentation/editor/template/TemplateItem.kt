package com.quavetia.stuckyi.presentation.editor.template

import com.quavetia.stuckyi.data.template.ProjectTemplate

/**
 * One row of the template menu: a project template the user can apply to the project.
 */
data class TemplateItem(val template: ProjectTemplate)
