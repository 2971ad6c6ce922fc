/*
 * A Kotlin callable for a property of type V with const and lateinit flags; DescriptorAccessor is
 * its accessor callable.
 */
package property;

import kotlin.reflect.KCallable;

public interface PropertyDescriptor<V> extends KCallable<V> {
    boolean isConst();
    boolean isLateinit();

    public interface DescriptorAccessor<V> extends CallableProperty<V> {
    }
}
