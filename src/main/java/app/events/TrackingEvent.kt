/*
 * Records a tracking-allowed flag and emits it with the event code and the creation time, either
 * as JSON or as indented text.
 */
package app.events

import org.json.JSONObject

class TrackingEvent(private val trackingAllowed: Boolean): Event {
    override val code: String = "ts"
    private val timestamp: Long = System.currentTimeMillis()

    override val json: String get() {
        val values = JSONObject()

        values.accumulate("code", code)
        values.accumulate("timestamp", timestamp)
        values.accumulate("trackingAllowed", trackingAllowed)
        return values.toString()
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n" +
                "\t code: ${code}\n" +
                "\t timestamp: $timestamp\n" +
                "\t trackingAllowed: $trackingAllowed\n")
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TrackingEvent) return false
        if (trackingAllowed != other.trackingAllowed)
            return false
        return true
    }

    override fun hashCode(): Int {
        // Only trackingAllowed takes part in equality, so there are just two hash values, 1 and 0,
        // and they stay consistent with equals.
        return if (trackingAllowed) 1 else 0
    }
}
