package com.torravio.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mapa para el uso interno de Torravio
 */
public class FitMap<K, V>
    extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

    /* (non-Javadoc)
     * @see java.util.HashMap#clear()
     */
    @SuppressWarnings("unchecked")
    public void clear() {
        // limpia tambien los mapas y listas contenidos
        Collection<V> col = this.values();
        // Nested maps and lists are emptied before the entries go, so any other holder of those
        // same instances also sees them empty.
        for (V v : col) {
            if (v instanceof Map) {
                ((Map) v).clear();
            } else if (v instanceof List) {
                ((List) v).clear();
            }
        }
        super.clear();
    }
}
