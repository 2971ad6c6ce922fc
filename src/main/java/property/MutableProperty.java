package property;

import core.NoResult;

import functions.OneArgFunction;

public interface MutableProperty<V> extends ValueProperty<V>, PropertyDescriptor {
    Setter<V> getSetter();

    /**
     * The setter takes one V argument and returns NoResult.
     */
    public interface Setter<V> extends FunctionProperty<V>, OneArgFunction<V, NoResult> {
    }
}
