/*
 * Checks that Migrator finds a DataStorage among saved values only under a key that holds one. It
 * then copies the storage's level, user id, people card, tutorial steps and orders into the
 * stamp's data as JSON.
 */
package app.migration

import org.robolectric.RuntimeEnvironment
import com.eltenix.core.logic.storage.DataStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MigratorTest {

    @Test
    fun movesTheFoundDataStorageIntoTheStamp() {
        val storage = DataStorage("user-1").apply {
            setLevel(7)
            peopleCard.put(1, "Ann")
            peopleCard.put(2, 30)
            tutorialSteps.addAll(listOf(1, 2))
            orders.add("order-1")
        }
        val saved = hashMapOf<Any, Any>("users" to storage, "other" to "text")
        val migrator = Migrator("key", RuntimeEnvironment.getApplication())

        // A key holding another type of value, or no value at all, yields null.
        assertNull(migrator.findDataStorage(saved, "other"))
        assertNull(migrator.findDataStorage(saved, "missing"))
        assertSame(storage, migrator.findDataStorage(saved, "users"))

        migrator.migrateFields(storage)
        val data = migrator.stamp.allData
        // The level is stored as the string "7". People card keys 1 and 2 come out as "name" and
        // "age", and the tutorial steps and orders become JSON arrays.
        assertEquals("7", data.getString("level"))
        assertEquals("user-1", data.getString("userId"))
        assertEquals("{\"name\":\"Ann\",\"age\":30}", data.getJSONObject("peopleCard").toString())
        assertEquals("[1,2]", data.getJSONArray("tutorial").toString())
        assertEquals("[\"order-1\"]", data.getJSONArray("orders").toString())
    }
}
