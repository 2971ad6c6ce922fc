package property;

/**
 * Adds const and lateinit flags to the reflected callable data.
 */
public interface PropertyDescriptor<V> extends ReflectedCallable<V> {
    boolean isConst();
    boolean isLateinit();

    public interface DescriptorAccessor<V> extends CallableProperty<V> {
    }
}
