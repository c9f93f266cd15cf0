/*
 * Checks VersionComparator. Dot-separated parts compare as numbers, a shorter version counts as
 * padded with zeros, and a letter suffix orders after the bare number or an earlier letter. A
 * non-numeric part gives null.
 */
package app.version

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class VersionComparatorTest {
    private val ordering = VersionComparator.instance

    @Test
    fun comparesEachNumberAndPadsTheShorterVersion() {
        assertEquals(-1, ordering.compare("1.10", "2.0"))
        assertEquals(1, ordering.compare("1.10", "1.9"))
        assertEquals(-1, ordering.compare("1.0", "1.0.1"))
        assertEquals(1, ordering.compare("1.0.1", "1.0"))
        assertEquals(0, ordering.compare("1.0", "1.0.0"))
        // 01 and 1 are equal as numbers, so the third parts decide: 5 against 2.
        assertEquals("equal numbers go on to the next part", 1, ordering.compare("1.01.5", "1.1.2"))
        // The first parts exceed the Int range yet still compare as numbers.
        assertEquals("numbers past the Int range", 1, ordering.compare("20261218093000.1", "20261217093000.2"))
    }

    @Test
    fun suffixesAndUncomparableParts() {
        assertEquals(-1, ordering.compare("1.2", "1.2b"))
        assertEquals(-1, ordering.compare("1.2a", "1.2b"))
        assertNull(ordering.compare("1.x", "1.2"))
    }
}
