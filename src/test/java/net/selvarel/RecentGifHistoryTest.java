/*
 * Checks the ordering and deletion rules of the GIF search history through one run of calls. The
 * history is built on the Robolectric application context.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GIF panel's search history: newest first, deleting a name removes every copy of it. */
@RunWith(RobolectricTestRunner.class)
public class RecentGifHistoryTest {

    @Test
    public void keepsSearchesNewestFirstAndDeletesByName() {
        RecentGifHistory history = new RecentGifHistory(RuntimeEnvironment.getApplication());
        history.addRecord("cat");
        history.addRecord("dog");
        history.addRecord("owl");
        history.addRecord("cat");
        // The second "cat" does not drop the first, so the list holds four entries, newest to
        // oldest: cat, owl, dog, cat.
        assertEquals(Arrays.asList("cat", "owl", "dog", "cat"), history.getRecords());

        history.deleteRecord("cat");
        // Deleting by name removes both "cat" entries and leaves the others in their order.
        assertEquals(Arrays.asList("owl", "dog"), history.getRecords());
    }
}
