package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import schema.ColumnType

/**
 * A model kept in one table of the SDK's database: idKey is its "_id" row, the columns come from
 * getModelColumnsTypes, a row is written from toList and read back through updateData.
 */
abstract class DbModel {
    abstract var idKey: Long

    abstract fun getModelColumnsTypes(): List<ColumnType>

    abstract fun toList(): List<EventParam>

    abstract fun updateData(eventParams: List<EventParam>)
}
