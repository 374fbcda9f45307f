/*
 * Uses Page as a plain screen model. A centered page asks for a scan in its section's mode. Theme
 * setters combine into styles, a background colour and a header icon. Input submitted to the page
 * lands in the first edit item added.
 */
package app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import items.EditItem;
import items.TextItem;

import org.junit.Test;

import registry.FactoryEntry;
import registry.HandlerConfig;
import registry.ProviderEntry;
import registry.RgbColor;

public class PageTest {

    @Test
    public void centeredPagesAreScanScreensInTheirSectionsMode() {
        Page scan = new Page();
        scan.setCentered(true);
        scan.setSectionId(1);
        assertTrue(scan.isScanRequired());
        // With section id 1 the scan mode also reads 1, so the mode follows the section. A fresh
        // page is not centered and needs no scan.
        assertEquals(1, scan.getScanMode());
        assertFalse(new Page().isScanRequired());
    }

    @Test
    public void theThemeBecomesStylesAndColours() {
        Page page = new Page();
        page.setTitleColor(new RgbColor(255, 0, 16));
        // A title colour alone yields no title style. The style exists only once a font is set as
        // well.
        assertNull(page.getTitleStyle());
        page.setTitleFont("serif");
        assertTrue(page.getTitleStyle().getKey());
        RgbColor body = new RgbColor(1, 2, 3);
        page.setBodyColor(body);
        page.setBodyFont("monospace");
        assertNotNull(page.getValueStyle());
        // The body colour is handed back as the background colour, the very same object.
        assertSame(body, page.getBackgroundColor());
        assertNull(page.getHeaderIcon());
        page.setIconColor(body);
        // The header icon stays null until an icon colour is set.
        assertNotNull(page.getHeaderIcon());
    }

    @Test
    public void submittedInputGoesIntoTheFirstField() {
        Page page = new Page();
        EditItem pin = new EditItem(2, new ProviderEntry("n", "PIN"), 6, true, true);
        EditItem name = new EditItem(13, new ProviderEntry("t", "Name"), 40, false, false);
        page.addItem(new TextItem(null, new FactoryEntry("Enter your PIN")));
        page.addItem(pin);
        page.addItem(name);
        // The first item is a TextItem, so setInput passes over it and fills the first EditItem,
        // the PIN field. The later name field stays null.
        page.setInput("1234");
        assertEquals("1234", pin.getValue());
        assertNull(name.getValue());
    }
}
