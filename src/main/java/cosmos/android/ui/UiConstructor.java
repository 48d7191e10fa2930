/*
 * Builds a UI object for a given Android Context and returns it as Object.
 */
package cosmos.android.ui;

import android.content.Context;

public interface UiConstructor {
    Object construct(Context context);
}
