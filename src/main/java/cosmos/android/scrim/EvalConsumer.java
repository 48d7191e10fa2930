/*
 * Functional interface for a two-argument evaluator that returns a ScrVar.
 */
package cosmos.android.scrim;

@FunctionalInterface
public interface EvalConsumer<T, U> {
    ScrVar accept(T t, U u);
}
