/*
 * Measures download and upload speed against one server chosen by latency. run takes the servers
 * from the caller or from a remote list, ranks them by web socket ping (or by HTTP), adds up to
 * three reachable hosts as extra download hosts of the best one, and posts the start to the main
 * Looper. Each download slot runs a chain of DownloadTask threads, where every finished task asks
 * continueDownload for the next, until the download window closes. The first caller that sees the
 * timeout schedules the upload chains, and their own timeout calls finish; SpeedCalculator turns
 * each task list into per-slice Mbit/s and a final speed, and the nulled callbacks tell every
 * other method that the test is over.
 */
package com.garnolix.androidsdk.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.WorkerThread;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on its own worker thread through run(). The callbacks double as state: finish nulls them,
 * and continueDownload, continueUpload and both schedule methods treat a null callback as a
 * finished test.
 */
public class SpeedTester extends WorkerThread {
    private final Context context;
    RequestQueue requestQueue;
    private int timeLimit;
    private List<Server> serverList;
    private String guid;
    /**
     * These fields are static, so every SpeedTester shares these counts and each new instance's
     * constructor overwrites them. Server.computeDownloadSpeed copies initialThreads and
     * totalThreads into its report.
     */
    private static int initialThreads = 4;
    static int maxThreads = 24;
    private static int uploadThreads = 0;
    static int totalThreads;
    private long startTime;
    private GarnoLixCallback<Server> onServerSelected;
    private GarnoLixCallback<Void> onFinished;
    GarnoLixCallback<Pair<Double, Double>> onSpeedResult;
    List<Server> selectedServers;
    private boolean useHttpPing = false;
    Handler handler;
    /**
     * Counts the download slots started by scheduleDownloads. startDownload divides the requested
     * size by it and picks the download host from its value modulo 24.
     */
    volatile int transferCount = 0;

    /**Speed Tester Class
     * @param context execution context
     * @param timeLimit execution in milliseconds
     * @param serverList servers to test; when empty, the list is fetched
     * @param onServerSelected Callback receiving the tested server
     * @param onFinished Callback when speed testing has finished completely
     * @param onSpeedResult Callback to return download and upload speed
     */
    public SpeedTester(Context context, int timeLimit, List<Server> serverList,
                       GarnoLixCallback<Server> onServerSelected, GarnoLixCallback<Void> onFinished,
                       GarnoLixCallback<Pair<Double, Double>> onSpeedResult)
    {
        requestQueue = Volley.newRequestQueue(context);
        this.context = context;
        this.onServerSelected = onServerSelected;
        this.onFinished = onFinished;
        this.onSpeedResult = onSpeedResult;
        this.timeLimit = timeLimit;
        this.serverList = serverList;

        // Thread counts scale with max(4, cores). With 8 cores that gives 48 initial download
        // tasks, a maxThreads of 64 and 8 upload threads; with 2 cores it gives 24, 32 and 4.
        int cpus = getCpuCount();
        initialThreads = Math.max(4, cpus) * 6;
        maxThreads = Math.max(initialThreads, Math.max(4, cpus) * 8);
        guid = UUID.randomUUID().toString();
        uploadThreads = Math.max(4, cpus);
        // Handler() binds to the Looper of the thread that runs the constructor, so the tester
        // must be built on a thread that has one; the retry task is posted to that Looper.
        handler = new Handler();
    }

    /**Push new tasks when one of the download task has finished
     * @param server server whose tasks are running
     */
    void continueDownload(Server server, DownloadTask previousTask, boolean changeHost) {
        // Called once per download slot at start and then by each task's callback, so every slot
        // runs its tasks one after another. The check-and-set of downloadFinished under the lock
        // lets only one caller take the timeout branch. The 250e9 byte cap reads
        // totalDownloadBytes, which only computeDownloadSpeed updates.
        boolean isTimeOut;
        synchronized (this) {
            if (onServerSelected == null) return;
            if (server.downloadFinished) return;
            isTimeOut = SystemClock.uptimeMillis() > server.downloadDeadline || isTimedOut() || server.totalDownloadBytes > 250000000000L;
            if (isTimeOut) server.downloadFinished = true;
        }

        if (isTimeOut) {
            // The flag is set under the lock above, so later calls from the other finishing tasks
            // return at the check there, and uploads are scheduled from here only.
            server.downloadDeadline = SystemClock.uptimeMillis();

            if (server != null) {
                // Closing each channel makes a read blocked on it in a task thread fail with
                // AsynchronousCloseException, an IOException. Those tasks then drop their channel
                // and call back, and the call returns at the downloadFinished check.
                for (TransferTask task : server.downloadTasks)
                    if (task instanceof DownloadTask)
                        try {
                            ((DownloadTask) task).channel.close();
                        } catch (Exception e) {
                        }
            }
            scheduleUploads(server);
        } else {
            startDownload(server, previousTask, changeHost);
        }
    }

    /**Push new tasks when one of the upload task has finished
     * @param server server whose tasks are running
     */
    void continueUpload(Server server, long uploadBytes, UploadTask previousTask) {
        // Follows the same pattern as continueDownload: each upload chain sends UploadTasks of
        // uploadBytes each until the window closes. The first caller to see the timeout marks the
        // server and calls finish while still holding the lock, which works because finish
        // synchronizes on the same reentrant monitor.
        synchronized (this) {
            if (onFinished == null) return;
            if (server.uploadFinished) return;
            boolean isTimeOut = SystemClock.uptimeMillis() > server.uploadDeadline || isTimedOut() || server.totalUploadBytes > 250000000000L;

            if (isTimeOut) {
                server.uploadFinished = true;
                server.uploadDeadline = SystemClock.uptimeMillis();
                finish(server);
                return;
            }
        }
        startUpload(server, uploadBytes, previousTask);
    }

    /**task posted one second after a server has been selected, removed when the test finishes
     */
    Runnable retryTask = new RetryRunnable(this);

    /**posts the retry task after one second
     */
    void scheduleNextCheck() {
        // The retry task runs on the constructor thread's Looper, and finish removes it if it is
        // still pending.
        handler.postDelayed(retryTask, 1000);
    }

    /**starts the initial download tasks on the given server
     * @param server server to test
     */
    private void scheduleDownloads(Server server) {
        if (onServerSelected == null) return;
        long now = SystemClock.uptimeMillis();
        long elapsed = now - startTime;
        // Downloads get half of the time left, capped at 11 s, and the rest is left for uploads.
        // With timeLimit 30000 and 6000 ms already used, (30000 - 6000) / 2 = 12000, which is
        // capped to 11000.
        long duration = Math.min((timeLimit - elapsed) / 2L, 11000L);
        server.downloadStart = now;
        server.downloadDeadline = now + duration;
        // Each pass raises transferCount before continueDownload runs, so the startup tasks see
        // counts 1, 2, 3 and so on, and startDownload spreads them over the main and extra hosts.
        for (int i = 0; i < initialThreads; i++) {
            transferCount++;
            totalThreads = transferCount;
            server.downloadThreads++;
            continueDownload(server, null, false);
        }
        // The check runs 6000 ms after start, or duration + 1000 ms once duration exceeds 5000.
        // For a duration of 11000 that is 12000 ms; for 4000 it stays 6000.
        long delay = 6000L;
        if (duration > 0L) {
            long extra = duration - 5000L;
            if (extra > 0L) {
                delay = 6000L + extra;
            }
        }
        new Handler(context.getMainLooper()).postDelayed(new DownloadCheckRunnable(this, duration, server), delay);
    }

    /**starts the upload threads on the given server
     * @param server server to test
     */
    private void scheduleUploads(Server server) {
        if (onServerSelected == null) return;
        long now = SystemClock.uptimeMillis();
        long elapsed = now - startTime;
        // Uploads get all the time still left, capped at 11 s. With a 30000 ms limit and 18000 ms
        // used the window is 11000; with 25000 ms used it is 5000.
        long duration = Math.min(timeLimit - elapsed, 11000L);
        server.uploadStart = now;
        server.uploadDeadline = now + duration;
        for (int i = 0; i < uploadThreads; i++) {
            server.uploadThreads++;
            new UploadStarterThread(this, server).start();
        }
    }

    /**run test for best server
     */
    @Override
    public void run() {
        // startTime is set once only, so the recursive retries below keep measuring timeLimit from
        // the first call.
        if (startTime == 0) startTime = SystemClock.uptimeMillis();

        // This check also bounds the retries: once timeLimit has passed, they end in finish(null),
        // which reports no server.
        if (isTimedOut()) {
            finish(null);
            return;
        }
        if(serverList.size()>0){
            // The caller's list is used itself, not a copy, so the ranking sort and finish's
            // removal of the first entry change that list.
            selectedServers = serverList;
        }
        else{
            try {
                // Fetching the server list from speedtest here
                fetchServerList();
                // Blocks on requestQueue's monitor until some thread notifies it, then reads
                // selectedServers as it stands; an interrupt is only logged.
                synchronized (requestQueue) {
                    requestQueue.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A missing or empty list waits one second and calls run again on this same thread.
            // Each retry adds a stack frame until the list arrives or the time limit ends it.
            if(selectedServers==null || selectedServers.size()==0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                run();
                return;
            }
        }

        Log.d("SPEED_TEST",String.format("List before getting best server: %s", selectedServers.toString()));
        // useHttpPing picks the ranking method. Both methods sort selectedServers in place with
        // the lowest ping first.
        if (useHttpPing)
            rankServersByHttp(selectedServers);
        else
            rankServers(selectedServers);
        Log.d("SPEED_TEST",String.format("List after getting best server: %s", selectedServers.toString()));
        Log.d("SPEED_TEST",String.format("Selected host is: %s", selectedServers.get(0).host));
        // Collect up to three reachable hosts as extra download hosts of the selected server
        if (selectedServers.size() > 0) {
            // The scan starts at index 0, so the selected server's own host is added first when
            // its pings qualify. Because index starts at 1, at most three hosts are added before
            // the break, each needing at least two PONG timestamps.
            int index = 1;
            for(int i=0;i<selectedServers.size();i++){
                Server server = selectedServers.get(i);
                if(server.getAveragePing() != Integer.MAX_VALUE && server.getMinPingGap() != Integer.MAX_VALUE){
                    selectedServers.get(0).extraHosts.add(server.host);
                    index++;
                }

                if(index == 4)
                    break;
            }
            scheduleNextCheck();
            // Reporting the server and starting the downloads run on the main Looper, so
            // scheduleDownloads and the initial continueDownload calls run on the main thread
            // while each task does its I/O on its own thread. onServerSelected receives the server
            // here and again, with results, in finish.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onServerSelected.onResponse(selectedServers.get(0));
                    scheduleDownloads(selectedServers.get(0));
                }
            });
        }
        else{
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            run();
        }
    }

    /**Rank servers as per best latency using websockets
     * @param servers all the servers in test
     */
    private List<Server> rankServers(List<Server> servers) {
        // Connect websocket to servers
        for (int i = 0; i < Math.min(servers.size(), 10); ++i)
            servers.get(i).connectWebSocket();

        // Wait until every connection has closed or 5000 ms have passed
        try {
            // Polls every 100 ms. isConnected reports a non-null client, which connect sets and
            // only onFailure or onClosing clears, so the wait ends early only when each of the
            // first ten servers has failed or closed.
            long start = SystemClock.uptimeMillis();
            boolean wait = false;
            do {
                if (SystemClock.uptimeMillis() - start >= 5000) break;
                Thread.sleep(100);
                wait = false;
                for (int i = 0; i < Math.min(servers.size(), 10); ++i) {
                    if (servers.get(i).isConnected()) {
                        wait = true;
                    }
                }
            } while (wait);
        } catch (InterruptedException e) {
        }

        // Close all connections
        for (int i = 0; i < Math.min(servers.size(), 10); ++i)
            servers.get(i).closeSocket();

        // Sort servers based on ping
        Collections.sort(servers, new Comparator<Server>() {
            @Override
            public int compare(Server a, Server b) {
                // getAveragePing gives Integer.MAX_VALUE to a server with fewer than two PONG
                // timestamps, so unreachable and unprobed servers sort last. The sort is stable,
                // so equal values keep their order.
                return Long.compare(a.getAveragePing(), b.getAveragePing());
            }
        });

        return servers;
    }

    /**Rank servers as per best latency using http
     * @param servers all the servers in test
     */
    private List<Server> rankServersByHttp(List<Server> servers) {
        // Each request is sent alone, and the loop waits for a notify on requestQueue before
        // sending the next, so the first ten servers are pinged one at a time. The start time goes
        // to the listener along with the list and index.
        for (int i = 0; i < Math.min(servers.size(), 10); ++i) {
            long start = System.currentTimeMillis();
            String hostUrl = "http://" + servers.get(i).host + "/hello";

            StringRequest request = new StringRequest(Request.Method.GET, hostUrl,
                new HttpPingListener(this, servers, i, start), new HttpPingErrorListener(this));
            requestQueue.add(request);

            // Wait till response comes
            synchronized (requestQueue) {
                try {
                    requestQueue.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Sort servers based on ping
        Collections.sort(servers, new Comparator<Server>() {
            @Override
            public int compare(Server a, Server b) {
                // getPing is the value stored by setPing, or Integer.MAX_VALUE when none was
                // stored, which places those servers last.
                return Long.compare(a.getPing(), b.getPing());
            }
        });

        return servers;
    }

    /**
     * Turns the byte curves of a set of chained transfer tasks into 28 equal time slices of Mbit/s
     * and one final speed. timestamps, speeds and smoothedSpeeds hold one entry per slice in time
     * order.
     */
    static class SpeedCalculator {
        List<Long> timestamps = new ArrayList<>();
        List<Double> speeds = new ArrayList<>();
        List<Double> sortedSpeeds = new ArrayList<>();
        List<Double> smoothedSpeeds = new ArrayList<>();
        double finalSpeed;
        long lastTotalBytes = 0;

        /**
         * Averages the positive slices from index 2 up to two thirds of the list, leaving out the
         * first two slices and the tail; fewer than 4 slices give -1. With 10 slices, lastIndex =
         * ceil(0.6666667 * 8) = 6, so indexes 2 to 5 count. When none of them is positive the
         * result is NaN, every comparison with it in calculate is false, and the plain average is
         * used.
         */
        double trimmedMean() {
            if (speeds.size() < 4) return -1;
            float end = 0.6666667f;
            int lastIndex = (int) Math.ceil(end * (speeds.size() - 2));
            double total = 0;
            double countedSegments = 0;
            for (int i = 2; i < lastIndex; ++i) {
                if (speeds.get(i) <= 0) continue;
                total += speeds.get(i);
                countedSegments++;
            }
            return total / countedSegments;
        }

        /**
         * With finished, the window becomes the latest task end, startTime + duration over all
         * tasks and at least 1, so the slices cover the data actually moved. Otherwise the
         * caller's window is used.
         */
        static SpeedCalculator calculate(List<TransferTask> tasks, long deadlineMs, boolean finished) {
            SpeedCalculator result = new SpeedCalculator();
            int taskCount = tasks.size();
            if (finished) {
                deadlineMs = 1;
                for (int i = 0; i < taskCount; ++i)
                    deadlineMs = Math.max(deadlineMs, tasks.get(i).startTime + tasks.get(i).duration);
            }

            int segmentCount = 28;
            // For an 11000 ms window, segmentMs = 392. currentMs grows before each slice while the
            // loop tests the old value, so slices end at 392, 784 ... 10976 and once more at
            // 11368, 29 slices in all. A window under 28 ms gives segmentMs 0 and an empty result
            // with finalSpeed 0.
            long segmentMs = deadlineMs / segmentCount;
            long currentMs = 0;
            long previousTotalBytes = 0;
            if (segmentMs == 0) return result;

            long totalBytes = 0;
            double totalSpeed = 0;
            double lastSpeed = 0;
            // minSpeed starts high so the first non-zero slice replaces it. Zero slices never
            // update lastSpeed or minSpeed.
            double minSpeed = 10000000;
            int trailingZeroSlices = 0;
            while (currentMs <= deadlineMs) {
                currentMs += segmentMs;
                double progress = (double) currentMs / deadlineMs;
                totalBytes = 0;
                for (int j = 0; j < taskCount; ++j) {
                    totalBytes += tasks.get(j).bytesAt(currentMs);
                }

                // Bytes per millisecond times 8 gives kbit/s, and dividing by 1000 gives Mbit/s.
                // For example, 4,900,000 new bytes in a 392 ms slice give 4900000 / 392 * 8 / 1000
                // = 100 Mbit/s.
                double speed = ((double) totalBytes - previousTotalBytes) / segmentMs * 8 / 1000.0;
                totalSpeed += speed;
                previousTotalBytes = totalBytes;
                result.lastTotalBytes = totalBytes;
                result.timestamps.add(currentMs);
                result.speeds.add(speed);
                result.sortedSpeeds.add(speed);
                // sortedSpeeds stays in descending order because it is re-sorted after each add.
                Collections.sort(result.sortedSpeeds);
                Collections.reverse(result.sortedSpeeds);

                double speedAverage = totalSpeed / result.speeds.size();
                double speedMean = result.trimmedMean();
                // Once the trimmed mean exceeds the running average, the slice's smoothed value
                // moves toward the mean as progress grows. At progress 0.5 with mean 100 and
                // average 80 it is 90.
                double finalNewSpeed = speedAverage;
                if (speedMean != -1 && speedMean > speedAverage)
                    finalNewSpeed = speedMean * progress + (1 - progress) * speedAverage;
                result.smoothedSpeeds.add(finalNewSpeed);

                if (finished)
                    RouteLogger.error("GKGKGK",
                            "Segment: " + currentMs
                                    + ", Bytes: " + totalBytes + ", Speed: " + speed + ", Average: " + speedAverage
                                    + ", MST: " + speedMean + ", Final:" + finalNewSpeed);

                // trailingZeroSlices counts the run of zero-speed slices at the tail. Any transfer
                // resets it.
                if (speed == 0)
                    ++trailingZeroSlices;
                else {
                    lastSpeed = speed;
                    if (speed < minSpeed) minSpeed = speed;
                    trailingZeroSlices = 0;
                }
            }

            // Drop trailing segments without any transfer
            for (int i = 0; i < trailingZeroSlices; ++i) {
                // Zero slices add nothing to totalSpeed, so only the lists need trimming.
                result.speeds.remove(result.speeds.size() - 1);
                result.timestamps.remove(result.timestamps.size() - 1);
                result.smoothedSpeeds.remove(result.smoothedSpeeds.size() - 1);
                result.sortedSpeeds.remove(result.sortedSpeeds.size() - 1);
            }
            // When the last non-empty slice is also the slowest and more than 10 remain, it is
            // dropped from speeds, sortedSpeeds and totalSpeed only. timestamps keeps its entry.
            if (lastSpeed == minSpeed) {
                if (result.speeds.size() > 10) {
                    totalSpeed -= lastSpeed;
                    result.speeds.remove(result.speeds.size() - 1);
                    result.sortedSpeeds.remove(result.sortedSpeeds.size() - 1);
                }
            }
            double speedAverage = totalSpeed / result.speeds.size();
            double speedMean = result.trimmedMean();
            // progress is how far the last kept slice reaches into the window, or 1 when finished.
            // It weights the trimmed mean against the average in the same way as each slice did.
            double progress = 0;
            if (result.timestamps.size() > 0)
                progress = result.timestamps.get(result.timestamps.size() - 1) / (double) deadlineMs;
            if(finished)
                progress = 1;

            if (speedMean != -1 && speedMean > speedAverage) {
                result.finalSpeed = speedMean * progress + speedAverage * (1 - progress);
            } else
                result.finalSpeed = speedAverage;

            return result;
        }
    }

    private void startUpload(Server server, final long uploadBytes, UploadTask previousTask) {
        String url = "https://" + server.host + "/upload?nocache=" + UUID.randomUUID().toString();
        // The call stops when less than 1000 ms are left before uploadDeadline, and the chain that
        // made it gets no further task.
        boolean isTimeOut = server.uploadDeadline - SystemClock.uptimeMillis() < 1000;
        if (isTimeOut) return;

        UploadTask task = new UploadTask(url, uploadBytes, context);
        task.pingMs = server.getAveragePing();
        // Chained tasks are laid end to end on a timeline that starts at 0: each one starts where
        // the previous one's duration ended. bytesAt and SpeedCalculator read that timeline.
        task.startTime = previousTask == null ? 0 : previousTask.startTime + previousTask.duration;
        server.uploadTasks.add(task);
        task.execute(new GarnoLixCallback<UploadTask>() {
            @Override
            public void onResponse(UploadTask result) {
                continueUpload(server, uploadBytes, result);
            }
        });
    }

    private void startDownload(Server server, DownloadTask previousTask, boolean changeHost) {
        // The requested size is about ten seconds of data at the server's current downloadMbps,
        // split over transferCount and kept between 25 MB and 250 MB. The cast applies to
        // downloadMbps alone, so the initial -1 gives -1 / 8 = 0 and the 25 MB floor. At 2000
        // Mbit/s with 24 slots the size is 2000 / 8 * 10,000,000 / 24 = 104,166,666 bytes.
        long totalLength = Math.min(250L * 1000 * 1000, Math.max(25L * 1000 * 1000, (long) server.downloadMbps / 8 * 1000 * 1000 * 10 / transferCount));

        String host = server.host;
        synchronized (this) {
            // transferCount modulo 24 picks the host. Counts 0 and 1-6 use the main host; 7-12,
            // 13-18 and 19-23 use the first, second and third extra host when it exists. Startup
            // tasks see rising counts and spread out, while chained tasks read the current count,
            // so at 48 (48 % 24 = 0) they go to the main host.
            if (transferCount % 24 > 6 && transferCount % 24 < 13 && server.extraHosts.size() > 0) {
                host = server.extraHosts.get(0);
            }
            else if (transferCount % 24 > 12 && transferCount % 24 < 19 && server.extraHosts.size() > 1) {
                host = server.extraHosts.get(1);
            }
            else if (transferCount % 24 > 18 && transferCount % 24 < 25 && server.extraHosts.size() > 2) {
                host = server.extraHosts.get(2);
            }
        }

        String url = "https://" + host + "/download?nocache=" + UUID.randomUUID().toString() + "&size=" + totalLength + "&guid=" + guid;
        DownloadTask task = new DownloadTask(url, totalLength, context);
        // Reusing the previous task's channel sends the next request over the same keep-alive
        // connection. A failed task leaves its channel null, so a new one is opened.
        if (previousTask != null && !changeHost)
            task.channel = previousTask.channel;
        // Each task may run until 500 ms before the deadline. When less than 1000 ms remain, no
        // task is started and this chain ends.
        task.timeoutMs = server.downloadDeadline - SystemClock.uptimeMillis() - 500;
        if (task.timeoutMs < 500) return;

        if (previousTask == null) {
            task.startTime = 0;
        } else {
            task.startTime = previousTask.startTime + previousTask.duration;
        }

        server.downloadTasks.add(task);
        task.setPriority(Thread.MAX_PRIORITY);
        task.execute(new GarnoLixCallback<DownloadTask>() {
            @Override
            public void onResponse(DownloadTask result) {
                continueDownload(server, result, changeHost);
            }
        });
    }

    /**
     * Sends one HTTP POST whose body is bytesToSend zero-valued bytes over a raw socket on its own
     * thread, and records bytes written and timing for bytesAt. The callback runs on this thread
     * when the task is done.
     */
    public static class UploadTask extends TransferTask {
        private String url;
        private long bytesToSend;
        private final Context context;
        private GarnoLixCallback<UploadTask> callback;
        long pingMs = 0;
        long firstByteTime;
        long totalBytesSent = 0;
        private long endTime;
        /**
         * samples holds (time, cumulative bytes) pairs; bytesAt needs them in rising time order on
         * the same timeline as startTime.
         */
        List<Pair<Long, Long>> samples = new ArrayList<>();
        /**
         * Limits the send loop, counted from just before the connect.
         */
        long timeoutMs = 10000;

        public UploadTask(String url, long length, Context context) {
            this.url = url;
            bytesToSend = length;
            this.context = context;
        }

        public void execute(GarnoLixCallback<UploadTask> callback) {
            this.callback = callback;
            start();
        }

        private final WorkerThread progressThread = new UploadProgressThread(this);

        @Override
        public void run() {
            Socket socket = null;
            int bytesRead = 0;
            try {
                URL url = new URL(this.url);
                int port = url.getPort();
                if (port == -1) {
                    port = 80;
                }
                InetAddress address = resolveHost(url.getHost());
                long start = SystemClock.uptimeMillis();

                socket = createBoundSocket(context);
                socket.connect(new InetSocketAddress(address, port));

                while (SystemClock.uptimeMillis() - start < 10000) {
                    if (socket.isConnected()) {
                        break;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                StringBuilder request = new StringBuilder();
                request.append("POST " + url.getPath() + " HTTP/1.1\r\n");
                request.append("Host: ");
                request.append(url.getHost());
                if (port != 80) {
                    request.append(':');
                    request.append(port);
                }
                request.append("\r\n");
                request.append("Connection: close\r\n");
                request.append(
                    "User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/537.36 (KHTML, like Gecko) " +
                    "Chrome/59.0.3071.104 Safari/537.36\r\n");
                // Content-Length announces the full size up front, although the body loop below
                // can stop earlier.
                request.append("Content-Length: " + bytesToSend + "\r\n");
                request.append("\r\n");

                OutputStream out = socket.getOutputStream();
                out.write(request.toString().getBytes());

                long bytesLeft = bytesToSend;
                byte[] bytes = new byte[8192];

                InputStream in = socket.getInputStream();
                // Writes 8 KiB chunks of the zero-filled array until every byte is sent, the time
                // runs out, or the server has already sent response bytes, which makes
                // in.available() non-zero. For example, 1,000,000 bytes take 122 full chunks and
                // one of 576 bytes.
                while (bytesLeft > 0 && socket.isConnected()
                    && in.available() == 0 && SystemClock.uptimeMillis() - start < timeoutMs) {
                    int len = (int) Math.min(bytesLeft, bytes.length);
                    out.write(bytes, 0, len);
                    if(len>0)
                        totalBytesSent = totalBytesSent + len;
                    bytesLeft -= len;
                    if (len > 0 && firstByteTime == 0) {
                        firstByteTime = SystemClock.uptimeMillis();
                        // The progress thread starts at the first write, and only once, since
                        // firstByteTime is set from then on.
                        progressThread.start();
                    }
                }
                out.flush();

                bytes = new byte[8192];

                // Reads once for the response. Only a positive read sets duration, so an upload
                // that got no response keeps duration 0, and bytesAt then falls back to samples.
                bytesRead = in.read(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (socket != null && !socket.isClosed()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            endTime = SystemClock.uptimeMillis();
            if (bytesRead > 0) {
                // duration runs from the first write until after the response read and the close.
                duration = endTime - firstByteTime;
            }
            try {
                progressThread.interrupt();
            } catch (Exception e) {
            }
            RouteLogger.error("SpeedTester", "Upload task done: Start " + startTime + ", End: " + (startTime + duration) +
                    ", Elapsed: " + duration + ", Bytes: " + bytesToSend + " Average: " + bytesToSend / (double) duration * 8.0 / 1000.0 + "mbps");
            callback.onResponse(this);
        }

        @Override
        long bytesAt(long timeMs) {
            // Before startTime nothing was sent, and from startTime + duration the total counts.
            // In between, bytes are interpolated linearly between the samples around timeMs,
            // starting from (startTime, 0). With startTime 1000 and samples (1200, 50000) and
            // (1400, 150000), bytesAt(1300) = 0.5 * 100000 + 50000 = 100000; past the last sample
            // its value holds.
            if (timeMs < startTime) return 0;

            if (duration != 0 && timeMs >= startTime + duration) return totalBytesSent;

            long lastKnownTime = startTime;
            long lastKnownBytes = 0;
            int size = samples.size();
            for (int i = 0; i < size; i++) {
                Pair<Long, Long> pair = samples.get(i);
                long time = pair.first;
                long bytes = pair.second;

                if (time == timeMs) return bytes;

                if (time > timeMs) {
                    double f = (timeMs - lastKnownTime) / (double)(time - lastKnownTime);
                    return (long)(f * (bytes - lastKnownBytes) + lastKnownBytes);
                }

                lastKnownTime = time;
                lastKnownBytes = bytes;
            }

            return lastKnownBytes;
        }
    }

    /**
     * Downloads bytesToRead bytes with an HTTP GET over a SocketChannel that can pass from one
     * chained task to the next, counting the bytes without keeping them. Its timing fields feed
     * bytesAt and toJson, and the callback runs on this thread.
     */
    static class DownloadTask extends TransferTask {
        private String url;
        private long bytesToRead;
        private Context context;
        public SocketChannel channel;
        private GarnoLixCallback<DownloadTask> callback;
        long totalBytesRead;
        long firstByteTime;
        private long lastByteTime;
        private long endTime;
        long timeoutMs = 10000;
        private volatile boolean isIpv6 = false;
        List<Pair<Long, Long>> samples = new ArrayList<>();

        DownloadTask(String url, long length, Context context) {
            this.url = url;
            bytesToRead = length;
            this.context = context;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("url", url);
            result.put("dateFirstByteRead", firstByteTime);
            result.put("dateLastByteRead", lastByteTime);
            result.put("totalBytesRead", totalBytesRead);
            result.put("endTime", endTime);
            result.put("bytesToRead", bytesToRead);
            result.put("isIPV6", isIpv6);
            return result;
        }

        public void execute(GarnoLixCallback<DownloadTask> callback) {
            this.callback = callback;
            start();
        }

        @Override
        public void run() {
            long start = SystemClock.uptimeMillis();
            URL url;
            try {
                url = new URL(this.url);
            } catch (MalformedURLException e) {
                // A bad URL reports null, so continueDownload starts the next task with no
                // previous one, at time 0 and on a new channel.
                callback.onResponse(null);
                return;
            }

            int port = url.getPort();

            try {
                port = port == -1 ? 80 : port;
                // Only a task without an inherited channel resolves the host and connects; a
                // reused channel goes straight to the request.
                if (this.channel == null) {
                    InetAddress address = resolveHost(url.getHost());
                    if (address instanceof Inet6Address)
                        this.isIpv6 = true;
                    InetSocketAddress socketAddress = new InetSocketAddress(address, port);
                    // The socket from createBoundSocket is used only for its local address, which
                    // the channel binds to on API 24+ when the socket reports one; the socket is
                    // then closed.
                    Socket socket = createBoundSocket(this.context);

                    this.channel = SocketChannel.open();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && socket.getLocalSocketAddress() != null) {
                        this.channel.bind(socket.getLocalSocketAddress());
                    }
                    socket.close();
                    // Buffer and TOS options are set before connect so the large receive buffer
                    // can shape the window from the handshake on. Older APIs use the socket
                    // methods instead, with performance preferences that favour bandwidth.
                    this.channel.configureBlocking(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        this.channel.setOption(StandardSocketOptions.SO_RCVBUF, 64 * 1024 * 1024);
                        this.channel.setOption(StandardSocketOptions.TCP_NODELAY, true);
                        this.channel.setOption(StandardSocketOptions.IP_TOS, 8);
                    }
                    else{
                        this.channel.socket().setTrafficClass(8);
                        this.channel.socket().setPerformancePreferences(0,0,1);
                        this.channel.socket().setReceiveBufferSize(1024 * 1024 * 10);
                    }
                    this.channel.connect(socketAddress);
                    Log.e("GKGKGK", "NEW SOCKET HERE");
                }

                while (SystemClock.uptimeMillis() - start < 10000 && !this.channel.isConnected()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                StringBuilder request = new StringBuilder();
                request.append("GET ");
                request.append(url.getPath() + "?" + url.getQuery());
                request.append(" HTTP/1.1\r\n");
                request.append("Host: ");
                request.append(url.getHost());
                if (port != 80) {
                    request.append(':');
                    request.append(port);
                }
                request.append("\r\n");
                request.append("Content-type: application/octet-stream\r\n");
                // keep-alive leaves the connection open after the body so the next task can reuse
                // it.
                request.append("Connection: keep-alive\r\n");
                request.append(
                        "User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/537.36 (KHTML, like Gecko) " +
                                "Chrome/91.0.4472.101 Safari/537.36\r\n");
                request.append("Accept: */*\r\n");
                request.append("\r\n");

                byte[] requestBytes = request.toString().getBytes();
                ByteBuffer requestBuffer = ByteBuffer.allocate(requestBytes.length);
                requestBuffer.put(requestBytes);
                requestBuffer.flip();
                while (requestBuffer.hasRemaining()) {
                    this.channel.write(requestBuffer);
                }
                long lastDownload = SystemClock.uptimeMillis();
                ByteBuffer buffer = ByteBuffer.allocateDirect(1024 * 1024);
                // The status code is read once, from bytes 9 to 11 of the first response bytes.
                // "HTTP/1.1 200 OK" gives 2*100 + 0*10 + 0 = 200.
                int status = -1;
                while (true) {
                    if (this.channel.read(buffer) != -1) {
                        buffer.flip();
                        if (status == -1) {
                            status = (buffer.get(9) - '0') * 100 + (buffer.get(10) - '0') * 10 + (buffer.get(11) - '0');
                        }
                        // skip over headers; read again when they are incomplete
                        try {
                            // Consumes bytes up to a CR LF CR LF sequence. When the buffer runs
                            // out, its last three bytes are kept, moved to the front, and more
                            // data is read, so a terminator split across reads is still found.
                            while (buffer.get() != '\r' || buffer.get() != '\n' ||
                                    buffer.get() != '\r' || buffer.get() != '\n') {
                            }
                        }
                        catch(BufferUnderflowException e){
                            buffer.position(buffer.position() - 3);
                            buffer.compact();
                            continue;
                        }
                        // compact moves the body bytes that arrived with the headers to the front,
                        // so position is their count, and they are counted as read.
                        buffer.compact();
                        totalBytesRead = buffer.position();
                    }
                    // The read ends once the requested size is reached, the channel drops or reaches
                    // its end, timeoutMs passes since start, or 10 s pass without a read.
                    while (totalBytesRead < bytesToRead &&
                            this.channel.isConnected() &&
                            SystemClock.uptimeMillis() - start < timeoutMs &&
                            SystemClock.uptimeMillis() - lastDownload < 10 * 1000) {
                        int nread = this.channel.read(buffer);
                        // The server closed the connection: the channel can't be read or reused.
                        if (nread == -1) throw new EOFException();
                        if (nread > 0) {
                            totalBytesRead = totalBytesRead + nread;
                        }
                        // Clearing after each read discards the data: only the count matters, and
                        // the same 1 MiB buffer serves every read.
                        buffer.clear();
                        // The first pass of the body loop sets firstByteTime and starts the
                        // low-priority progress thread once.
                        if (firstByteTime == 0) {
                            firstByteTime = SystemClock.uptimeMillis();
                            progressThread.setPriority(MIN_PRIORITY);
                            progressThread.start();
                        }
                        lastByteTime = SystemClock.uptimeMillis();
                        if (firstByteTime != 0) {
                            // duration is refreshed after every read, so a task cut off by a close
                            // or a timeout still has the span from its first to its last byte.
                            duration = lastByteTime - firstByteTime;
                        }
                        lastDownload = SystemClock.uptimeMillis();
                    }
                    // The outer loop repeats only through the header continue above; after the
                    // body loop it always breaks.
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed channel is closed and dropped, so the next chained task opens a new one.
                try {
                    if (this.channel != null) this.channel.close();
                } catch (IOException ignored) {
                }
                this.channel = null;
            } finally {
                try {
                    progressThread.interrupt();
                } catch (Exception e) {
                }
            }

            RouteLogger.error("GKGKGK", "Download task done: Timeout: " + timeoutMs + ",  Start " + startTime + ", End: " + (startTime + duration) +
                    ", Elapsed: " + duration + ", Bytes: " + totalBytesRead + " Average: " + (double) totalBytesRead / duration * 8.0 / 1000.0 + "mbps");
            endTime = SystemClock.uptimeMillis();
            callback.onResponse(this);
        }

        @Override
        long bytesAt(long timeMs) {
            if (timeMs < startTime) return 0;

            if (duration != 0 && timeMs >= startTime + duration) return totalBytesRead;

            long lastKnownTime = startTime;
            long lastKnownBytes = 0;
            int size = samples.size();
            for (int i = 0; i < size; i++) {
                Pair<Long, Long> pair = samples.get(i);
                long time = pair.first;
                long bytes = pair.second;

                if (time == timeMs) return bytes;

                if (time > timeMs) {
                    double f = (timeMs - lastKnownTime) / (double)(time - lastKnownTime);
                    return (long)(f * (bytes - lastKnownBytes) + lastKnownBytes);
                }

                lastKnownTime = time;
                lastKnownBytes = bytes;
            }

            return lastKnownBytes;
        }

        private final WorkerThread progressThread = new DownloadProgressThread(this);

    }

    /**
     * Common base for the upload and download threads. startTime and duration place a task on its
     * chain's timeline from 0, and bytesAt gives its cumulative bytes at a time on that timeline.
     */
    abstract static class TransferTask extends Thread {
        long startTime;
        long duration;

        abstract long bytesAt(long timeMs);
    }

    private static InetAddress resolveHost(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }

    /**
     * On API 21+ returns a socket from the first Wi-Fi network that is connected or connecting, so
     * test traffic goes over Wi-Fi even when another network is the default. Otherwise it returns
     * a plain unconnected Socket. Reading network state needs ACCESS_NETWORK_STATE, which this
     * annotation stops lint from checking.
     */
    @SuppressLint("MissingPermission")
    private static Socket createBoundSocket(Context context) throws IOException {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            Network network = null;
            for (Network current : connectivityManager.getAllNetworks()) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(current);
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(current);
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && networkInfo.isConnectedOrConnecting()) {
                    network = current;
                    break;
                }
            }

            if (network != null)
                return network.getSocketFactory().createSocket();
        }

        return new Socket();
    }

    /**gets the total cpu cores count
     * @return number of cpu cores
     */
    public static int getCpuCount() {
        // Takes the larger of availableProcessors (API 17+) and the number of entries under
        // /sys/devices/system/cpu that CpuFilter accepts. listFiles returns null when the
        // directory can't be read, and any exception in that block sets the result to 2, replacing
        // the earlier value.
        int res = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            res = Runtime.getRuntime().availableProcessors();

        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            res = Math.max(files.length, res);
        } catch (Exception e) {
            e.printStackTrace();
            res = 2;
        }

        return res;
    }


    private void fetchServerList() {
        // Volley queues the request and delivers its response to the listeners on the main thread,
        // while run waits on requestQueue's monitor.
        String hostUrl = "https://beta.speedtest.net/api/js/servers?nocache=" + UUID.randomUUID().toString();
        StringRequest request = new StringRequest(Request.Method.GET, hostUrl,
            new ServerListListener(this), new ServerListErrorListener(this));
        requestQueue.add(request);
    }

    /**
     * Always false until run sets startTime.
     */
    boolean isTimedOut() {
        if (startTime != 0 && SystemClock.uptimeMillis() - startTime > timeLimit)
            return true;
        return false;
    }

    /**reports the results of the given server, if any, and ends the test
     * @param server tested server, or null
     */
    synchronized void finish(Server server) {
        // Nulling onFinished makes any later call return at this check, so results are reported
        // once. The nulled callbacks also tell continueDownload, continueUpload and the schedule
        // methods that the test is over. The callbacks run on the calling thread, which is an
        // upload task's thread when finish is called from continueUpload.
        if (onFinished == null) return;
        if (server != null) {
            // finished = true measures each task list up to its real end rather than to the
            // deadlines.
            server.computeDownloadSpeed(true);
            server.computeUploadSpeed(true);
            onServerSelected.onResponse(server);
            onSpeedResult.onResponse(new Pair<>(server.downloadMbps, server.uploadMbps));
        }
        onFinished.onResponse(null);
        onServerSelected = null;
        onFinished = null;
        onSpeedResult = null;
        if (selectedServers != null && !selectedServers.isEmpty())
            selectedServers.remove(0);
        handler.removeCallbacks(retryTask);
    }

    /**
     * One test server, holding its ping data from the web socket probe, the task lists and windows
     * of its download and upload phases, and the speeds and per-slice values computed from them.
     */
    public static class Server {
        public String name;
        public String host;
        public ArrayList<String> extraHosts = new ArrayList<>();
        okhttp3.WebSocket webSocket;
        okhttp3.OkHttpClient client;
        List<Long> pingTimes = new ArrayList<>();
        long downloadStart, uploadStart;
        long downloadDeadline, uploadDeadline;
        boolean downloadFinished, uploadFinished;
        /**
         * These are Vectors, so adds from task threads and reads by the calculator are each
         * synchronized.
         */
        List<TransferTask> downloadTasks = new Vector<>();
        List<TransferTask> uploadTasks = new Vector<>();
        int downloadThreads = 0;
        int uploadThreads = 0;
        int pendingTasks = 0;
        public double downloadMbps = -1;
        public double uploadMbps = -1;
        List<Double> downloadSegments = new ArrayList<>();
        List<Double> uploadSegments = new ArrayList<>();
        List<Double> downloadRawSegments = new ArrayList<>();
        List<Double> uploadRawSegments = new ArrayList<>();
        int initialThreads = 0;
        int totalThreads = 0;
        long totalDownloadBytes, totalUploadBytes;
        long lastPing = -1;

        /**
         * Averages the gaps between consecutive PONG timestamps: 1000, 1020, 1041, 1060, 1080,
         * 1100 give gaps 20, 21, 19, 20, 20 and 100 / 5 = 20. Fewer than two stamps, or a list
         * dropped by handleMessage, give Integer.MAX_VALUE. The method is synchronized on the
         * server, like the listener's calls into handleMessage, so the list isn't read while it
         * grows.
         */
        synchronized long getAveragePing() {
            if (pingTimes == null) return Integer.MAX_VALUE;
            if (pingTimes.size() <= 1) return Integer.MAX_VALUE;

            long avgTime = 0;
            for (int i = 1; i < pingTimes.size(); ++i) {
                avgTime += pingTimes.get(i) - pingTimes.get(i - 1);
            }
            avgTime /= pingTimes.size() - 1;
            return avgTime;
        }

        public void setPing(long ping) {
            lastPing = ping;
        }

        /**calculate download speed on all download tasks of this server
         */
        void computeDownloadSpeed(boolean finished) {
            // Stores the calculator's final speed, its smoothed and raw slices, and the byte total
            // at the last slice computed; totalDownloadBytes feeds the byte cap in
            // continueDownload. It also copies the static thread counts so that toJson and
            // toString report them.
            SpeedCalculator calculator = SpeedCalculator.calculate(
                downloadTasks, downloadDeadline - downloadStart, finished);

            downloadMbps = calculator.finalSpeed;
            downloadSegments = calculator.smoothedSpeeds;
            downloadRawSegments = calculator.speeds;
            totalDownloadBytes = calculator.lastTotalBytes;
            initialThreads = SpeedTester.initialThreads;
            totalThreads = SpeedTester.totalThreads;
        }

        public long getPing() {
            return lastPing == -1 ? Integer.MAX_VALUE : lastPing;
        }

        /**calculate upload speed on all upload tasks of this server
         */
        void computeUploadSpeed(boolean finished) {
            // With finished, calculate replaces the window with the latest end among uploadTasks.
            SpeedCalculator calculator = SpeedCalculator.calculate(
                uploadTasks, downloadDeadline - downloadStart, finished);

            uploadMbps = calculator.finalSpeed;
            uploadSegments = calculator.smoothedSpeeds;
            uploadRawSegments = calculator.speeds;
            totalUploadBytes = calculator.lastTotalBytes;
        }

        /**
         * Returns the smallest gap between consecutive PONG timestamps, or Integer.MAX_VALUE under
         * the same conditions as getAveragePing; run uses both values to pick extra hosts.
         */
        synchronized long getMinPingGap() {
            if (pingTimes == null) return Integer.MAX_VALUE;
            if (pingTimes.size() <= 1) return Integer.MAX_VALUE;

            long minGap = Integer.MAX_VALUE;
            for (int i = 1; i < pingTimes.size(); ++i) {
                minGap = Math.min(minGap, pingTimes.get(i) - pingTimes.get(i - 1));
            }
            return minGap;
        }


        /**
         * True once more than half of the download window has passed. With downloadStart 0 and a
         * deadline of 11000, that is from 5501 on.
         */
        public boolean isDownloadHalfway() {
            long now = SystemClock.uptimeMillis();
            if (now - downloadStart > (downloadDeadline - downloadStart) / 2)
                return true;
            else
                return false;
        }

        /**
         * True from connect until onFailure or onClosing clears client, whether or not the socket
         * has opened.
         */
        boolean isConnected() {
            return client != null;
        }

        void closeSocket() {
            if (webSocket != null)
                webSocket.cancel();
        }

        void connectWebSocket() {
            new PingSocketListener().connect();
        }

        /**
         * ping is the average PONG gap, and downloadTaskInfos holds each download task's own JSON.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject result = new JSONObject();
            JSONArray jsonDownloadSegments = new JSONArray();
            JSONArray jsonUploadSegments = new JSONArray();
            JSONArray jsonDownloadRawSegments = new JSONArray();
            JSONArray jsonUploadRawSegments = new JSONArray();
            JSONArray jsonTasks = new JSONArray();
            result.put("ping", getAveragePing());
            result.put("down", downloadMbps);
            result.put("up", uploadMbps);
            result.put("server", host);
            result.put("InitialThread", initialThreads);
            result.put("Total Download Thread", totalThreads);

            for (Double segment : downloadSegments)
                jsonDownloadSegments.put(segment);

            for (Double segment : uploadSegments)
                jsonUploadSegments.put(segment);

            for (Double segment : downloadRawSegments)
                jsonDownloadRawSegments.put(segment);

            for (Double segment : uploadRawSegments)
                jsonUploadRawSegments.put(segment);

            for (TransferTask task : downloadTasks)
                if (task instanceof DownloadTask)
                    jsonTasks.put(((DownloadTask) task).toJson());

            result.put("downloadSegments", jsonDownloadSegments);
            result.put("uploadSegments", jsonUploadSegments);
            result.put("downloadRawSegments", jsonDownloadRawSegments);
            result.put("uploadRawSegments", jsonUploadRawSegments);
            result.put("downloadTaskInfos", jsonTasks);

            return result;
        }

        /**
         * Drives the ping exchange. A HELLO without " 2.4 " is answered with "PING ", and each
         * PONG's second space-separated token is stored and echoed in the next PING until six
         * timestamps are held, after which the socket is cancelled. A HELLO with " 2.4 " drops the
         * list, so the server ranks as unreachable; any other message also cancels the socket.
         */
        void handleMessage(String message) {
            if (message.contains("PONG") && pingTimes != null) {
                String[] parts = message.split(" ");
                long timestamp = Long.parseLong(parts[1].trim());
                pingTimes.add(timestamp);

                if (pingTimes.size() < 6) {
                    if (webSocket != null)
                        webSocket.send("PING " + parts[1]);
                    return;
                }
            } else if (message.contains("HELLO")) {
                if (!message.contains(" 2.4 ")) {
                    if (webSocket != null)
                        webSocket.send("PING ");
                    return;
                } else {
                    pingTimes.clear();
                    pingTimes = null;
                }
            }

            if (webSocket != null)
                webSocket.cancel();
        }

        @Override
        public String toString() {
            return host + ", " + getAveragePing() + "ms, " + downloadMbps + "mbps down / " + uploadMbps + "mbps up" +
                    "Total initial Thread: " + initialThreads + "Total thread: " + totalThreads;
        }

        /**
         * Web socket callbacks for one server's ping probe. OkHttp calls them on its own threads,
         * and they update the server's webSocket and client fields, which isConnected and
         * closeSocket read.
         */
        private final class PingSocketListener extends okhttp3.WebSocketListener {
            public void connect() {
                // A readTimeout of 0 disables the read timeout. The probe ends through
                // handleMessage, a failure or close, or closeSocket after rankServers's 5 s limit.
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder().readTimeout(0L, TimeUnit.MILLISECONDS).build();
                okhttp3.Request request = new okhttp3.Request.Builder().url("ws://" + host + "/ws").build();

                client.newWebSocket(request, this);
                client.dispatcher().executorService().shutdown();
                // client is set right after the call is queued, so isConnected is true before
                // onOpen runs.
                Server.this.client = client;
            }

            @Override
            public void onOpen(okhttp3.WebSocket webSocket, okhttp3.Response response) {
                Log.d("SPEED_TEST", "onOpen called");
                // Storing the socket lets handleMessage send on it; the server's replies to the
                // greeting come back through onMessage.
                Server.this.webSocket = webSocket;
                webSocket.send("HI");
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, okio.ByteString bytes) {
                Log.d("SPEED_TEST", "onMessage byte called " + bytes.toString());
                synchronized (Server.this) {
                    handleMessage(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                }
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                Log.d("SPEED_TEST", "onMessage called " + text);
                synchronized (Server.this) {
                    handleMessage(text);
                }
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, okhttp3.Response response) {
                Log.d("SPEED_TEST", "onFailure called");
                // Both failure and closing clear client, which ends rankServers's wait for this
                // server.
                webSocket.cancel();
                Server.this.webSocket = null;
                client = null;
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                webSocket.cancel();
                Server.this.webSocket = null;
                client = null;
                Log.d("SPEED_TEST", "onClosing " + reason);
            }
        }
    }
}
