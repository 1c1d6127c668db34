/*
 * Insertion-ordered map that keeps a HashMap from key to list node beside the linked list, so
 * lookups, putIfAbsent and remove find nodes by hash instead of walking the list.
 */
package util.collections;

import java.util.HashMap;

public class IndexedLinkedMap<K, V> extends LinkedIterableMap<K, V> {
    public HashMap<K, Node<K, V>> index = new HashMap<>();

    @Override
    public Node<K, V> findNode(K key) {
        return index.get(key);
    }

    public boolean contains(K key) {
        return index.containsKey(key);
    }

    @Override
    public V putIfAbsent(K key, V v) {
        Node<K, V> current = index.get(key);
        if (current != null) {
            return current.value;
        }
        current = appendNode(key, v);
        index.put(key, current);
        return null;
    }

    @Override
    public V remove(K key) {
        final V removed = super.remove(key);
        // Must follow super.remove, whose findNode lookup goes through this index.
        index.remove(key);
        return removed;
    }
}
