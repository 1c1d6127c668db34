/*
 * Insertion-ordered map built as a doubly linked list of immutable key-value nodes, with a linear
 * key search. Iterators made by iterator or listeningIterator are registered in activeIterators.
 * remove notifies each of them before unlinking a node, so they can move their position off it and
 * entries can be removed during iteration. equals, hashCode and toString all walk the list through
 * iterator(), and each call registers one more weakly held iterator.
 */
package util.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    public Node<K, V> head;
    public Node<K, V> tail;
    // iterators registered here are told about removals so they can step over removed nodes
    public WeakHashMap<NodeRemovalListener<K, V>, Boolean> activeIterators = new WeakHashMap<>();
    /**
     * Kept in step by appendNode and remove; equals compares it before any entry.
     */
    public int size = 0;

    public Node<K, V> findNode(K key) {
        Node<K, V> current;
        // Linear scan from head that returns null when no key matches, including on an empty map;
        // the stored key's equals is called, so stored keys must be non-null.
        for (current = head; current != null && !current.key.equals(key); current = current.next)
            ;
        return current;
    }

    public ListeningIterator listeningIterator() {
        final ListeningIterator iterator = new ListeningIterator();
        // Registered so that remove can notify this iterator.
        activeIterators.put(iterator, false);
        return iterator;
    }

    public Node<K, V> appendNode(K key, V v) {
        final Node<K, V> newNode = new Node<>(key, v);
        size++;
        // An empty list has null head and tail, so the first node becomes both ends.
        if (tail == null) {
            head = newNode;
            tail = newNode;
            return newNode;
        }
        tail.next = newNode;

        newNode.prev = tail;
        tail = newNode;
        return newNode;
    }

    /**
     * Returns the existing value and leaves it unchanged when the key is present; otherwise
     * appends at the tail and returns null, so a stored null value cannot be told from absence by
     * the return value.
     */
    public V putIfAbsent(K key, V v) {
        final Node<K, V> current = findNode(key);
        if (current != null) {
            return current.value;
        }
        appendNode(key, v);
        return null;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof LinkedIterableMap)) {
            return false;
        }
        @SuppressWarnings("rawtypes")
        LinkedIterableMap map = (LinkedIterableMap) other;
        // After the size check the loop compares entries pairwise in order, so two maps holding
        // the same entries in a different order are not equal.
        if (size != map.size) {
            return false;
        }
        Iterator<Map.Entry<K, V>> thisIterator = iterator();
        Iterator<Map.Entry<K, V>> otherIterator = map.iterator();
        while (thisIterator.hasNext() && otherIterator.hasNext()) {
            Map.Entry<K, V> thisNext = thisIterator.next();
            Map.Entry<K, V> otherNext = otherIterator.next();
            if ((thisNext == null && otherNext != null) || (thisNext != null && !thisNext.equals(otherNext))) {
                return false;
            }
        }
        return !thisIterator.hasNext() && !otherIterator.hasNext();
    }

    /**
     * Removes the given element from the map
     *
     * @param key to be removed
     * @return the value element in the map associated to the given key
     */
    public V remove(final K key) {
        Node<K, V> toRemove = findNode(key);
        if (toRemove == null) {
            return null;
        }

        this.size--;

        // Listeners are told before the node is unlinked, so its prev and next are still intact
        // when they compute their new positions.
        if (!activeIterators.isEmpty()) {
            for (NodeRemovalListener<K, V> removalListener : activeIterators.keySet()) {
                removalListener.onNodeRemoved(toRemove);
            }
        }

        // Example: removing B from A,B,C sets A.next to C and C.prev to A; removing the only node
        // sets both head and tail to null.
        final Node<K, V> prev = toRemove.prev;
        if (prev != null) {
            prev.next = toRemove.next;
        } else {
            head = toRemove.next;
        }

        final Node<K, V> next = toRemove.next;
        if (next != null) {
            next.prev = prev;
        } else {
            tail = prev;
        }

        toRemove.next = null;
        toRemove.prev = null;
        return toRemove.value;
    }

    @Override
    public int hashCode() {
        int h = 0;
        Iterator<Map.Entry<K, V>> i = iterator();
        while (i.hasNext()) {
            // Sum of the Node hash codes, so the result does not depend on order even though
            // equals does.
            h += i.next().hashCode();
        }
        return h;
    }

    /**
     * Returns an iterator over the elements preserving the order of addition.
     *
     * @return an iterator over the elements preserving the order of addition
     */
    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // The current tail is captured as end, so nodes appended after this call are not visited;
        // on an empty map cursor and end are both null and hasNext is false.
        final ForwardIterator iterator = new ForwardIterator<>(head, tail);
        activeIterators.put(iterator, false);
        return iterator;
    }

    @Override
    public String toString() {
        final StringBuilder sBuilder = new StringBuilder("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            sBuilder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                sBuilder.append(", ");
            }
        }
        return sBuilder.append("]").toString();
    }

    /**
     * The internal data structure of the map.
     *
     * @param <K> the key associated with this node
     * @param <V> the value held in this node
     */
    public static class Node<K, V> implements Map.Entry<K, V> {
        public final K key;
        public final V value;
        public Node<K, V> next;
        public Node<K, V> prev;

        public Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node<?, ?> otherNode = (Node<?, ?>) obj;
            // Both key and value are dereferenced, so neither may be null.
            return key.equals(otherNode.key) && value.equals(otherNode.value);
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V newV) {
            // Node values are final, so changing a value takes a remove followed by putIfAbsent.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    public interface NodeRemovalListener<K, V> {
        void onNodeRemoved(Node<K, V> toBeRemoved);
    }

    /**
     * Its position is the last node returned, and hasNext reads that node's live next link, so
     * nodes appended during iteration are still reached.
     */
    public class ListeningIterator implements Iterator, NodeRemovalListener<K, V> {
        public Node<K, V> current;
        /**
         * True before the first next, and again after the node it stood on was removed while that
         * node was the head; next then starts from the current head.
         */
        public boolean atStart = true;

        @Override
        public void onNodeRemoved(Node<K, V> toBeRemoved) {
            // Example: standing on B in A,B,C, removing B moves current back to A, so the next
            // call returns A.next, which is C once B is unlinked.
            if (toBeRemoved == current) {
                current = current.prev;
                atStart = current == null;
            }
        }

        @Override
        public boolean hasNext() {
            if (atStart) {
                return LinkedIterableMap.this.head != null;
            }
            return current != null && current.next != null;
        }

        /**
         * Returns the node as a raw Object, and returns null rather than throwing once past the
         * end.
         */
        @Override
        public Object next() {
            if (atStart) {
                atStart = false;
                current = LinkedIterableMap.this.head;
            } else {
                current = current != null ? current.next : null;
            }
            return current;
        }

    }

    public static class ForwardIterator<K, V> extends DirectionalIterator<K, V> {

        public ForwardIterator(Node<K, V> cursor, Node<K, V> end) {
            super(cursor, end);
        }

        @Override
        public Node<K, V> reverse(Node<K, V> cursor) {
            return cursor.prev;
        }

        @Override
        public Node<K, V> advance(Node<K, V> cursor) {
            return cursor.next;
        }
    }

    /**
     * Mirror of ForwardIterator: advance follows prev and reverse follows next, so it walks from a
     * later node back to an earlier end.
     */
    public static class BackwardIterator<K, V> extends DirectionalIterator<K, V> {
        public BackwardIterator(Node<K, V> cursor, Node<K, V> end) {
            super(cursor, end);
        }

        @Override
        public Node<K, V> reverse(Node<K, V> cursor) {
            return cursor.next;
        }

        @Override
        public Node<K, V> advance(Node<K, V> cursor) {
            return cursor.prev;
        }
    }

    /**
     * Walks from cursor toward end, with the direction supplied by advance and reverse; next
     * returns the cursor and moves on, clearing it once end has been returned.
     */
    public static abstract class DirectionalIterator<K, V> implements Iterator, NodeRemovalListener<K, V> {
        public Node<K, V> end;
        public Node<K, V> cursor;

        public DirectionalIterator(Node<K, V> cursor, Node<K, V> end) {
            this.end = end;
            this.cursor = cursor;
        }

        public abstract Node<K, V> reverse(Node<K, V> node);

        public abstract Node<K, V> advance(Node<K, V> node);

        @Override
        public void onNodeRemoved(Node<K, V> toBeRemoved) {
            // When the node removed is both cursor and end, nothing is left in range and iteration
            // ends.
            if (end == toBeRemoved && toBeRemoved == cursor) {
                cursor = null;
                end = null;
            }
            if (end == toBeRemoved) {
                // The end steps back toward the cursor; for example, a forward walk over A,B,C
                // with C removed gets B as its end.
                end = reverse(end);
            }
            if (cursor == toBeRemoved) {
                // A removed cursor skips ahead to its successor, so cursor B with end C in A,B,C
                // becomes C; if the cursor was the end, iteration stops.
                cursor = cursor == end || end == null ? null : advance(cursor);
            }
        }

        @Override
        public boolean hasNext() {
            return cursor != null;
        }

        @Override
        public Object next() {
            Node<K, V> prev = cursor;
            // Comparing with end before advancing stops the walk at the captured end even when
            // later nodes exist.
            cursor = cursor == end || end == null ? null : advance(cursor);
            return prev;
        }
    }
}
