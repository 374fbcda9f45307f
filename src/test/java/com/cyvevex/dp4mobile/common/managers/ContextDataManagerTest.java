/*
 * Tests the static store of context values keyed by Type, each kept with the Origin it was saved
 * under. Loading with a specific origin matches only that origin, while loading with
 * Origin.UNDEFINED or with no origin returns the value whatever its origin.
 */
package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cyvevex.dp4mobile.common.managers.ContextDataManager.Origin;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager.Type;

import org.junit.Before;
import org.junit.Test;

public class ContextDataManagerTest {

    @Before
    public void start() {
        // Runs before each test, because the store is reached through static methods and the tests
        // expect no value left over from an earlier one.
        ContextDataManager.initialize();
    }

    @Test
    public void dataIsLoadedByTypeAndOrigin() {
        String[] fields = { "123", "456" };
        ContextDataManager.save(fields, Type.DATA_FIELDS, Origin.AUTOLAUNCH);
        assertSame(fields, ContextDataManager.load(Type.DATA_FIELDS, Origin.AUTOLAUNCH));
        assertSame(fields, ContextDataManager.load(Type.DATA_FIELDS, Origin.UNDEFINED));
        assertSame(fields, ContextDataManager.load(Type.DATA_FIELDS));
        assertNull(ContextDataManager.load(Type.DATA_FIELDS, Origin.SCANNER));
        assertNull(ContextDataManager.load(Type.USER_ID));
    }

    @Test
    public void aNewValueReplacesTheOldOneAndItsOrigin() {
        ContextDataManager.save("from server", Type.CHALLENGE_KEY, Origin.SERVER);
        // Saving without an origin replaces both the value and its origin, so the SERVER lookup
        // below finds nothing.
        ContextDataManager.save("unsaid", Type.CHALLENGE_KEY);
        assertNull(ContextDataManager.load(Type.CHALLENGE_KEY, Origin.SERVER));
        assertSame("unsaid", ContextDataManager.load(Type.CHALLENGE_KEY));

        ContextDataManager.clear(Type.CHALLENGE_KEY);
        assertNull(ContextDataManager.load(Type.CHALLENGE_KEY));
    }
}
