/*
 * Runs ModelRepository against the Robolectric application's storage by writing experiments,
 * projects and purchase marks, reading them back by id or all at once, updating them and deleting
 * them. The loaders take a lambda that builds the empty instance of the type being read. Each test
 * uses the repository created with the test instance, which is closed after the test.
 */
package com.eltenix.analytics.internal.storage

import app.experiment.AbTestsProject
import app.experiment.Comparison
import app.experiment.ConditionType
import app.experiment.Experiment
import app.experiment.ExperimentCondition
import backend.model.EventParameter
import backend.model.UserProperties
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import purchase.events.PaymentMark
import purchase.events.RestoreMark

@RunWith(RobolectricTestRunner::class)
class ModelRepositoryTest {
    private val repository = ModelRepository(RuntimeEnvironment.getApplication())

    /**
     * Closes the repository opened by the field initializer after every test.
     */
    @After
    fun close() = repository.close()

    @Test
    fun experimentIsReadBackEqualInEveryField() {
        // The parameter map mixes string, integer and boolean values, and the condition carries a
        // numeric comparison, so the equality check covers each of these kinds surviving the round
        // trip.
        val stored = Experiment(
            projectId = 4, experimentId = 17, creationDate = 100, updateDate = 200, completionDate = 300,
            isTesting = true,
            parameters = listOf(EventParameter("color", mapOf("A" to "red", "B" to 2, "C" to true))),
            conditions = listOf(ExperimentCondition("lu", listOf("level"), ConditionType.NUMBER, Comparison(">=", "3")))
        )
        // insert returns the new row's id, which load takes and which the loaded object reports as
        // idKey.
        val id = repository.insert(stored)
        val loaded = repository.load(id) { Experiment() }!!
        assertEquals(
            listOf(id, 4L, 17L, 100L, 200L, 300L, true, stored.parameters, stored.conditions),
            listOf(loaded.idKey, loaded.projectId, loaded.experimentId, loaded.creationDate, loaded.updateDate,
                loaded.completionDate, loaded.isTesting, loaded.parameters, loaded.conditions)
        )
    }

    @Test
    fun projectKeepsItsCountryAndAProjectWithoutPropertiesKeepsNone() {
        // One project has a country and the other has no user properties at all; equality after
        // loadAll checks that neither gains or loses them, and that rows come back in insertion
        // order.
        val withCountry = AbTestsProject(projectId = 9, version = 2, userProperties = UserProperties("DE"))
        val without = AbTestsProject(projectId = 10)
        repository.insert(withCountry)
        repository.insert(without)
        assertEquals(listOf(withCountry, without), repository.loadAll { AbTestsProject() })
    }

    @Test
    fun marksAreStoredChangedAndReadBack() {
        // The first argument is the id slot; load later uses restore.idKey, so insert must set it
        // on the object passed in.
        val restore = RestoreMark(-1, 3, false)
        val payment = PaymentMark(-1, 3, "order-1")
        repository.insert(restore)
        repository.insert(payment)
        // Both objects are changed only in memory after insert, so the loads below show the new
        // values only if update wrote them.
        restore.alreadySendRestoreEvent = true
        payment.orderId = "order-2"
        assertTrue(repository.update(restore) && repository.update(payment))

        val loadedRestore = repository.load(restore.idKey) { RestoreMark(-1, -1, false) }!!
        assertEquals(listOf(restore.idKey, 3L, true),
            listOf(loadedRestore.idKey, loadedRestore.projectId, loadedRestore.alreadySendRestoreEvent))
        assertEquals(payment, repository.load(payment.idKey) { PaymentMark(-1, -1, "") })
    }

    @Test
    fun deletedRowsAreGoneAndCannotBeUpdated() {
        val first = PaymentMark(-1, 1, "a")
        val second = PaymentMark(-1, 2, "b")
        repository.insert(first)
        repository.insert(second)
        // After delete, update of the same object returns false and load by its id gives null, so
        // update does not bring a removed row back.
        assertTrue(repository.delete(first))
        assertFalse(repository.update(first))
        assertNull(repository.load(first.idKey) { PaymentMark(-1, -1, "") })
        assertEquals(listOf(second), repository.loadAll { PaymentMark(-1, -1, "") })
        // deleteAll returns how many rows it removed, and only the second mark is left, so 1.
        assertEquals(1, repository.deleteAll { PaymentMark(-1, -1, "") })
        assertEquals(emptyList<PaymentMark>(), repository.loadAll { PaymentMark(-1, -1, "") })
    }
}
