/*
 * Key pairing a name with an index, equal only to another NamedKey of exactly this class with the
 * same index and an equal name.
 */
package app.events;

public class NamedKey {
    public String name;
    public int index;

    public NamedKey(String name, int index) {
        this.name = name;
        this.index = index;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || (NamedKey.class != obj.getClass())) {
            return false;
        }
        NamedKey key = (NamedKey) obj;
        if (this.index != key.index) {
            return false;
        }
        // name must be non-null; a null name throws here and in hashCode.
        return name.equals(key.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + index;
    }
}
