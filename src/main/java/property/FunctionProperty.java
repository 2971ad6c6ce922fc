package property;

import kotlin.Unit;

/**
 * A callable whose result type is always Unit, whatever V is.
 */
public interface FunctionProperty<V> extends CallableProperty<Unit> {
}
