/*
 * Checks two containers that AppContext hands out. One is a config section that sorts the items
 * added to a single list into typed views. The other is a model container that finds its models at
 * indices set on it.
 */
package app.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.config.ExtraItem;
import app.config.SessionConfig;
import app.model.AdvancedSection;
import app.model.ConfigSection;
import app.model.ProfileSection;

import model.ErrorModel;
import model.MessageModel;
import model.ModelContainer;

import org.junit.Test;

public class AppContextTest {

    @Test
    public void configSectionSortsItsItemsByKind() {
        ConfigSection section = new AppContext().getCipherEngine();
        AdvancedSection local = new AdvancedSection();
        ProfileSection remote = new ProfileSection();
        ExtraItem extra = new ExtraItem();
        section.getItems().add(local);
        section.getItems().add(new SessionConfig());
        section.getItems().add(extra);
        // A SessionConfig and an ExtraItem do not count as profile sections; only adding the
        // ProfileSection changes the answer.
        assertFalse(section.hasProfileSections());
        section.getItems().add(remote);

        assertTrue(section.hasProfileSections());
        // The section bases hold the advanced and profile sections and leave out the other two
        // items. The AdvancedSection comes first, as it was added first.
        assertEquals(2, section.getSectionBases().size());
        assertSame(local, section.getSectionBases().get(0));
        assertSame(remote, section.getProfileSections().get(0));
        assertSame(local, section.getAdvancedSections().get(0));
        assertSame(extra, section.getExtraItems().get(0));
        // The four added items together produce exactly one extra action.
        assertEquals(1, section.getExtraActions().size());
        // Each device owns its own report and network sections.
        assertTrue(local.getReportSection() != remote.getReportSection());
    }

    @Test
    public void modelContainerReadsModelsAtTheirIndices() {
        ModelContainer container = new AppContext().getCurveParams();
        ErrorModel error = new ErrorModel();
        MessageModel message = new MessageModel();
        container.getItems().add(message);
        container.getItems().add(error);
        // The indices run opposite to insertion order, so each model is found by its stored index,
        // not by its type.
        container.setErrorIndex(1);
        container.setMessageIndex(0);
        assertSame(error, container.getError());
        assertSame(message, container.getMessage());
        try {
            // The token index was never set, so getToken throws IndexOutOfBoundsException rather
            // than returning null.
            container.getToken();
            throw new AssertionError("unset index must fail");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
