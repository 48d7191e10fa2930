package cosmos.android.ui;

import android.os.Bundle;

/**
 * Form with fixed id -1 and form type ftNone, set before onCreate.
 */
public class TaskActivity extends CosmosBaseForm {
    public TaskActivity() {
        super();
        super.setId(-1);
        super.setFormType(CosmosFormType.ftNone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
