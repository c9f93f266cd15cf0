package messaging

/**
 * An action button of a push notification category.
 */
data class MessagingButton(
    val id: String,
    val activationMode: String,
    val text: String
)
