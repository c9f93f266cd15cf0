package com.eltenix.analytics.internal.storage

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.eltenix.analytics.internal.domain.DbModel
import schema.BooleanKind
import schema.ColumnKind
import schema.ColumnType
import schema.JsonKind
import schema.ParamValues
import schema.UserPropertiesKind

/**
 * Keeps DbModels in an Android SQLite database. Each model class has its own table, named after the
 * class and made from its getModelColumnsTypes on first use; "_id" is the row id (the model's idKey).
 * Reads take a factory for a blank model that the stored row is applied to through updateData.
 */
internal class ModelRepository(context: Context, name: String = DATABASE_NAME) {
    private val opened = lazy { context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null) }
    private val database: SQLiteDatabase by opened
    private val tables = mutableSetOf<String>()

    /** Adds the model as a new row and sets its idKey to the row id, which it returns (-1 on failure). */
    fun insert(model: DbModel): Long {
        val id = database.insert(table(model), null, contentOf(model))
        if (id != -1L) model.idKey = id
        return id
    }

    /** Writes the model over the row of its idKey; false when there is no such row. */
    fun update(model: DbModel): Boolean =
        database.update(table(model), contentOf(model), "$ID = ?", arrayOf(model.idKey.toString())) > 0

    fun <T : DbModel> loadAll(blank: () -> T): List<T> = query(blank, null, null)

    fun <T : DbModel> load(id: Long, blank: () -> T): T? =
        query(blank, "$ID = ?", arrayOf(id.toString())).firstOrNull()

    /** Removes the row of the model's idKey; false when there is no such row. */
    fun delete(model: DbModel): Boolean =
        database.delete(table(model), "$ID = ?", arrayOf(model.idKey.toString())) > 0

    /** Removes every row of the blank model's table and returns how many there were. */
    fun deleteAll(blank: () -> DbModel): Int = database.delete(table(blank()), null, null)

    /** Closes the database if it was opened. */
    fun close() {
        if (opened.isInitialized()) database.close()
    }

    private fun <T : DbModel> query(blank: () -> T, selection: String?, args: Array<String>?): List<T> {
        val columns = blank().getModelColumnsTypes()
        val models = mutableListOf<T>()
        database.query(table(blank()), columns.map { it.name }.toTypedArray(), selection, args, null, null, ID)
            .use { cursor ->
                while (cursor.moveToNext()) {
                    val model = blank()
                    val params = mutableListOf<EventParam>()
                    columns.forEachIndexed { index, column ->
                        if (column.name == ID) model.idKey = cursor.getLong(index)
                        else valueOf(cursor, index, column)?.let { params.add(EventParam(column.name, it)) }
                    }
                    model.updateData(params)
                    models.add(model)
                }
            }
        return models
    }

    private fun valueOf(cursor: Cursor, index: Int, column: ColumnType): ParamValues? {
        if (cursor.isNull(index)) return if (column.kind == UserPropertiesKind) ParamValues.JsonValue(null) else null
        return when (column.kind) {
            ColumnKind -> ParamValues.LongValue(cursor.getLong(index))
            BooleanKind -> ParamValues.BooleanValue(cursor.getLong(index) != 0L)
            JsonKind -> ParamValues.StringValue(cursor.getString(index))
            UserPropertiesKind -> ParamValues.JsonValue(cursor.getString(index))
        }
    }

    private fun contentOf(model: DbModel) = ContentValues().apply {
        model.toList().forEach { param ->
            when (val value = param.value) {
                is ParamValues.LongValue -> put(param.name, value.value)
                is ParamValues.BooleanValue -> put(param.name, if (value.value) 1L else 0L)
                is ParamValues.StringValue -> put(param.name, value.value)
                is ParamValues.JsonValue -> put(param.name, value.value)
            }
        }
    }

    /** The model's table name, creating the table the first time it is used. */
    private fun table(model: DbModel): String {
        val table = model.javaClass.simpleName
        synchronized(tables) {
            if (tables.add(table)) {
                val columns = model.getModelColumnsTypes().joinToString(", ") {
                    if (it.name == ID) "$ID INTEGER PRIMARY KEY AUTOINCREMENT" else "${it.name} ${it.kind.sqlType}"
                }
                database.execSQL("CREATE TABLE IF NOT EXISTS $table ($columns)")
            }
        }
        return table
    }

    companion object {
        const val DATABASE_NAME = "eltenix_analytics.db"
        private const val ID = "_id"
    }
}
