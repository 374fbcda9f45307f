/*
 * Resolves transport backends by name and caches each one it creates. get first checks its cache.
 * On a miss it asks MetadataReader for a factory class registered in the service metadata of the
 * TransportBackendDiscovery component, builds that factory by reflection, and calls create with a
 * creation context made for that name. MetadataReader reads and parses that metadata once per
 * instance and keeps the name-to-class map for later lookups. Missing metadata and the reflection
 * failures caught in findFactory are logged and end in a null result rather than an exception.
 */
package app.transport.backend;

import strings.StringTable;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.android.datatransport.runtime.backends.BackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class BackendRegistry implements com.google.android.datatransport.runtime.backends.BackendRegistry {
    private final MetadataReader metadataReader;
    private final CreationContextFactory creationContextFactory;
    /**
     * Cache of created backends by name. It is touched only inside the synchronized get, so at
     * most one backend is created per name for this registry.
     */
    private final Map<String, TransportBackend> backends = new HashMap<>();

    BackendRegistry(Context applicationContext, CreationContextFactory creationContextFactory) {
        this(new MetadataReader(applicationContext), creationContextFactory);
    }

    /**
     * Synchronized so two threads asking for the same name cannot both create a backend. The lock
     * is also held while the metadata loads and while factory.create runs.
     */
    @Override
    public synchronized TransportBackend get(String backendName) {
        if (backends.containsKey(backendName)) {
            return backends.get(backendName);
        }
        BackendFactory factory = metadataReader.findFactory(backendName);
        // A name with no factory returns null and is not cached, so later calls repeat the lookup.
        // The parsed metadata itself stays cached in MetadataReader.
        if (factory == null) {
            return null;
        }
        TransportBackend backend = factory.create(creationContextFactory.getCreationContext(backendName));
        // Example: calling get("x") twice returns the same instance, and factory.create runs only
        // on the first call.
        backends.put(backendName, backend);
        return backend;
    }

    /**
     * Lets callers supply their own MetadataReader. The Context-based constructor delegates here.
     */
    BackendRegistry(MetadataReader metadataReader, CreationContextFactory creationContextFactory) {
        this.metadataReader = metadataReader;
        this.creationContextFactory = creationContextFactory;
    }

    static class MetadataReader {
        private final Context context;
        /**
         * Null until the first loadMetadata call. An empty map from a failed read is cached too,
         * so a failed read is not retried.
         */
        private Map<String, String> cachedMetadata = null;

        MetadataReader(Context context) {
            this.context = context;
        }

        /**
         * Builds the map that findFactory uses. For each metadata entry whose key starts with the
         * prefix from StringTable.get(1552) and whose value is a String, the value is split into
         * names. Each trimmed, non-blank name maps to the key with its first 8 characters removed.
         * Non-String values and other keys are ignored.
         */
        private Map<String, String> readMetadata(Context context) {
            Bundle metadata = getServiceMetadata(context);
            if (metadata == null) {
                Log.w(StringTable.get(1550), StringTable.get(1551));
                return Collections.emptyMap();
            }
            Map<String, String> map = new HashMap<>();
            for (String key : metadata.keySet()) {
                Object rawRegisteredClass = metadata.get(key);
                if (rawRegisteredClass instanceof String && key.startsWith(StringTable.get(1552))) {
                    // A limit of -1 keeps trailing empty pieces. Those pieces, and whitespace-only
                    // ones, are dropped by the trim and isEmpty check below.
                    String[] names = ((String) rawRegisteredClass).split(StringTable.get(1553), -1);
                    for (String name : names) {
                        name = name.trim();
                        if (!name.isEmpty()) {
                            // If the same name appears under two keys, the key the Bundle's key
                            // set yields later overwrites the earlier entry.
                            map.put(name, key.substring(8));
                        }
                    }
                }
            }
            return map;
        }

        /**
         * Not synchronized itself. Within this file it is reached only from get, which holds the
         * registry lock.
         */
        private Map<String, String> loadMetadata() {
            if (cachedMetadata == null) {
                cachedMetadata = readMetadata(this.context);
            }
            return cachedMetadata;
        }

        /**
         * Returns null when there is no PackageManager, no ServiceInfo, or the component is not
         * found, and logs a warning under the same tag in each case. A found component with no
         * metadata also yields null through info.metaData.
         */
        private static Bundle getServiceMetadata(Context context) {
            String tag = StringTable.get(1554);
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    Log.w(tag, StringTable.get(1555));
                    return null;
                }
                ServiceInfo info =
                        packageManager.getServiceInfo(
                                new ComponentName(context, TransportBackendDiscovery.class),
                                PackageManager.GET_META_DATA);

                if (info == null) {
                    Log.w(tag, StringTable.get(1556));
                    return null;
                }
                return info.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(tag, StringTable.get(1557));
                return null;
            }
        }

        /**
         * Returns a new factory instance on each call for a registered name. The registered class
         * must be a BackendFactory with a no-argument constructor reachable by reflection. Each
         * caught reflection failure is logged with the class name and yields null.
         */
        BackendFactory findFactory(String name) {
            String tag = StringTable.get(1560);

            String registeredClassName = loadMetadata().get(name);
            // no backend with name registered
            if (registeredClassName == null) {
                return null;
            }

            try {
                Class<?> rawClass = Class.forName(registeredClassName);
                Class<? extends BackendFactory> backendFactoryClass =
                        rawClass.asSubclass(BackendFactory.class);
                Constructor<? extends BackendFactory> ctor =
                        backendFactoryClass.getDeclaredConstructor();
                // An exception thrown inside the constructor arrives as InvocationTargetException,
                // and a constructor not accessible from here arrives as IllegalAccessException.
                // Both are caught below.
                return ctor.newInstance();
            } catch (ClassNotFoundException e) {
                Log.w(
                        tag,
                        String.format(StringTable.get(1561), registeredClassName),
                        e);
            } catch (IllegalAccessException e) {
                Log.w(
                        tag,
                        String.format(
                        		StringTable.get(1559),
                                registeredClassName),
                        e);
            } catch (InstantiationException e) {
                Log.w(
                        tag,
                        String.format(
                        		StringTable.get(1559),
                                registeredClassName),
                        e);
            } catch (NoSuchMethodException e) {
                Log.w(
                        tag,
                        String.format(
                        		StringTable.get(1558),
                                registeredClassName),
                        e);
            } catch (InvocationTargetException e) {
                Log.w(
                        tag,
                        String.format(
                        		StringTable.get(1558),
                                registeredClassName),
                        e);
            }
            // Reached only after one of the catch blocks has logged the failure.
            return null;
        }
    }
}
