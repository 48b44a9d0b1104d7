/*
 * Keeps values behind soft references in a concurrent map, so the garbage collector may drop them
 * when memory runs short, and lookups then behave as if the key were absent. The key of a
 * reclaimed value stays in the map until it is replaced or the cache is cleared.
 */
package it.jrc.osint.util.cache;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SoftReferenceCache<K, V> implements Cache<K, V> {

    /**
     * ConcurrentHashMap rejects null keys, so each method given a null key throws
     * NullPointerException.
     */
    private Map<K, SoftReference<V>> entries = new ConcurrentHashMap<K, SoftReference<V>>();

    public boolean contains(K key) {
        SoftReference<V> value = entries.get(key);
        if (value != null) {
            // An entry whose value has been reclaimed counts as absent.
            if (value.get() == null) {
                return false;                
            } else {
                return true;
            }
        } else {
            return false;
        }    
    }

    public V get(K key) {
        // One lookup: a missing entry and a reclaimed value both give null.
        SoftReference<V> ref = entries.get(key);
        return ref == null ? null : ref.get();
    }

    public void put(K key, V value) {
        entries.put(key, new SoftReference<V>(value));
    }

    public V remove(K key) {
        // When the value was reclaimed, contains is false and the stale key is left in the map.
        if (contains(key)) {
            SoftReference<V> ref = entries.remove(key);
            return ref == null ? null : ref.get();
        } else {
            return null;
        }
    }

    public void clear() {
        entries.clear();
    }

}
