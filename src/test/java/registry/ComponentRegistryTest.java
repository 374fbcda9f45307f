/*
 * Checks ComponentRegistry both as a ReportSection fills it and on its own. It covers lookup of
 * registered formats, parsers, factories, handlers and providers, the refusal of unknown keys, the
 * two merge methods, and whether copied entries stay apart from the stored ones. Each kind of
 * entry has its own lookup, so a key registered as a format is refused by getHandler.
 */
package registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import app.model.ReportSection;

import org.junit.Test;

import strings.StringTable;

public class ComponentRegistryTest {

    @Test
    public void sectionRegistersItsDefaultsAndRefusesUnknownKeys() {
        ReportSection section = new ReportSection();
        // Keys and values the section registers in its constructor.
        assertSame(StringTable.get(146), section.getFormat(StringTable.get(145)).getText());
        assertSame(StringTable.get(144), section.getParser(StringTable.get(144)).getText());
        assertSame(StringTable.get(126), section.getFactory(StringTable.get(125)).getText());
        section.getHandler(StringTable.get(128));
        section.getProvider(StringTable.get(123));
        // An unregistered key throws IllegalArgumentException.
        try {
            section.getFormat("unknown");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // A format key passed to getHandler is refused in the same way.
        try {
            section.getHandler(StringTable.get(145));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void mergeOverridesAndMergeIfAbsentKeeps() {
        ComponentRegistry base = new ComponentRegistry("base");
        base.addFormat("a", "base a");
        base.setVersionIfAbsent("1");
        ComponentRegistry update = new ComponentRegistry("update");
        update.addFormat("a", "update a");
        update.addFormat("b", "update b");
        update.setVersionIfAbsent("2");

        ComponentRegistry kept = new ComponentRegistry("kept");
        kept.merge(base);
        // mergeIfAbsent keeps what is already present: "a" stays "base a", "b" is added, and the
        // version stays "1".
        kept.mergeIfAbsent(update);
        assertEquals("base a", kept.getFormat("a").getText());
        assertEquals("update b", kept.getFormat("b").getText());
        assertEquals("1", kept.getVersion());

        // merge lets the incoming registry win for "a" and for the version, while the registry
        // keeps its own name.
        base.merge(update);
        assertEquals("update a", base.getFormat("a").getText());
        assertEquals("2", base.getVersion());
        assertEquals("base", base.getName());
    }

    @Test
    public void copiedEntriesChangeIndependently() {
        ComponentRegistry registry = new ComponentRegistry();
        registry.addFactory("f", "text");
        // Changing the returned factory entry leaves the registry's stored text as it was.
        FactoryEntry copy = registry.getFactory("f").getFactoryEntry();
        copy.setText("changed");
        assertEquals("text", registry.getFactory("f").getText());

        registry.addHandler("h");
        // copy() gives a separate HandlerConfig, so setting key on it leaves the registry's own
        // config at false.
        HandlerConfig style = registry.getHandler("h").getParams().copy();
        style.setKey(true);
        assertNotSame(style, registry.getHandler("h").getParams());
        assertEquals(false, registry.getHandler("h").getParams().getKey());
    }
}
