/*
 * Shows a remotely supplied image full screen. onCreate connects the remote session, takes a full
 * wake lock and loads the bitmap from the URL in the intent extra on a background task, then tells
 * the remote session once the image is loaded. The lifecycle methods report pause, open and close
 * events and release or retake the wake lock. setPointerPosition and hidePointer can be called
 * from any thread because they hand the pointer view update to the UI thread.
 */
package com.garnolix.networkanalyzer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.base.BaseActivity;
import com.garnolix.networkanalyzer.services.Preferences;
import com.garnolix.networkanalyzer.services.RemoteSession;

import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

import javax.inject.Inject;

public class ViewPhotoActivity extends BaseActivity {

    @Inject
    Preferences preferences;
    @Inject
    RemoteSession remoteControl;
    @Inject
    AppSettings analysisSettings;

    private String remoteImageUrl;
    ImageView photoView;
    View backButton;
    ImageView pointerView;
    /**
     * Last position passed to setPointerPosition, stored before the UI update is posted.
     */
    float pointerX;
    float pointerY;
    float offsetX;
    float offsetY;
    float scaleX;
    float scaleY;
    PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getAppComponent().inject(this);

        setContentView(R.layout.activity_view_photo);

        UUID clientId = analysisSettings.getClientId();
        if (clientId != null) {
            remoteControl.connect(analysisSettings.getApiKey(), clientId);
        } else {
            // no client id yet, connect with the api key only
            remoteControl.connect(analysisSettings.getApiKey());
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on while the image is shown; it is released on back
        // press or in onStop, and taken again in onRestart.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Acme::ViewPhotoWakelock");
        wakeLock.acquire();

        // A missing extra leaves remoteImageUrl null; the load task then fails inside its try
        // block and yields a null bitmap.
        remoteImageUrl = getIntent().getStringExtra("REMOTE_CONTROL_IMAGE_URL");

        photoView = findViewById(R.id.view_photo_image_view);
        backButton = findViewById(R.id.view_photo_back_button);
        pointerView = findViewById(R.id.view_photo_pointer);
        pointerView.setVisibility(View.GONE);

        // The old image is cleared first, so nothing shows until the background load finishes.
        photoView.setImageBitmap(null);
        new ImageLoadTask(photoView).execute(remoteImageUrl);

        backButton.setOnClickListener(new ViewPhotoBackListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MainApplication) getApplication()).activityPaused(this);

        // No pause event is sent while the activity is finishing, for example after back was
        // pressed, since onBackPressed already sent the close event.
        if (!isFinishing())
            remoteControl.sendEvent("pause");
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainApplication) getApplication()).activityResumed(this);
        // Every resume, not just the first, reports the image as opened and broadcasts
        // REMOTE_CONTROL_LOAD_IMAGE.
        remoteControl.sendEvent("remote-control-image-opened", remoteImageUrl);
        sendBroadcast(new Intent("REMOTE_CONTROL_LOAD_IMAGE"));
    }

    @Override
    public void onBackPressed() {
        try {
            // Release is wrapped because releasing a lock that is not held throws; onStop releases
            // again and catches that second failure the same way.
            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        remoteControl.onImageClosed();
        remoteControl.sendEvent("remote-control-image-closed");

        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        if (wakeLock != null)
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Retakes the lock that onStop released when the activity returns from the stopped state.
        wakeLock.acquire();
    }

    public void setPointerPosition(float x, float y) {
        pointerX = x;
        pointerY = y;
        // The coordinates are passed to the runnable directly, so the UI update uses this call's
        // values.
        runOnUiThread(new ShowPointerRunnable(this, x, y));
    }

    public void hidePointer() {
        runOnUiThread(new HidePointerRunnable(this));
    }

    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream. Any failure, such as a malformed or null URL,
            // leaves the bitmap null, and decodeStream also returns null for data that is not an
            // image.
            try (InputStream in = new URL(urlDisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result clears the image view, and onImageLoaded is still called.
            imageView.setImageBitmap(result);
            remoteControl.onImageLoaded();
        }
    }
}
