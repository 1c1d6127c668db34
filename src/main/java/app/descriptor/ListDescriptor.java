/*
 * Specializes Descriptor so that its second type argument is fixed to ListValue.
 */
package app.descriptor;

public interface ListDescriptor<T> extends Descriptor<T, ListValue> {
}
