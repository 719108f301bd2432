package unnamed

/**
 * 标记读写的实现
 */
class FlagStore {
    private val flags = hashMapOf<Int, Boolean?>()

    /**
     * 获取当前状态标记
     *
     * @param state 状态值
     * @return true--处于这种状态, false－没处于这种状态
     */
    fun isSet(state: Int): Boolean {
        // A state never set and one set to false both read as false.
        return flags[state] == true
    }

    /**
     * 设置当前状态标记
     *
     * @param state    状态值
     * @param newValue true设置为此状态, false取消此状态
     */
    fun setFlag(state: Int, newValue: Boolean) {
        flags[state] = newValue
    }
}
