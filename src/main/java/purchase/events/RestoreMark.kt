/*
 * Records, per project, whether the restore event has already been sent, as a database model.
 * toList turns the two fields into named parameters. updateData copies matching incoming values
 * into that list and then back onto the fields. The companion's column list describes the table,
 * adding an "_id" column that toList does not carry.
 */
package purchase.events

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import schema.BooleanKind
import schema.ColumnType
import schema.ColumnKind
import schema.ParamValues.BooleanValue
import schema.ParamValues.LongValue

class RestoreMark(
    override var idKey: Long,
    var projectId: Long,
    var alreadySendRestoreEvent: Boolean
) : DbModel() {
    override fun getModelColumnsTypes(): List<ColumnType> = columns.columns

    override fun toList() = listOf(
        EventParam("projectId", LongValue(projectId)),
        EventParam("alreadySendRestoreEvent", BooleanValue(alreadySendRestoreEvent))
    )

    /**
     * Parameters with unknown names are skipped, and a repeated name ends with its last differing
     * value. A value of the wrong type makes the cast below throw ClassCastException.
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
        val alreadySendRestoreEvent = items.containsName("alreadySendRestoreEvent")
        if (alreadySendRestoreEvent != null) {
            this.alreadySendRestoreEvent = (alreadySendRestoreEvent.value as BooleanValue).value
        }
    }

    companion object {
        /**
         * Shared by all instances, though its getter still builds a new list on each read.
         */
        private val columns = RestoreMarkColumns()
    }

    class RestoreMarkColumns {
        val columns: List<ColumnType>
            get() = listOf(
                ColumnType("_id", ColumnKind),
                ColumnType("projectId", ColumnKind),
                ColumnType("alreadySendRestoreEvent", BooleanKind)
            )
    }
}
