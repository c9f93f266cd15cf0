/*
 * Models a balance snapshot for one level and session, with optional balance, spent, earned and
 * bought resource maps and an optional list of in-progress entries. The json getter builds a fresh
 * JSONObject on every read and passes each resource map to putResources, so a null or empty map
 * adds no key. toString renders the same data as indented text for logging. Equality and hashing
 * cover every constructor value but not the timestamp, so two updates built at different moments
 * from the same data compare equal.
 */
package app.events

import org.json.JSONArray
import org.json.JSONObject

class BalanceUpdate (
        val level: Int,
        val sessionId: Long,
        val balance: Resources?,
        var spent: Resources?,
        var earned: Resources?,
        var bought: Resources?,
        val inProgress: List<String>?
): Event {
    override val code: String = "lu"
    /**
     * Captured once at construction, so every json read of one instance reports the same time; it
     * is left out of equals and hashCode.
     */
    internal val timestamp: Long = System.currentTimeMillis()

    /**
     * Creates the JSON representation of the BalanceUpdate.
     * Resources that are null or empty are left out, as is an empty inProgress list.
     */
    override val json: String get() {
        val values = JSONObject()

        values.accumulate("code", code)
        values.accumulate("timestamp", timestamp)
        values.accumulate("level", level)
        putResources("balance", balance, values)
        putResources("spent", spent, values)
        putResources("earned", earned, values)
        putResources("bought", bought, values)
        values.accumulate("sessionId", sessionId)
        // A null or empty list adds no key; otherwise the entries go into the array in list order.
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
                "\t level: $level\n")
        sb.append("\t sessionId: "+sessionId+"\n")
        if (balance != null && balance.resource.isNotEmpty()) {
            sb.append("\t balance: \n")
            for ((key, value ) in balance.resource) {
                sb.append("\t\tresource: "+key +" amount: "+value+" \n")
            }
        }
        // spent, earned and bought are var, so the compiler cannot smart-cast them after the null
        // check, and !! re-reads the property instead.
        if (spent != null && spent!!.resource.isNotEmpty()) {
            sb.append("\t spent: \n")
            for ((key, value ) in spent!!.resource) {
                sb.append("\t\tresource: "+key +" amount: "+value+" \n")
            }
        }
        if (earned != null && earned!!.resource.isNotEmpty()) {
            sb.append("\t earned: \n")
            for ((key, value ) in earned!!.resource) {
                sb.append("\t\tresource: "+key +" amount: "+value+" \n")
            }
        }
        if (bought != null && bought!!.resource.isNotEmpty()) {
            sb.append("\t bought: \n")
            for ((key, value ) in bought!!.resource) {
                sb.append("\t\tresource: "+key +" amount: "+value+" \n")
            }
        }
        if (inProgress != null && inProgress.isNotEmpty()) {
            sb.append("\t inProgress: $inProgress\n")
        }
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BalanceUpdate) return false

        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (balance != other.balance) return false
        if (spent != other.spent) return false
        if (earned != other.earned) return false
        if (bought != other.bought) return false
        if (inProgress != other.inProgress) return false

        return true
    }

    override fun hashCode(): Int {
        // Seeds the hash with level and sessionId, then folds in each nullable field with a factor
        // of 31, counting null as 0; for example, level 2 and sessionId 5 give 67 before the
        // resources are mixed in.
        var result = 31 * level.hashCode() + sessionId.hashCode()
        result = 31 * result + (balance?.hashCode() ?: 0)
        result = 31 * result + (spent?.hashCode() ?: 0)
        result = 31 * result + (earned?.hashCode() ?: 0)
        result = 31 * result + (bought?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }
}
