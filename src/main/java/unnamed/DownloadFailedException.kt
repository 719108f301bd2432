/*
 * Defines a Throwable with a fixed message for failed downloads.
 */
package unnamed

class DownloadFailedException : Throwable("fail to download")
