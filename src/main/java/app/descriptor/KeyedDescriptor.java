/*
 * Specializes Descriptor so that its second type argument is fixed to KeyValue.
 */
package app.descriptor;

public interface KeyedDescriptor<T> extends Descriptor<T, KeyValue> {
}
