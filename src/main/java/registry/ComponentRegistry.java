/*
 * Holds five string-keyed tables of entries (parsers, handlers, formats, providers, factories),
 * plus a name, an optional version, a settings object and a limit set. Entries are added by name,
 * and each add replaces any earlier entry under that name. Lookups by name throw when the name is
 * absent. Two registries combine in one of two ways: through merge, where the other registry wins
 * on both version and entries, or through mergeIfAbsent, where values already present here are
 * kept.
 */
package registry;

import strings.StringTable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Registry of named parsers, handlers, formats, providers and factories,
 * together with a version, settings and limits.
 */
public class ComponentRegistry {

    private String name;
    private String version;

    private ConfigSettings settings;

    private LimitSet limits;

    private Hashtable<String, ParserEntry> parsers;
    private Hashtable<String, HandlerEntry> handlers;

    private Hashtable<String, FormatEntry> formats;
    private Hashtable<String, ProviderEntry> providers;
    private Hashtable<String, FactoryEntry> factories;

    /**
     * Starts with no version and empty tables. The settings name goes to ConfigSettings as given,
     * and the shorter constructors pass null for it and possibly for the name.
     */
    public ComponentRegistry(String name, String settingsName) {
        this.name = name;
        this.version = null;
        this.settings = new ConfigSettings(settingsName);

        this.providers = new Hashtable<String, ProviderEntry>();
        this.factories = new Hashtable<String, FactoryEntry>();

        this.handlers = new Hashtable<String, HandlerEntry>();
        this.parsers = new Hashtable<String, ParserEntry>();

        this.formats = new Hashtable<String, FormatEntry>();

        this.limits = new LimitSet();
    }

    public ComponentRegistry(String name) {
        this(name, null);
    }

    public ComponentRegistry() {
        this(null, null);
    }

    /**
     * Copies every key of each of b's five tables into the matching table here. With override
     * false, a key already present is skipped. So for a key k held by both registries, merge ends
     * with b's entry and mergeIfAbsent keeps this one. The same entry objects end up shared by
     * both registries, and b is not changed.
     */
    private void mergeTables(ComponentRegistry b, boolean override) {
        Enumeration<String> keys;

        keys = b.providers.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            if (!override && this.providers.containsKey(key)) {
                continue;
            }
            this.providers.put(key, b.providers.get(key));
        }

        keys = b.factories.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            if (!override && this.factories.containsKey(key)) {
                continue;
            }
            this.factories.put(key, b.factories.get(key));
        }

        keys = b.handlers.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            if (!override && this.handlers.containsKey(key)) {
                continue;
            }
            this.handlers.put(key, b.handlers.get(key));
        }

        keys = b.parsers.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            if (!override && this.parsers.containsKey(key)) {
                continue;
            }
            this.parsers.put(key, b.parsers.get(key));
        }

        keys = b.formats.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            if (!override && this.formats.containsKey(key)) {
                continue;
            }
            this.formats.put(key, b.formats.get(key));
        }
    }

    /**
     * A null version in b leaves this registry's version alone; otherwise b's version replaces it.
     * Then b's entries overwrite same-named ones here.
     */
    public void merge(ComponentRegistry b) {
        if (b.version != null)
            this.version = b.version;

        mergeTables(b, true);
    }

    /**
     * The version is taken from b only when this registry has none, and existing entries are never
     * replaced.
     */
    public void mergeIfAbsent(ComponentRegistry b) {
        if (b.version != null && this.version == null)
            this.version = b.version;

        mergeTables(b, false);
    }

    public void setVersionIfAbsent(String version) {
        if (this.version == null)
            this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public ConfigSettings getSettings() {
        return settings;
    }

    public LimitSet getLimits() {
        return limits;
    }

    public String getName() {
        return name;
    }

    /**
     * Throws IllegalArgumentException instead of returning null, so callers can rely on a non-null
     * result; the message wraps the name between two string-table fragments. A null name makes the
     * Hashtable lookup throw NullPointerException before this check. The other four getters follow
     * the same pattern.
     */
    public ParserEntry getParser(String name) {
        ParserEntry entry = this.parsers.get(name);
        if (entry == null) {
            throw new IllegalArgumentException(StringTable.get(2303) + name + StringTable.get(2304));
        }
        return entry;
    }

    public HandlerEntry getHandler(String name) {
        HandlerEntry entry = this.handlers.get(name);
        if (entry == null) {
            throw new IllegalArgumentException(StringTable.get(2305) + name + StringTable.get(2306));
        }
        return entry;
    }

    public FormatEntry getFormat(String name) {
        FormatEntry entry = this.formats.get(name);
        if (entry == null) {
            throw new IllegalArgumentException(StringTable.get(2307) + name + StringTable.get(2308));
        }
        return entry;
    }

    public ProviderEntry getProvider(String name) {
        ProviderEntry entry = this.providers.get(name);
        if (entry == null) {
            throw new IllegalArgumentException(StringTable.get(2309) + name + StringTable.get(2310));
        }
        return entry;
    }

    public FactoryEntry getFactory(String name) {
        FactoryEntry entry = this.factories.get(name);
        if (entry == null) {
            throw new IllegalArgumentException(StringTable.get(2311) + name + StringTable.get(2312));
        }
        return entry;
    }

    /**
     * Overwrites any parser already registered under the name. Because Hashtable rejects null
     * keys, a null name throws NullPointerException.
     */
    public void addParser(String name, String args) {
        this.parsers.put(name, new ParserEntry(args));
    }

    public void addHandler(String name) {
        this.handlers.put(name, new HandlerEntry());
    }

    /**
     * Same as addHandler but builds the entry from the given configuration; whichever of the two
     * is called last wins for that name.
     */
    public void addHandlerWith(String name, HandlerConfig config) {
        this.handlers.put(name, new HandlerEntry(config));
    }

    public void addFormat(String name, String text) {
        this.formats.put(name, new FormatEntry(text));
    }

    public void addProvider(String name, String className, String text) {
        this.providers.put(name, new ProviderEntry(className, text));
    }

    public void addFactory(String name, String className) {
        this.factories.put(name, new FactoryEntry(className));
    }

    /**
     * Only the name can be replaced after construction. The settings and limit set are fixed, and
     * their getters return the live objects.
     */
    public void setName(String name) {
        this.name = name;
    }
}
