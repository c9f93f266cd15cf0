/*
 * Represents a referral event carrying a session id and optional attribution strings (source, an
 * encrypted copy of the source, campaign, content, medium and term). Every field defaults to null.
 * The json getter writes each field under its own key, and JSONObject drops null values, so only
 * supplied fields appear. toString likewise lists only non-null fields. equals and hashCode
 * compare all constructor values but ignore the creation timestamp.
 */
package app.events

import org.json.JSONArray
import org.json.JSONObject

/**
 * Event holding the source, campaign, content, medium and term values.
 */
class ReferrerEvent(
        val sessionId: Long? = null,
        val source: String? = null,
        val encryptedSource: String? = null,
        val campaign: String? = null,
        val content: String? = null,
        val medium: String? = null,
        val term: String? = null,
        val inProgress: String? = null
): Event {
    override val code: String = "rf"
    /**
     * Set when the instance is constructed rather than when json is read, and not part of
     * equality.
     */
    internal val timestamp: Long = System.currentTimeMillis()

    override val json: String get() {
        val values = JSONObject()

        values.accumulate("code", code)
        values.accumulate("timestamp", timestamp)
        values.accumulate("sessionId", sessionId)
        values.accumulate("source", source)
        // This is the only key that differs from its property name; it is written in snake case.
        values.accumulate("encrypted_source", encryptedSource)
        values.accumulate("campaign", campaign)
        values.accumulate("content", content)
        values.accumulate("medium", medium)
        values.accumulate("term", term)
        if (inProgress != null && inProgress.isNotEmpty()) {
            val inProgressArray = JSONArray()
            for (entry in inProgress) {
                inProgressArray.put(entry)
            }
            values.accumulate("inProgress", inProgressArray)
        }
        return values.toString()
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n" +
                "\t code: $code\n" +
                "\t timestamp: $timestamp\n" +
                "\t sessionId: $sessionId\n")
        if (source != null) sb.append("\t source: $source\n")
        if (encryptedSource != null) sb.append("\t encrypted_source: $encryptedSource\n")
        if (campaign != null) sb.append("\t campaign: $campaign\n")
        if (content != null) sb.append("\t content: $content\n")
        if (medium != null) sb.append("\t medium: $medium\n")
        if (term != null) sb.append("\t term: $term\n")
        if (inProgress != null && inProgress.isNotEmpty()) {
            sb.append("\t inProgress: $inProgress\n")
        }
        return sb.toString()
    }

    override fun hashCode(): Int {
        // Calls hashCode on nullable properties through Kotlin's Any?.hashCode extension, which
        // yields 0 for null, so an event with every field null hashes to 0.
        var result = sessionId.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + encryptedSource.hashCode()
        result = 31 * result + campaign.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + medium.hashCode()
        result = 31 * result + term.hashCode()
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    /**
     * Compares the same eight values that hashCode mixes in, which keeps the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReferrerEvent) return false

        if (sessionId != other.sessionId) return false
        if (source != other.source) return false
        if (encryptedSource != other.encryptedSource) return false
        if (campaign != other.campaign) return false
        if (content != other.content) return false
        if (medium != other.medium) return false
        if (term != other.term) return false
        if (inProgress != other.inProgress) return false

        return true
    }
}
