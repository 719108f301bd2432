package unnamed

/**
 * What the notification popup shows: a title, a description and an icon over a black backdrop of
 * the given alpha (0..1), and what runs once it is confirmed.
 */
data class NotificationData(
    val title: String,
    val desc: String,
    val iconResId: Int,
    val backgroundAlpha: Float = 0.5f,
    val onConfirm: (() -> Unit)? = null,
)
