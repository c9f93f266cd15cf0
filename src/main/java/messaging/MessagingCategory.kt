package messaging

/**
 * A push notification category and its action buttons.
 */
data class MessagingCategory(
    val id: String,
    val buttons: List<MessagingButton>
)
