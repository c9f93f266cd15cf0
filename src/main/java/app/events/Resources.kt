package app.events

/**
 * Representation of a resource map
 */
data class Resources(var resource: Map<String, Long>)
