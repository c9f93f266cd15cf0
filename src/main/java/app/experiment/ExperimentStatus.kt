/*
 * Maps one experiment's A/B status to and from storage rows. The column list, toList and
 * updateData share the three names experimentId, status and groupName, and the group field is
 * stored under "groupName".
 */
package app.experiment

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import schema.ColumnKind
import schema.ColumnType
import schema.JsonKind
import schema.ParamValues

/**
 * What the user's A/B state keeps about one experiment: the backend refused it ([REFUSED]), or the
 * user takes part in it in [group] ([INVOLVED]).
 */
internal class ExperimentStatus(
    override var idKey: Long = -1,
    var experimentId: Long = -1,
    var status: String = REFUSED,
    var group: String = ""
) : DbModel() {
    /**
     * "_id" carries idKey, and toList writes no value for it.
     */
    override fun getModelColumnsTypes() = listOf(
        ColumnType("_id", ColumnKind),
        ColumnType("experimentId", ColumnKind),
        ColumnType("status", JsonKind),
        ColumnType("groupName", JsonKind)
    )

    override fun toList() = listOf(
        EventParam("experimentId", ParamValues.LongValue(experimentId)),
        EventParam("status", ParamValues.StringValue(status)),
        EventParam("groupName", ParamValues.StringValue(group))
    )

    /**
     * Only the names present are applied and the others keep their values. Each cast expects the
     * value kind toList writes, Long for experimentId and String for the rest; any other kind
     * throws ClassCastException.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("experimentId")?.let { experimentId = (it.value as ParamValues.LongValue).value }
        eventParams.containsName("status")?.let { status = (it.value as ParamValues.StringValue).value }
        eventParams.containsName("groupName")?.let { group = (it.value as ParamValues.StringValue).value }
    }

    /**
     * status holds one of these two strings, and a new instance starts as REFUSED.
     */
    companion object {
        const val REFUSED = "refused"
        const val INVOLVED = "involved"
    }
}
