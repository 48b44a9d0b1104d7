/*
 * Declares a keyed store with lookup, insertion, removal and clearing.
 */
package it.jrc.osint.util.cache;

public interface Cache<K, V> {

    public boolean contains(K key);

    public V get(K key);

    public void put(K key, V value);

    public V remove(K key);

    public void clear();

}
