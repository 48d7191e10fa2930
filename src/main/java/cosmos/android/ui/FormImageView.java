/*
 * Opens a zoomable PhotoView with the image whose URI string arrives in EXTRA_IMAGE_URL; without
 * that extra the view stays empty.
 */
package cosmos.android.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;

import cosmos.android.R;

public class FormImageView extends AppCompatActivity {
    public static final String EXTRA_IMAGE_URL = "extra_image_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView to apply to this
        // activity.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_image);

        PhotoView photoView = findViewById(R.id.photoView);
        if (getIntent().hasExtra(EXTRA_IMAGE_URL)) {
            Uri imageUri = Uri.parse(getIntent().getStringExtra(EXTRA_IMAGE_URL));
            photoView.setImageURI(imageUri);
        }
    }
}
