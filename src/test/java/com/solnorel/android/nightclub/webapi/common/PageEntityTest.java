/*
 * Checks that PageEntity's paging flags are derived correctly from its content, page size, page
 * number and total count.
 */
package com.solnorel.android.nightclub.webapi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class PageEntityTest {

    @Test
    public void paging() {
        // Size 2, page 1 of 5 items holds items 1–2, so more remain and hasNextPage is true.
        PageEntity<String> first = new PageEntity<String>(Arrays.asList("a", "b"), 2, 1, 5L);
        assertTrue(first.isFirstPage());
        assertTrue(first.hasContent());
        assertTrue(first.hasNextPage());
        assertEquals(2, first.getNumberOfElements());

        // Size 2, page 3 holds item 5 of 5, so nothing remains after it.
        PageEntity<String> last = new PageEntity<String>(Collections.singletonList("e"), 2, 3, 5L);
        assertFalse(last.isFirstPage());
        assertFalse(last.hasNextPage());

        // Null content is read back as an empty list rather than null.
        PageEntity<String> empty = new PageEntity<String>(null, 40, 1, 0L);
        assertFalse(empty.hasContent());
        assertFalse(empty.hasNextPage());
        assertEquals(0, empty.getContent().size());
    }
}
