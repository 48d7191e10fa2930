/*
 * Text-watcher callbacks that also receive the view whose text changed, as sender.
 */
package cosmos.android.ui;

import android.view.View;

public interface TextChangedListener {
    void beforeTextChanged(View sender, CharSequence s, int start, int before, int count);

    void onTextChanged(View sender, CharSequence s, int start, int before, int count);

    void afterTextChanged(View sender);
}
