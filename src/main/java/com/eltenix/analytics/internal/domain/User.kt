package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import schema.ColumnKind
import schema.ColumnType
import schema.JsonKind
import schema.ParamValues

/**
 * A user of the app as the SDK keeps it: the id the app gave (null until set), the start of the
 * user's last session and the user's level.
 */
internal class User(
    override var idKey: Long = -1,
    var userId: String? = null,
    var sessionId: Long? = null,
    var level: Int = 1
) : DbModel() {

    override fun getModelColumnsTypes() = listOf(
        ColumnType("_id", ColumnKind),
        ColumnType("userId", JsonKind),
        ColumnType("sessionId", ColumnKind),
        ColumnType("level", ColumnKind)
    )

    override fun toList(): List<EventParam> = listOfNotNull(
        userId?.let { EventParam("userId", ParamValues.StringValue(it)) },
        sessionId?.let { EventParam("sessionId", ParamValues.LongValue(it)) },
        EventParam("level", ParamValues.LongValue(level.toLong()))
    )

    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("userId")?.let { userId = (it.value as ParamValues.StringValue).value }
        eventParams.containsName("sessionId")?.let { sessionId = (it.value as ParamValues.LongValue).value }
        eventParams.containsName("level")?.let { level = (it.value as ParamValues.LongValue).value.toInt() }
    }
}
