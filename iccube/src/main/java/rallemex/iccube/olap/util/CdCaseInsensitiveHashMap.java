package rallemex.iccube.olap.util;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * A map whose String keys match ignoring case in get and put, as MDX names do; keys are stored
 * lower-cased; values come in the order they were put, as the schema lists them.
 */
public class CdCaseInsensitiveHashMap<V> extends LinkedHashMap<String, V> {
    @Override
    public V put(String key, V value) {
        // Locale.ROOT keeps lower-casing independent of the default locale (e.g. the Turkish
        // dotted and dotless i). A null key throws here.
        return super.put(key.toLowerCase(Locale.ROOT), value);
    }

    @Override
    public V get(Object key) {
        // A key that is not a String finds nothing.
        return key instanceof String name ? super.get(name.toLowerCase(Locale.ROOT)) : null;
    }
}
