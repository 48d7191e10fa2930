/*
 * Callback contract that hands a single script result to its receiver.
 */
package cosmos.android.scrim;

public interface ScriptResultProcessor {
    void processResult(ScrVar var);
}
