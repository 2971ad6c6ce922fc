package property;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface MutableProperty<V> extends ValueProperty<V>, PropertyDescriptor<V> {
    Setter<V> getSetter();

    /**
     * The setter takes one V argument and returns Unit.
     */
    public interface Setter<V> extends FunctionProperty<V>, Function1<V, Unit> {
    }
}
