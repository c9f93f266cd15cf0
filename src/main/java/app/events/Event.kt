package app.events

/**
 * An event the SDK reports: its short code and its JSON form.
 */
interface Event {
    val code: String
    val json: String
}
