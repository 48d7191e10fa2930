/*
 * Full-screen activity that shows a CameraX preview, saves a shot into MediaStore and lets the
 * user keep or discard it. startPhotoCapture stores the caller's parameters on the form and starts
 * this activity for a result. onCreate asks for camera permission if needed and then binds the
 * preview and capture use cases in startCamera. takePhoto writes a JPEG and, once it is saved,
 * switches to a review layout; confirmPhoto returns the saved URI and finishes, while discardPhoto
 * deletes the entry and goes back to the live preview. savedUri is the state shared between
 * capture and review.
 */
package cosmos.android.ui;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.R;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.LifecycleCameraController;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import cosmos.android.databinding.CosmosCameraBinding;
import cosmos.android.scrim.ScrBaseProc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CosmosCamera extends AppCompatActivity {

    /**
     * Request code under which the calling form receives this activity's result.
     */
    public static final  int TAKE_PHOTO_REQUEST_CODE = 0x102;
    private static final String[] CAMERA_PERMISSIONS = new String[] {Manifest.permission.CAMERA};
    public static final String EXTRA_FILENAME = "FILENAME";
    public static final String EXTRA_PATH = "PATH";
    public static final String EXTRA_SAVED_URI = "SAVED_URI";

    private static final String TAG = "CosmosCamera";
    private static final String FILENAME_FORMAT = "yyyyMMdd_HHmmss";

    CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

    private ExecutorService cameraExecutor;

    private Uri savedUri;

    private CosmosCameraBinding viewBinding;
    private ActivityResultLauncher activityResultLauncher;
    private ImageCapture imageCapture = null;

    /**
     * Entry point to open the activity for image capture.
     */
    public static void startPhotoCapture(
            CosmosBaseForm parent,
            ScrBaseProc onPhotoDone,
            String scriptOk,
            String scriptErro,
            String filename,
            String path,
            int maiorLado,
            int qualidade) {

        // The parameters are kept on the parent form before launch, because the result intent
        // carries only the saved image URI.
        parent.setFotosParam(onPhotoDone, scriptOk, scriptErro, path, filename, maiorLado, qualidade);

        Intent intent = new Intent(parent, CosmosCamera.class);
        intent.putExtra(CosmosCamera.EXTRA_FILENAME, filename);
        intent.putExtra(CosmosCamera.EXTRA_PATH, path);
        parent.startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The AppCompat theme is set before super.onCreate, so the activity and its views are
        // created with it.
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewBinding = CosmosCameraBinding.inflate(getLayoutInflater());
        setContentView(viewBinding.getRoot());

        // The launcher must be registered in onCreate, before the activity starts. Its callback
        // calls startCamera whatever the grant result holds.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    Log.d(TAG, "Launcher result: " + result.toString());
                    startCamera();
                });

        // Start the camera, or request camera permissions first
        if (allPermissionsGranted()) {
            startCamera();
        } else {
            requestPermissions();
        }

        // Set up the listeners for the capture, switch, confirm and reject buttons
        viewBinding.imageCaptureButton.setOnClickListener(v -> takePhoto());
        viewBinding.cameraSwitchButton.setOnClickListener(v -> cameraSwitch());
        viewBinding.confirmButton.setOnClickListener(v -> confirmPhoto());
        viewBinding.rejectButton.setOnClickListener(v -> discardPhoto());

        cameraExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the single-thread executor created at the end of onCreate.
        cameraExecutor.shutdown();
    }

    /**
     * Runs only after onImageSaved has set savedUri, because the confirm button is made visible by
     * showConfirmationUI; if savedUri were null, toString would throw. The URI string goes back
     * under EXTRA_SAVED_URI with RESULT_OK.
     */
    public void confirmPhoto() {
        String msg = "Photo confirmed: " + savedUri;
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SAVED_URI, savedUri.toString());

        viewBinding.imagePreview.setImageURI(savedUri);
        setResult(RESULT_OK, intent);
        Log.d(TAG, msg);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Deletes the MediaStore row written by takePhoto. A count of 0 and any exception are only
     * logged, and the live preview returns either way. savedUri keeps the deleted URI until the
     * next capture replaces it.
     */
    public void discardPhoto() {
        try {
            int count = getContentResolver().delete(savedUri, null, null);
            if (count > 0) {
                Log.i(TAG, "Foto descartada com sucesso");
            } else {
                Log.e(TAG, "Falha ao descartar a foto");
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao descartar a foto");
            e.printStackTrace();
        }

        resetUI();
    }

    /**
     * Names follow img + yyyyMMdd_HHmmss + .jpg in the default time zone, so two shots within the
     * same second get the same display name.
     */
    public static String generateImgFilename() {
        String timestamp = new SimpleDateFormat(FILENAME_FORMAT)
                .format(new Date());
        return "img" + timestamp + ".jpg";
    }

    /**
     * imageCapture is null until startCamera's listener has run, so presses before the camera is
     * ready do nothing. The image goes to the external images collection as image/jpeg.
     */
    private void takePhoto() {
        // Camera not bound yet
        if (imageCapture == null)
            return;

        // Create time stamped name and MediaStore entry
        String filename = generateImgFilename();

        final ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists only from API 29, so on older devices it is omitted and the
        // collection's default location applies.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Cosmos");
        }

        // Build options for picture output
        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(
                getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues).build();

        // Set up image capture listener, which is triggered after photo has
        // been taken
        imageCapture.takePicture(outputOptions,
                ContextCompat.getMainExecutor(this),
                new ImageCapture.OnImageSavedCallback() {

                    @Override
                    public void onError(@NonNull ImageCaptureException exc) {
                        // ERROR_FILE_IO gets a storage-space hint, and every other failure shows
                        // the exception message. The UI stays in preview mode, so the user can try
                        // again.
                        Log.e(TAG, "Photo capture failed: " + exc.getMessage(), exc);
                        String errorMessage = "Erro ao capturar a foto: " + exc.getMessage();
                        if (exc.getImageCaptureError() == ImageCapture.ERROR_FILE_IO) {
                            runOnUiThread(() -> Toast.makeText(CosmosCamera.this, "Erro ao salvar foto. Verifique o espaço disponível na memória.", Toast.LENGTH_LONG).show());
                        } else {
                            runOnUiThread(() -> Toast.makeText(CosmosCamera.this, errorMessage, Toast.LENGTH_LONG).show());
                        }
                    }

                    @Override
                    public void onImageSaved(ImageCapture.OutputFileResults output) {
                        // The callback runs on the main executor passed to takePicture, so views
                        // can be updated directly here.
                        savedUri = output.getSavedUri();
                        Log.i(TAG, "Photo capture succeeded: " + savedUri);
                        viewBinding.imagePreview.setImageURI(savedUri);
                        showConfirmationUI();
                    }
                });
    }

    /**
     * Flips between the default back and front cameras by reference comparison, then rebinds
     * through startCamera.
     */
    private void cameraSwitch() {
        LifecycleCameraController cameraController = new LifecycleCameraController(this);

        if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA)
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
        else
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

        startCamera();
    }

    /**
     * Each call builds new Preview and ImageCapture use cases once the provider future completes
     * on the main executor. unbindAll runs first so a camera switch does not leave the old
     * camera's use cases bound. A binding failure is logged by the inner handler, and errors
     * getting the provider are caught by the outer one.
     */
    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    resetUI();
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                    Preview preview = new Preview.Builder()
                            .build();
                    preview.setSurfaceProvider(viewBinding.viewFinder.getSurfaceProvider());
                    imageCapture = new ImageCapture.Builder().build();

                    try {
                        // Unbind use cases before rebinding
                        cameraProvider.unbindAll();

                        // Bind use cases to camera
                        cameraProvider.bindToLifecycle(
                                CosmosCamera.this, cameraSelector, preview, imageCapture);
                    } catch(Exception e) {
                        Log.e(TAG, "Use case binding failed", e);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Camera provider retrieval failed", e);
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void requestPermissions() {
        activityResultLauncher.launch(CAMERA_PERMISSIONS);
    }

    /**
     * Returns false at the first permission not granted; the array holds only CAMERA.
     */
    private boolean allPermissionsGranted() {
        for (String permission : CAMERA_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Hides the viewfinder and the capture and switch buttons, and shows the captured image with
     * confirm and reject; resetUI does the exact inverse.
     */
    private void showConfirmationUI() {
        viewBinding.viewFinder.setVisibility(View.GONE);
        viewBinding.imageCaptureButton.setVisibility(View.GONE);
        viewBinding.cameraSwitchButton.setVisibility(View.GONE);
        viewBinding.imagePreview.setVisibility(View.VISIBLE);
        viewBinding.confirmButton.setVisibility(View.VISIBLE);
        viewBinding.rejectButton.setVisibility(View.VISIBLE);
    }

    private void resetUI() {
        viewBinding.viewFinder.setVisibility(View.VISIBLE);
        viewBinding.imageCaptureButton.setVisibility(View.VISIBLE);
        viewBinding.cameraSwitchButton.setVisibility(View.VISIBLE);
        viewBinding.imagePreview.setVisibility(View.GONE);
        viewBinding.confirmButton.setVisibility(View.GONE);
        viewBinding.rejectButton.setVisibility(View.GONE);
    }
}
