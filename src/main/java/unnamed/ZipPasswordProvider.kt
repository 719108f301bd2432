package unnamed

/**
 * The prefix of the password that opens an encrypted user-content zip (the rest is the entry's
 * offsets). The app's own value is not kept in the sources: it is a setting
 * ("stuckyi.ugcZipPasswordPrefix"), empty when unset: the password is then the offsets alone.
 */
object ZipPasswordProvider {
    fun getPrefix(): String = System.getProperty("stuckyi.ugcZipPasswordPrefix", "")
}
