package app.config;

import registry.ComponentRegistry;
import registry.FactoryEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * An extra entry of the config section: a registry whose layout holds rows of styled text,
 * shown one per line on its table page.
 */
public class ExtraItem extends ComponentRegistry {

    private final Layout layout = new Layout();

    public ExtraItem() {
        super();
    }

    public Layout getLayout() {
        return layout;
    }

    /**
     * The rows of an extra entry, in display order.
     */
    public static class Layout {

        private final List<FactoryEntry> rows = new ArrayList<FactoryEntry>();

        public List<FactoryEntry> getRows() {
            return rows;
        }
    }
}
