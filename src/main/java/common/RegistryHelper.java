package common;

import java.util.Collections;
import java.util.Map;

public final class RegistryHelper {

    private RegistryHelper() {
    }

    // A map holding the one entry key -> value.
    public static Map propertyMap(Class key, Object value) {
        // Immutable: put or remove throws UnsupportedOperationException.
        return Collections.singletonMap(key, value);
    }

    public static Map unmodifiable(Map map) {
        // Read-only view; later changes to map still show through.
        return Collections.unmodifiableMap(map);
    }

    // Built here and thrown by the caller.
    public static RuntimeException encodingError(Object value) {
        // getCanonicalName is null for anonymous classes, giving "type null".
        return new IllegalArgumentException("No encoder for type " + value.getClass().getCanonicalName());
    }
}
