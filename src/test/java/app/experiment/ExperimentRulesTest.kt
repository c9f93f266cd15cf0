/*
 * Checks two model rules. parseConditions drops conditions that are incomplete or malformed, and
 * updateData changes only the fields whose names it knows.
 */
package app.experiment

import com.eltenix.analytics.internal.storage.EventParam
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import purchase.events.RestoreMark
import schema.ParamValues

@RunWith(RobolectricTestRunner::class)
class ExperimentRulesTest {

    @Test
    fun parseConditionsKeepsOnlyCompleteConditions() {
        val complete = ExperimentCondition("lu", listOf("level"), ConditionType.NUMBER, Comparison(">", "1"))
        // After the complete condition come four it must drop: one without a code, one with a
        // numeric path entry, one with an unknown type, and one whose comparison lacks a value.
        val json = """[
            ${complete.toJson()},
            {"searchPath":["level"],"conditionsType":"number","comparison":{"key":">","value":"1"}},
            {"code":"lu","searchPath":[3],"conditionsType":"number","comparison":{"key":">","value":"1"}},
            {"code":"lu","searchPath":["level"],"conditionsType":"colour","comparison":{"key":">","value":"1"}},
            {"code":"lu","searchPath":["level"],"conditionsType":"NUMBER","comparison":{"key":">"}}
        ]"""
        assertEquals(listOf(complete), Experiment.PARSER.parseConditions(json))
    }

    @Test
    fun updateDataIgnoresUnknownNames() {
        val experiment = Experiment(projectId = 1, experimentId = 2)
        experiment.updateData(listOf(
            EventParam("experimentId", ParamValues.LongValue(5)),
            EventParam("unknown", ParamValues.LongValue(9))
        ))
        // projectId stays 1 and experimentId becomes 5, while the "unknown" name changes nothing.
        assertEquals(listOf(1L, 5L), listOf(experiment.projectId, experiment.experimentId))

        // The name alreadySend leaves alreadySendRestoreEvent false, so updateData does not apply
        // that name to this field.
        val mark = RestoreMark(7, 1, false)
        mark.updateData(listOf(EventParam("alreadySend", ParamValues.BooleanValue(true))))
        assertEquals(false, mark.alreadySendRestoreEvent)
    }
}
