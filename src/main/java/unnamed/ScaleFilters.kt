package unnamed

object ScaleFilters {
    /**
     * Builds a scale filter string; a missing dimension becomes -1,
     * and an empty string is returned when both are missing.
     */
    fun buildScaleFilter(width: Int?, height: Int?): String {
        // For example, width 640 with height null gives "scale=640:-1".
        return if (width == null && height == null) {
            ""
        } else if (width != null && height != null) {
            "scale=$width:$height"
        } else if (width != null) {
            "scale=$width:-1"
        } else {
            "scale=-1:$height"
        }
    }
}
