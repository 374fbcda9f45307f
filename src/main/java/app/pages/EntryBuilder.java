package app.pages;

import app.codes.Segment;

import registry.FactoryEntry;
import registry.HandlerEntry;

/**
 * Makes the text entries that show a segment of a parsed message in the style of a handler.
 */
final class EntryBuilder {

    private EntryBuilder() {
    }

    static FactoryEntry create(Segment segment, HandlerEntry handler) {
        FactoryEntry entry = new FactoryEntry(segment.getText());
        entry.setParameters(handler.getParams());
        return entry;
    }
}
