/*
 * Receives remote-control commands from the GarnoLix SDK and turns them into actions on the app's
 * activities and on state held in MainApplication. Most command handlers take application.lock,
 * drop the command if the app is locked or minimized, then use findMainActivity to clear
 * activities stacked above MainActivity before driving it. Connection callbacks only flip
 * application.remoteControlConnected and, after a failure or disconnect, schedule a reset 5000 ms
 * later. Some work is posted to the main looper through small runnables that keep a reference to
 * this handler. After live view, proxy or scan is started, the same fixed list of three feature
 * names is sent back.
 */
package com.garnolix.networkanalyzer;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.garnolix.androidsdk.GarnoLixRemoteControlHandler;
import com.garnolix.androidsdk.logging.RemoteLog;
import com.garnolix.networkanalyzer.liveview.LiveViewActiveActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * App remote control handler.
 */
class AppRemoteControlHandler implements GarnoLixRemoteControlHandler {

    /**
     * Shared application state used by the callbacks: the lock, the minimized and connection
     * flags, and the activity stack.
     */
    final MainApplication application;

    AppRemoteControlHandler(MainApplication application) {
        this.application = application;
    }

    @Override
    public boolean isAppLocked() {
        return application.isLocked();
    }

    @Override
    public boolean isAppMinimized() {
        return application.minimized;
    }

    @Override
    public void onAnalysisFragmentRequest(JSONObject json) {
        // A locked or minimized app drops the command rather than queuing it; the same guard opens
        // most handlers below.
        synchronized (application.lock) {
            if (application.isLocked()) {
                return;
            } else if (application.minimized) {
                return;
            }
            Log.e("GKGKGK", "REMOTE CONTROL ANALYSIS FRAGMENT" + json.toString());
            // The remote-controlled mark is set whenever MainActivity exists, even while
            // disconnected, but the fragment is shown only when the connection flag is also true.
            Activity activity = findMainActivity();
            if (activity != null) {
                ((MainActivity) activity).setRemoteControlled(true);
            }
            if (activity != null && application.remoteControlConnected) {
                ((MainActivity) activity).showAnalysisFragment(json);
            }
        }
    }

    @Override
    public void onCloseImage() {
        synchronized (application.lock) {
            if (application.isLocked()) {
                return;
            } else if (application.minimized) {
                return;
            }
            if (application.activities.size() > 0) {
                Activity topActivity = application.activities.get(application.activities.size() - 1);
                // The returned activity is unused; the call is made to finish the photo viewer and
                // anything else stacked above MainActivity.
                if (topActivity instanceof ViewPhotoActivity) {
                    findMainActivity();
                }
            }
        }
    }

    @Override
    public void onCloseLiveView() {
        synchronized (application.lock) {
            if (application.isLocked()) {
                return;
            } else if (application.minimized) {
                return;
            }
            Activity activity = application.getTopActivity();
            if (activity == null) {
                return;
            }
            // The remote-closed mark is set right away, before the posted close runnable runs.
            if (activity instanceof LiveViewActiveActivity) {
                ((LiveViewActiveActivity) activity).setRemoteClosed(true);
            }
            // A zero delay still defers the close until the main looper reaches this message,
            // after this lock has been released.
            new Handler(application.getMainLooper()).postDelayed(new CloseLiveViewRunnable(this), 0);
        }
    }

    @Override
    public void onCloseProxy() {
        synchronized (application.lock) {
            if (application.isLocked()) {
                return;
            } else if (application.minimized) {
                return;
            }
            application.closeProxy();
        }
    }

    @Override
    public void onConnected() {
        // Connection callbacks take no lock and ignore the locked and minimized state.
        application.remoteControlConnected = true;
        Log.e("GKGKGK", "REMOTE CONTROL onConnected");
    }

    @Override
    public void onConnectFailed() {
        application.remoteControlConnected = false;
        // A reset is scheduled only while at least one activity is tracked; with an empty stack
        // nothing is posted.
        if (application.activities.size() > 0) {
            scheduleResetTask();
        }
        Log.e("GKGKGK", "REMOTE CONTROL onConnectFailed");
    }

    @Override
    public void onDisconnected() {
        application.remoteControlConnected = false;
        if (application.activities.size() > 0) {
            scheduleResetTask();
        }
        Log.e("GKGKGK", "REMOTE CONTROL onDisconnected");
        RemoteLog.log("REMOTE CONTROL disconnected");
    }

    @Override
    public void onEndAnalysis() {
        synchronized (application.lock) {
            // Only the minimized check applies here, so a locked app still reaches
            // garnoLix.destroy().
            if (application.minimized) {
                return;
            }
            application.garnoLix.destroy();
        }
    }

    @Override
    public void onEndSession() {
        Log.e("GKGKGK", "REMOTE CONTROL END SESSION");
    }

    @Override
    public void onFeaturesRequested() {
        // A new list is built on each call; the start handlers below call this again so the remote
        // side gets the list after each launch.
        ArrayList<String> myFeatures = new ArrayList<>();
        myFeatures.add("RunScan");
        myFeatures.add("RunProxy");
        myFeatures.add("RunLiveView");
        application.garnoLix.remoteControlSendFeatures(myFeatures);
    }

    @Override
    public void onLiveView() {
        synchronized (application.lock) {
            if (application.isLocked()) {
                return;
            } else if (application.minimized) {
                return;
            }
            // The active mark is set before the lookup and cleared in the else branch, so it stays
            // true only when live view was actually opened.
            application.setRemoteControlActive(true);
            Log.e("GKGKGK", "REMOTE CONTROL LIVE VIEW");
            Activity activity = findMainActivity();
            if (activity != null) {
                ((MainActivity) activity).setRemoteControlled(true);
            }
            if (activity != null && application.remoteControlConnected) {
                ((MainActivity) activity).openLiveView();
                // The receiver is registered for this action on every successful open.
                IntentFilter filter = new IntentFilter("SELECTED_LIVE_VIEW_TERMINATE");
                application.registerReceiver(application.terminateReceiver, filter);
                onFeaturesRequested();
            } else {
                application.setRemoteControlActive(false);
            }
        }
    }

    @Override
    public void onOpenCamera() {
        synchronized (application.lock) {
            if (application.isLocked()) {
                return;
            } else if (application.minimized) {
                return;
            }
            Activity activity = findMainActivity();
            if (activity != null) {
                ((MainActivity) activity).setRemoteControlled(true);
            }
            if (activity != null && application.remoteControlConnected) {
                ((MainActivity) activity).openCamera();
            }
        }
    }

    @Override
    public void onOpenProxy() {
        synchronized (application.lock) {
            if (application.isLocked()) {
                return;
            } else if (application.minimized) {
                return;
            }
            application.setRemoteControlActive(true);
            Log.e("GKGKGK", "REMOTE CONTROL OPEN PROXY");
            Activity activity = findMainActivity();
            if (activity != null) {
                ((MainActivity) activity).setRemoteControlled(true);
            }
            // As with live view, a failed proxy open clears the active mark again.
            if (activity != null && application.remoteControlConnected) {
                ((MainActivity) activity).openProxy();
                // ModemCheckClickListener broadcasts this action when a remote-opened modem check
                // is closed, which reaches the receiver registered here.
                IntentFilter filter = new IntentFilter("OPENING_PROXY_ACTIVITY_TERMINATE");
                application.registerReceiver(application.terminateReceiver, filter);
                onFeaturesRequested();
            } else {
                application.setRemoteControlActive(false);
            }
        }
    }

    @Override
    public void onOpenUrl(String url) {
        synchronized (application.lock) {
            if (application.isLocked()) {
                return;
            } else if (application.minimized) {
                return;
            }
            Log.e("GKGKGK", "Remote control url is: " + url);
            // The URL is handled 500 ms later on the main looper, outside this lock.
            new Handler(application.getMainLooper()).postDelayed(new OpenUrlRunnable(this, url), 500);
        }
    }

    @Override
    public void onPhotoReceived(String base64Photo) {
        // The photo string is handed to the main looper unchanged; no lock or state guard applies.
        postToMainThread(base64Photo);
    }

    @Override
    public void onSharePointer(float x, float y) {

        // Pointer events skip the lock and state guards; they reach the top activity only when it
        // is a live view or photo viewer, and are ignored otherwise.
        Activity activity = application.getTopActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof LiveViewActiveActivity) {
            ((LiveViewActiveActivity) activity).setPointerPosition(x, y);
        }
        if (activity instanceof ViewPhotoActivity) {
            ((ViewPhotoActivity) activity).setPointerPosition(x, y);
        }
    }

    @Override
    public void onSharePointerEnd() {

        Activity activity = application.getTopActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof LiveViewActiveActivity) {
            ((LiveViewActiveActivity) activity).hidePointer();
        }
        if (activity instanceof ViewPhotoActivity) {
            ((ViewPhotoActivity) activity).hidePointer();
        }
    }

    @Override
    public synchronized void onSpeedTest() {
        Log.e("GKGKGK", "REMOTE CONTROL SPEED TEST");
    }

    @Override
    public void onStartScan() {
        synchronized (application.lock) {
            if (application.isLocked()) {
                return;
            } else if (application.minimized) {
                return;
            }
            Log.e("GKGKGK", "REMOTE CONTROL START SCAN");
            Activity myActivity = findMainActivity();
            // Unlike the other start commands, the remote-controlled mark is not set here; the
            // scan starts only with a MainActivity and a live connection.
            if (myActivity != null && application.remoteControlConnected) {
                ((MainActivity) myActivity).startScan();
                onFeaturesRequested();
            }
        }
    }

    private void postToMainThread(String base64Photo) {
        new Handler(application.getMainLooper()).post(new PhotoReceivedRunnable(this, base64Photo));
    }

    // Finishes every activity stacked above the main activity and returns it, or null if there is none.
    public Activity findMainActivity() {
        // Walks from the top down: with [Main, A, B], B and A are finished and Main is returned;
        // with no MainActivity every tracked activity is finished and null is returned.
        for (int i = application.activities.size() - 1; i >= 0; i--) {
            Activity activity = application.activities.get(i);
            if (activity instanceof MainActivity) {
                return activity;
            }
            activity.finish();
        }
        return null;
    }

    /**
     * Each call posts its own task, so repeated failures queue independent resets.
     */
    public void scheduleResetTask() {
        // Each reset fires 5000 ms later on the main looper.
        new Handler(application.getMainLooper()).postDelayed(new ResetTimerTask(this), 5000);
    }
}
