/*
 * Records a purchase paid in in-game resources as an event with code "vp". json serializes the
 * fields and hands the price to putResources. toString dumps the fields line by line, with each
 * resource entry on its own line. equals compares the constructor values and hashCode is built
 * from them, so two events created at different moments with the same data are equal.
 */
package purchase.events

import app.events.Event
import app.events.Resources
import app.events.putResources
import org.json.JSONArray
import org.json.JSONObject

/**
 * Покупка за игровую валюту
 *
 * @param purchaseId Имя предмета покупки
 * @param purchaseType Тип предмета покупки
 * @param purchaseAmount Количество предметов
 * @param purchasePrice Ресурсы, потрачеными на покупку
 * @param level Игровой уровень на котором сделана покупка
 */
class VirtualPurchaseEvent(
    private val level: Int,
    private val sessionId: Long,
    private val purchaseAmount: Long,
    private val purchasePrice: Resources,
    private val purchaseType: String,
    private val purchaseId: String,
    private val inProgress: List<String>?
) : Event {
    override val code: String = "vp"
    /**
     * Fixed at construction, and it takes no part in equals or hashCode.
     */
    private val timestamp: Long = System.currentTimeMillis()

    override val json: String
        get() {
            val json = JSONObject().apply {
                accumulate("code", code)
                accumulate("timestamp", timestamp)
                accumulate("level", level)
                accumulate("sessionId", sessionId)
                accumulate("purchaseAmount", purchaseAmount)
                // The resources are written by putResources under the "purchasePrice" name into
                // the JSONObject being built.
                putResources("purchasePrice", purchasePrice, this)
                accumulate("purchaseType", purchaseType)
                accumulate("purchaseId", purchaseId)
                if (inProgress != null && inProgress.isNotEmpty()) {
                    val arrayJson = JSONArray()
                    inProgress.forEach {
                        arrayJson.put(it)
                    }
                    accumulate("inProgress", arrayJson)
                }
            }

            return json.toString()
        }


    /**
     * Folds the fields together with the multiply-by-31 step, starting from level. For example,
     * level 2 and sessionId 5 give 31*2+5 = 67 before the remaining fields are added. A null
     * inProgress adds 0, and the price contributes through its resource collection.
     */
    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + purchaseAmount.hashCode()
        result = 31 * result + purchasePrice.resource.hashCode()
        result = 31 * result + purchaseType.hashCode()
        result = 31 * result + purchaseId.hashCode()
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = buildString {
        append("\n\t code: ").appendLine(code)
        append("\t timestamp: ").appendLine(timestamp)
        append("\t level: ").appendLine(level)
        append("\t sessionId: ").appendLine(sessionId)
        append("\t purchaseAmount: ").appendLine(purchaseAmount)
        // An empty resource collection skips both the header and the entries.
        if (purchasePrice.resource.isNotEmpty()) {
            append("\t purchasePrice: \n")
            purchasePrice.resource.forEach {
                append("\t\t parameter key: ").append(it.key).append(" value: ")
                    .appendLine(it.value)
            }
        }
        append("\t purchaseType: ").appendLine(purchaseType)
        append("\t purchaseId: ").appendLine(purchaseId)
        if (inProgress != null && inProgress.isNotEmpty()) {
            append("\t inProgress: ").appendLine(inProgress)
        }
    }

    /**
     * Compares every constructor value and ignores code and timestamp. inProgress uses list
     * equality, so a null list and an empty list are not equal, even though json omits both.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VirtualPurchaseEvent) return false

        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (purchaseAmount != other.purchaseAmount) return false
        if (purchasePrice != other.purchasePrice) return false
        if (purchaseType != other.purchaseType) return false
        if (purchaseId != other.purchaseId) return false
        if (inProgress != other.inProgress) return false

        return true
    }
}
