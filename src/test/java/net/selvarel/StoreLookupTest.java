/*
 * Checks CollectionUtils' lookups on string arrays keyed by their first element.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The stores find a record by its id (skins, languages): first match, exact id, no list no record. */
public class StoreLookupTest {

    @Test
    public void findsTheFirstRecordWithTheId() {
        CollectionUtils.KeyExtractor<String[], String> id = new CollectionUtils.KeyExtractor<String[], String>() {
            @Override
            public String getKey(String[] record) {
                return record[0];
            }
        };
        List<String[]> records = Arrays.asList(new String[]{"FR", "a"}, new String[]{"EN_US", "b"},
                new String[]{"EN_US", "c"});
        // Two records share "EN_US", and findByKey returns the first of them, so the value is "b",
        // not "c".
        assertEquals("b", CollectionUtils.findByKey(records, "EN_US", id)[1]);
        // Matching is exact and case-sensitive, so "en_us" finds nothing.
        assertNull(CollectionUtils.find(records, "en_us", id));
        // A null list yields null rather than an exception.
        assertNull(CollectionUtils.find(null, "FR", id));
    }
}
