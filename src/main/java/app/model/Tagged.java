/*
 * Mutable pair of an int id and an arbitrary object value.
 */
package app.model;

public class Tagged {
    public int id;
    public Object value;
    
    public Tagged(int _id, Object _value) {
        id = _id;
        value = _value;
    }
}
