/*
 * Immutable pair of a name and an int count.
 */
package app.model;

public class NamedCount {
    public NamedCount(String _name, int _count) {
        this.name = _name;
        this.count = _count;
    }
    
    public final String name;
    public final int count;
}
