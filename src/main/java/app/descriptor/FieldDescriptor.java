/*
 * Describes a field by a name and a map of properties keyed by Class. Two descriptors are equal
 * when both the name and the property map are equal, and hashCode combines the same two parts, so
 * equal descriptors hash alike.
 */
package app.descriptor;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
   public final String name;
   public final Map<Class<?>, Object> properties;

   public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
      this.name = name;
      this.properties = properties;
   }

   /**
    * The descriptor built here has an empty property map, so it equals only another descriptor
    * with the same name and no properties.
    */
   public static FieldDescriptor ofName(String name) {
      return new FieldDescriptor(name, Collections.emptyMap());
   }

   @Override
   public boolean equals(Object other) {
      boolean result = true;
      if (this == other) {
         return true;
      } else if (!(other instanceof FieldDescriptor)) {
         return false;
      } else {
         FieldDescriptor descriptor = (FieldDescriptor)other;
         // name must be non-null here and in hashCode, because both call methods on it directly.
         if (!this.name.equals(descriptor.name) || !this.properties.equals(descriptor.properties)) {
            result = false;
         }

         return result;
      }
   }

   @Override
   public int hashCode() {
      return this.name.hashCode() * 31 + this.properties.hashCode();
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("FieldDescriptor{name=");
      builder.append(this.name);
      builder.append(", properties=");
      // Only the property values are printed; the Class keys are left out.
      builder.append(this.properties.values());
      builder.append("}");
      return builder.toString();
   }
}
