package nodes;

import registry.ComponentRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The home model: the catalog of entries the home page lists (token profiles, endpoints,
 * server accounts, spacers, texts and extras) in display order, and whether the account list
 * is unlocked.
 */
public class Catalog extends ComponentRegistry {

    private final List<Object> items = new ArrayList<Object>();

    private boolean unlocked;

    public Catalog() {
        super();
    }

    /**
     * @return the live list; an entry's position in it is the index flows and page ids use
     */
    public List<Object> getItems() {
        return items;
    }

    public boolean isUnlocked() {
        return unlocked;
    }
}
