/*
 * Checks the static filters of AnalyticsFilter, with Robolectric supplying Bundle: single names,
 * events with their parameters, parameter name and value pairs, tagParams (which writes a tag
 * value into the bundle for three listed events) and addFlag (which adds a long flag for one name
 * and value pair). Each case passes a string-table entry as the input to refuse or accept, and a
 * plain literal for the opposite case.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import strings.StringTable;

/**
 * The rule lists are table entries; the tests hand in those entries as the names being checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsFilterTest {

    @Test
    public void namesAndEvents() {
        assertFalse(AnalyticsFilter.isAllowedName(StringTable.get(400)));
        assertTrue(AnalyticsFilter.isAllowedName("purchase"));

        // Both a null bundle and an empty one are tried below, so "purchase" is shown to pass with
        // no parameters either way.
        Bundle params = new Bundle();
        assertFalse(AnalyticsFilter.isAllowedEvent(StringTable.get(395), null));
        assertTrue(AnalyticsFilter.isAllowedEvent("purchase", null));
        assertTrue(AnalyticsFilter.isAllowedEvent("purchase", params));
        // Adding one parameter under entry 403 turns the same event from allowed to refused, so an
        // event is judged by its parameter names as well as its own name.
        params.putString(StringTable.get(403), "x");
        assertFalse(AnalyticsFilter.isAllowedEvent("purchase", params));
    }

    @Test
    public void params() {
        assertTrue(AnalyticsFilter.isAllowedParam(StringTable.get(407), StringTable.get(406)));
        assertTrue(AnalyticsFilter.isAllowedParam(StringTable.get(411), StringTable.get(408)));
        assertFalse(AnalyticsFilter.isAllowedParam("other", StringTable.get(406)));
        assertTrue(AnalyticsFilter.isAllowedParam(StringTable.get(410), StringTable.get(409)));
        assertFalse(AnalyticsFilter.isAllowedParam(StringTable.get(411), StringTable.get(409)));
        // Values are matched whole against the table's patterns.
        assertFalse(AnalyticsFilter.isAllowedParam("any", StringTable.get(404)));
        // A value that matches none of the table's patterns is allowed whatever the parameter
        // name.
        assertTrue(AnalyticsFilter.isAllowedParam("any", "plain value"));
    }

    @Test
    public void tagsThreeEventsAndRefusesOthers() {
        String name = StringTable.get(412);
        // With a name other than entry 412, tagParams returns true without touching the bundle,
        // which here is null.
        assertTrue(AnalyticsFilter.tagParams("anything", "other name", null));
        // With the matching name, a listed event and a null bundle is refused, since there is
        // nowhere to write the tag.
        assertFalse(AnalyticsFilter.tagParams(StringTable.get(413), name, null));
        assertFalse(AnalyticsFilter.tagParams(StringTable.get(399), name, new Bundle()));
        // Each pair is {event entry, expected tag entry}; for example, event 413 must leave the
        // text of entry 417 in the bundle under the key of entry 416.
        int[][] events = { { 413, 417 }, { 415, 419 }, { 414, 418 } };
        for (int[] event : events) {
            Bundle params = new Bundle();
            assertTrue(AnalyticsFilter.tagParams(StringTable.get(event[0]), name, params));
            assertEquals(StringTable.get(event[1]), params.getString(StringTable.get(416)));
        }
        Bundle blocked = new Bundle();
        // A parameter under entry 402 blocks tagging even for a listed event.
        blocked.putInt(StringTable.get(402), 1);
        assertFalse(AnalyticsFilter.tagParams(StringTable.get(413), name, blocked));
        assertFalse(AnalyticsFilter.tagParams("unlisted", name, new Bundle()));
    }

    @Test
    public void flagIsAddedOnlyForTheMatchingPair() {
        Bundle params = new Bundle();
        AnalyticsFilter.addFlag(StringTable.get(420), "other", params);
        // A non-matching value leaves the bundle without the key of entry 422.
        assertNull(params.get(StringTable.get(422)));
        AnalyticsFilter.addFlag(StringTable.get(420), StringTable.get(421), params);
        // The flag is stored as the long 1, so getLong must read it back as 1L.
        assertEquals(1L, params.getLong(StringTable.get(422)));
    }
}
