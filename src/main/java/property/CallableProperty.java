package property;

/**
 * Redeclares isSuspend from a supertype so implementers see a single abstract method.
 */
public interface CallableProperty<R> extends ReflectedCallable<R>, core.Invocable<R> {
    @Override
    boolean isSuspend();
}
