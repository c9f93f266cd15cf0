/*
 * Maps an A/B-test project record to and from a list of named, typed parameter values for the
 * DbModel storage layer. toList turns the fields into parameters, with user properties written as
 * a JSON string. updateData merges incoming parameters into a fresh toList result and then reads
 * every field back from it. The column schema comes from one ProjectColumns instance shared
 * through the companion COLUMNS.
 */
package app.experiment

import backend.model.UserProperties
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import schema.ColumnKind
import schema.ColumnType
import schema.ParamValues
import schema.UserPropertiesKind
import org.json.JSONObject

internal class AbTestsProject(
    override var idKey: Long = -1,
    var projectId: Long = -1,
    var version: Long = 0,
    var userProperties: UserProperties? = null
): DbModel() {
    /**
     * Compares the same four fields that hashCode combines, so equal objects always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AbTestsProject) return false

        if (idKey != other.idKey) return false
        if (projectId != other.projectId) return false
        if (version != other.version) return false
        if (userProperties != other.userProperties) return false

        return true
    }

    override fun hashCode(): Int {
        var result = idKey.hashCode()
        result = 31 * result + projectId.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + (userProperties?.hashCode() ?: 0)

        return result
    }

    override fun getModelColumnsTypes(): List<ColumnType> {
        return COLUMNS.columns
    }

    override fun toList(): List<EventParam> {
        val result = arrayListOf<EventParam>()
        result.add(EventParam("projectId", ParamValues.LongValue(projectId)))
        result.add(EventParam("version", ParamValues.LongValue(version)))

        // Only the country is written, e.g. country "DE" gives {"country":"DE"}; a null country
        // gives "{}", and null userProperties stores a JsonValue holding null.
        val userProperties = userProperties?.let {
            val userPropertiesJson = JSONObject()

            it.country?.let { value -> userPropertiesJson.accumulate("country", value) }
            userPropertiesJson.toString()
        }
        result.add(EventParam("userProperties", ParamValues.JsonValue(userProperties)))
        return result
    }

    override fun toString(): String {
        return "AbTestsProject(" +
                "idKey=$idKey, " +
                "projectId=$projectId, " +
                "version=$version, " +
                "userProperties=$userProperties" +
                ")"
    }

    override fun updateData(eventParams: List<EventParam>) {
        // Copy changed values onto the current parameters, then read the fields back from them.
        val currentValues = toList()
        // An incoming parameter whose name toList does not produce is ignored, and one with an
        // equal value is skipped; matched parameters are changed in place, so the reads below see
        // the new values.
        eventParams.forEach { item ->
            val current: EventParam? = currentValues.find { it.name == item.name && it.value != item.value }
            if (current != null) current.value = item.value
        }
        currentValues.containsName("projectId")?.let {
            // The casts assume the incoming value has the same kind that toList uses; a
            // StringValue sent for "version" would throw ClassCastException here.
            projectId = (it.value as ParamValues.LongValue).value
        }
        currentValues.containsName("version")?.let {
            version = (it.value as ParamValues.LongValue).value
        }
        currentValues.containsName("userProperties")?.let { param ->
            (param.value as ParamValues.JsonValue).value?.let {
                // A null JSON value leaves userProperties as it was, while a missing or non-string
                // "country" yields UserProperties(null).
                userProperties = UserProperties(JSONObject(it).opt("country") as? String)
            }
        }
    }

    class ProjectColumns {
        /**
         * The getter builds a new list on every access, listing "_id" and the three stored field
         * names.
         */
        internal val columns: List<ColumnType>
            get() = listOf(
                ColumnType("_id", ColumnKind),
                ColumnType("projectId", ColumnKind),
                ColumnType("version", ColumnKind),
                ColumnType("userProperties", UserPropertiesKind)
            )
    }

    companion object {
        internal val COLUMNS = ProjectColumns()
    }
}
