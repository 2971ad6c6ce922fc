package property;

import core.NoResult;

/**
 * A callable whose result type is always NoResult, whatever V is.
 */
public interface FunctionProperty<V> extends CallableProperty<NoResult> {
}
