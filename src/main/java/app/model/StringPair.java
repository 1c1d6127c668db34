/*
 * Name and path pair with a mutable enabled flag, false until set.
 */
package app.model;

public class StringPair {
    public final String name;
    public final String path;
    public boolean enabled;

    public StringPair(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
