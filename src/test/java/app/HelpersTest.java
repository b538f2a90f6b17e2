/*
 * Checks the app package's helpers with JUnit 4: version ordering and part limits, trimming and
 * blank tests on text, int ranges and progressions up to the ends of the int range, and array
 * lookup that finds null.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.arrays.ArrayUtils;
import app.ranges.IntProgression;
import app.ranges.IntRange;
import app.text.StringBlankUtils;
import app.text.StringTrimUtils;
import app.version.Version;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The app/ helpers as their code offers them. */
public class HelpersTest {

    @Test
    public void versionsOrderAndRefuseOutOfRangeParts() {
        assertTrue(new Version(1, 3, 41).compareTo(new Version(1, 4, 0)) < 0);
        assertTrue(new Version(2, 0, 0).compareTo(Version.CURRENT) > 0);
        assertEquals(new Version(1, 3, 41), Version.CURRENT);
        assertEquals("1.3.41", Version.CURRENT.toString());
        try {
            // A part of 256 must throw IllegalArgumentException; fail() ends the test if the
            // constructor accepts it.
            new Version(1, 256, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void charSequencesTrimAndBlank() {
        assertEquals("a b", StringTrimUtils.trim("  a b \t").toString());
        assertEquals("", StringTrimUtils.trim("   ").toString());
        assertTrue(StringBlankUtils.isBlank(" \n"));
        assertTrue(StringBlankUtils.isBlank(""));
        assertFalse(StringBlankUtils.isBlank(" x "));
    }

    @Test
    public void rangesIterateAndEmptyRangesAreEqual() {
        List<Integer> seen = new ArrayList<>();
        for (int i : new IntRange(2, 5)) seen.add(i);
        assertEquals(List.of(2, 3, 4, 5), seen);
        assertTrue(new IntRange(3, 1).isEmpty());
        assertFalse(new IntRange(3, 1).iterator().hasNext());
        // A range whose start is above its end equals the shared EMPTY, whatever its bounds.
        assertEquals(IntRange.Companion.getEMPTY(), new IntRange(5, 0));
        // progressions spanning all Ints: last is a value reached, so the iteration ends there
        assertEquals(Integer.MAX_VALUE, new IntProgression(Integer.MIN_VALUE, Integer.MAX_VALUE, 3).getLast());
        seen.clear();
        // Step MAX_VALUE from MIN_VALUE gives MIN_VALUE, then MIN_VALUE + MAX_VALUE = -1, then -1
        // + MAX_VALUE = MAX_VALUE - 1; one more step would pass MAX_VALUE, so iteration stops.
        for (int i : new IntProgression(Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE)) seen.add(i);
        assertEquals(List.of(Integer.MIN_VALUE, -1, Integer.MAX_VALUE - 1), seen);
    }

    @Test
    public void indexOfMatchesNullByIdentity() {
        String[] values = {"a", null, "b"};
        // The null element is found at index 1, and the absent "c" gives -1.
        assertEquals(1, ArrayUtils.indexOf(values, null));
        assertEquals(2, ArrayUtils.indexOf(values, "b"));
        assertEquals(-1, ArrayUtils.indexOf(values, "c"));
        assertTrue(ArrayUtils.contains(values, "a"));
    }
}
