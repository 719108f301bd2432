/*
 * Seven content kinds, grouped by blank lines into three sets.
 */
package unnamed

enum class ContentKind {
    Project,
    Template,
    TemplateMeta,

    SampleProject,
    Bridge,

    EditorProfile,
    TemplateTagInfo
}
