package events

/**
 * What the backend answers to sent events; MessagingConfig is the answer it gives.
 */
interface EventsResult
