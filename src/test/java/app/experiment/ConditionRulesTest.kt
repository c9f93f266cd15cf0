/*
 * Checks how experiment conditions are judged. ConditionMatcher.holds compares the value found at
 * a condition's search path with the expected text, by type and operator.
 * SuitableExperimentsService combines audience and event conditions and skips experiments already
 * processed.
 */
package app.experiment

import app.people.UserLevelParams
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.services.abtests.AbTestStorage
import com.eltenix.analytics.internal.services.abtests.SuitableExperimentsService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConditionRulesTest {
    /**
     * Builds a "lu" condition with path a.b, and a JSON object holding found at that path, so each
     * call tests one type, operator and value.
     */
    private fun holds(type: ConditionType, operator: String, expected: String, found: Any) = ConditionMatcher.holds(
        ExperimentCondition("lu", listOf("a", "b"), type, Comparison(operator, expected)),
        JSONObject().put("a", JSONObject().put("b", found))
    )

    @Test fun numbers() {
        // 5 > 3 holds and 5 <= 3 fails. IN accepts the bracketed list "[1, 5]" and matches 5.0,
        // and NOT IN "1,2" holds for 5. A non-numeric expected value fails, and so does the
        // unknown operator "~".
        assertEquals(
            listOf(true, false, true, true, false, false),
            listOf(holds(ConditionType.NUMBER, ">", "3", 5), holds(ConditionType.NUMBER, "<=", "3", 5),
                holds(ConditionType.NUMBER, "IN", "[1, 5]", 5.0), holds(ConditionType.NUMBER, "NOT IN", "1,2", 5),
                holds(ConditionType.NUMBER, "==", "x", 5), holds(ConditionType.NUMBER, "~", "5", 5))
        )
    }

    @Test fun strings() {
        // == and != compare exactly. IN finds "US" in the list "DE, US", and < orders the text, so
        // "a" comes before "b".
        assertEquals(
            listOf(true, false, true, true),
            listOf(holds(ConditionType.STRING, "==", "US", "US"), holds(ConditionType.STRING, "!=", "US", "US"),
                holds(ConditionType.STRING, "IN", "DE, US", "US"), holds(ConditionType.STRING, "<", "b", "a"))
        )
    }

    @Test fun versions() {
        // Versions compare part by part as numbers, so 1.10 > 1.9, 2 equals 2.0 and 1.0 < 1.0.1. A
        // found value such as "beta" makes the condition false.
        assertEquals(
            listOf(true, true, true, false),
            listOf(holds(ConditionType.VERSION, ">", "1.9", "1.10"), holds(ConditionType.VERSION, "==", "2", "2.0"),
                holds(ConditionType.VERSION, "<", "1.0.1", "1.0"), holds(ConditionType.VERSION, ">", "1.0", "beta"))
        )
    }

    @Test fun booleans() {
        // == and the "boolean" operator hold for equal values; != with equal values and the
        // ordering operator > are false.
        assertEquals(
            listOf(true, true, false, false),
            listOf(holds(ConditionType.BOOLEAN, "==", "true", true), holds(ConditionType.BOOLEAN, "boolean", "false", false),
                holds(ConditionType.BOOLEAN, "!=", "true", true), holds(ConditionType.BOOLEAN, ">", "false", true))
        )
    }

    @Test fun audienceAndEventConditionsTogetherAndAProcessedExperimentIsNotOfferedAgain() {
        val storage = AbTestStorage(RuntimeEnvironment.getApplication()) { 1L }
        storage.repository.insert(Experiment(experimentId = 9, conditions = listOf(
            ExperimentCondition("di", listOf("country"), ConditionType.STRING, Comparison("==", "US")),
            ExperimentCondition("lu", listOf("level"), ConditionType.NUMBER, Comparison(">", "3"))
        )))
        val service = SuitableExperimentsService(storage)
        fun search(event: EventObject?) = service.searchSuitableExperiments(event)
        fun lu(level: Int) = EventObject("lu", JSONObject().put("code", "lu").put("level", level).toString())
        // With country US in the audience state, search returns experiment 9 only for a "lu" event
        // with a level above 3. No event, level 2, or a "ts" event carrying level 5 all give
        // nothing.
        service.updateActiveAudienceState(AudienceState(5.0, "US", "en", 1, UserLevelParams(1, emptyMap())))
        assertEquals(
            listOf(emptyList(), emptyList(), emptyList(), listOf(9L)),
            listOf(search(null), search(lu(2)), search(EventObject("ts", "{\"level\":5}")), search(lu(5)))
        )
        // The check marks are cleared before a new audience state is set. With country DE the
        // audience condition fails, so level 5 finds nothing.
        service.removeAudienceCheckMarks()
        service.updateActiveAudienceState(AudienceState(5.0, "DE", "en", 1, UserLevelParams(1, emptyMap())))
        assertEquals(emptyList<Long>(), search(lu(5)))
        service.removeAudienceCheckMarks()
        service.updateActiveAudienceState(AudienceState(5.0, "US", "en", 1, UserLevelParams(1, emptyMap())))
        // Once marked as processed, experiment 9 is not returned, even though both its conditions
        // hold again.
        service.markAsProcessed(listOf(9L))
        assertEquals(emptyList<Long>(), search(lu(5)))
    }
}
