/*
 * Tests the registry that builds datatransport backends by name. The first test swaps in a
 * metadata reader whose factory lookup records each creation context it receives. It checks that a
 * backend is built once per name and then reused, and that its context equals one made from the
 * same application, clocks and name. The second test registers a discovery service with meta-data
 * in Robolectric's package manager and checks which names resolve. The third checks the request
 * builder's refusal of null events and its build check.
 */
package app.transport.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.backends.BackendFactory;
import com.google.android.datatransport.runtime.backends.BackendResponse;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.datatransport.runtime.time.Clock;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendRegistryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fixed clocks make contexts comparable with equals, since the created context and the
     * expected one both carry 1000 and 7.
     */
    private final Clock wall = () -> 1000L;
    private final Clock monotonic = () -> 7L;
    private final CreationContextFactory contexts = new CreationContextFactory(app, wall, monotonic);

    @Test
    public void createsEachBackendOnceWithItsCreationContext() {
        List<com.google.android.datatransport.runtime.backends.CreationContext> created = new ArrayList<>();
        // Only findFactory is overridden. "cct" gets a factory that records its context, and any
        // other name gets null, which the registry reports as a null backend.
        BackendRegistry.MetadataReader reader = new BackendRegistry.MetadataReader(app) {
            @Override
            BackendFactory findFactory(String name) {
                return name.equals("cct") ? context -> {
                    created.add(context);
                    return new PassThrough();
                } : null;
            }
        };
        BackendRegistry registry = new BackendRegistry(reader, contexts);
        TransportBackend backend = registry.get("cct");
        // Getting the same instance back shows the registry caches, and the single entry in
        // created confirms the factory ran once.
        assertSame(backend, registry.get("cct"));
        assertNull(registry.get("other"));
        assertEquals(1, created.size());
        assertEquals(new CreationContext(app, wall, monotonic, "cct"), created.get(0));
        assertEquals("cct", created.get(0).getBackendName());
        // The backend name takes part in equality: the same application and clocks with "other"
        // give an unequal context.
        assertNotEquals(new CreationContext(app, wall, monotonic, "other"), created.get(0));
    }

    /** A backend that passes events through and sends nothing. */
    static final class PassThrough implements TransportBackend {
        @Override
        public EventInternal decorate(EventInternal event) {
            return event;
        }

        @Override
        public BackendResponse send(com.google.android.datatransport.runtime.backends.BackendRequest request) {
            // Sending is never called in these tests, so this stub simply returns a fatal error.
            return BackendResponse.fatalError();
        }
    }

    /** A backend factory registered by class name in the discovery service's meta-data. */
    public static final class Factory implements BackendFactory {
        @Override
        public TransportBackend create(com.google.android.datatransport.runtime.backends.CreationContext context) {
            return new PassThrough();
        }
    }

    @Test
    public void readsTheDiscoveryServiceMetadata() {
        // This registry is built before any discovery service is registered.
        BackendRegistry registry = new BackendRegistry(app, contexts);
        // Without the discovery service there is no backend.
        assertNull(registry.get("cct"));

        // The key is the prefix (a hidden string, 1552) and the class name after its 8th character.
        String prefix = StringTable.get(1552);
        ServiceInfo service = new ServiceInfo();
        service.packageName = app.getPackageName();
        service.name = TransportBackendDiscovery.class.getName();
        service.metaData = new Bundle();
        // The key pads the prefix with underscores to eight characters, then appends the factory
        // class name. For example, a three-character prefix keeps the last five underscores. A
        // prefix longer than eight characters would make substring throw. The value lists backend
        // names split by a table separator, and " other " is expected to resolve as "other".
        service.metaData.putString(prefix + "________".substring(prefix.length()) + Factory.class.getName(), "cct" + StringTable.get(1553) + " other ");
        // An entry whose class name does not load is expected to give no backend for "missing"
        // rather than fail the registry.
        service.metaData.putString(prefix + "________".substring(prefix.length()) + "NoSuchFactory", "missing");
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        // A new registry is built so the lookup runs against the package manager that now holds
        // the service.
        registry = new BackendRegistry(app, contexts);
        assertNotNull(registry.get("cct"));
        assertNotNull(registry.get("other"));
        assertNull(registry.get("missing"));
    }

    @Test
    public void requestBuilderNeedsEvents() {
        try {
            // setEvents rejects null immediately with a NullPointerException.
            new BackendRequest.Builder().setEvents(null);
            fail();
        } catch (NullPointerException expected) {
        }
        // build() stops at a hidden string (3802): the table entry that starts the list of missing
        // properties is not empty, so every build reports a missing property.
        try {
            new BackendRequest.Builder().setEvents(new ArrayList<>()).build();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
