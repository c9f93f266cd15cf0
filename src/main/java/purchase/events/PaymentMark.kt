/*
 * Stores a payment record, keyed by project and order ID, as a database model. toList exposes the
 * two fields as named parameters. updateData merges incoming parameters into that list and writes
 * the results back onto the fields. The companion's column list describes the table, including an
 * "_id" column that toList leaves out.
 */
package purchase.events

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import schema.ColumnType
import schema.ColumnKind
import schema.ParamValues.LongValue
import schema.ParamValues.StringValue
import schema.JsonKind

data class PaymentMark(
    override var idKey: Long,
    var projectId: Long,
    /**
     * Идентификатор транзакции
     */
    var orderId: String
) : DbModel() {
    override fun getModelColumnsTypes(): List<ColumnType> = columns.columns

    override fun toList() = listOf(
        EventParam("projectId", LongValue(projectId)),
        EventParam("orderId", StringValue(orderId))
    )

    /**
     * Incoming parameters with unknown names are ignored. If a name repeats, the last differing
     * value wins: orderId "a" then "b" leaves "b". Each value must have its field's type, or the
     * cast below throws ClassCastException.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val items = toList()
        eventParams.forEach { eventParam ->
            items.find { it.name == eventParam.name && it.value != eventParam.value }
                ?.run {
                    value = eventParam.value
                }
        }

        val projectId = items.containsName("projectId")
        if (projectId != null) {
            this.projectId = (projectId.value as LongValue).value

        }
        val orderId = items.containsName("orderId")
        if (orderId != null) {
            this.orderId = (orderId.value as StringValue).value
        }
    }

    companion object {
        private val columns = PaymentMarkColumns()
    }

    class PaymentMarkColumns {
        val columns: List<ColumnType>
            get() = listOf(
                ColumnType("_id", ColumnKind),
                ColumnType("projectId", ColumnKind),
                ColumnType("orderId", JsonKind)
            )
    }
}
