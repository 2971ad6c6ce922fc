/*
 * A readable property of type V whose value comes from get or from invoking it as a Function0; it
 * also exposes its delegate and a Getter accessor.
 */
package property;

public interface ValueProperty<V> extends PropertyDescriptor<V>, kotlin.jvm.functions.Function0<V> {
    V get();

    Object getDelegate();
    Getter<V> getGetter();

    public interface Getter<V> extends PropertyDescriptor.DescriptorAccessor<V>, kotlin.jvm.functions.Function0<V> {
    }
}
