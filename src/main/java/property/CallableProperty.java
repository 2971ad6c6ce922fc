/*
 * A Kotlin callable with result R that is also a Kotlin Function, redeclaring isSuspend.
 */
package property;

import kotlin.Function;
import kotlin.reflect.KCallable;

public interface CallableProperty<R> extends KCallable<R>, Function<R> {
    @Override
    boolean isSuspend();
}
