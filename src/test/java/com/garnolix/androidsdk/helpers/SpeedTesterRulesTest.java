/*
 * Checks SpeedTester's calculation rules with small inputs set by hand: SpeedCalculator's trimmed
 * mean and slice blending, bytesAt interpolation between samples, continueDownload's host rotation
 * by transfer count, and ping figures derived from PONG messages depending on the HELLO version.
 * Only the rotation test opens sockets, and those connect to a port that never answers.
 */
package com.garnolix.androidsdk.helpers;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.util.Pair;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.helpers.SpeedTester.*;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedTesterRulesTest {
    @Test
    public void speedCalculatorTrimsAndBlendsSlicesOfTheWindow() {
        SpeedCalculator calculator = new SpeedCalculator();
        // Of 10 speeds, those at 2 to 5 above 0
        calculator.speeds.addAll(Arrays.asList(90.0, 90.0, 4.0, 0.0, 8.0, -1.0, 90.0, 90.0, 90.0, 90.0));
        // Indices 2 to 5 hold 4, 0, 8 and -1; only 4 and 8 are above 0, so the mean is (4 + 8) / 2
        // = 6.
        assertEquals(6, calculator.trimmedMean(), 1e-9);
        TransferTask task = new TransferTask() {
            @Override
            long bytesAt(long ms) {
                // 1 Mbps up to 2800 ms, 2 Mbps more from 200 ms
                return Math.min(ms, 2800) * 125 + Math.max(0, Math.min(ms, 2800) - 200) * 250;
            }
        };
        // 125 bytes per ms is 1 Mbps and the extra 250 bytes per ms is 2 Mbps, so the transfer
        // runs at 1 Mbps for 200 ms and at 3 Mbps until it ends at 2800 ms.
        task.duration = 2800;
        // Finished: 100 ms slices to the task's end, the empty 29th dropped
        SpeedCalculator result = SpeedCalculator.calculate(Arrays.asList(task), 5600, true);
        // 2800 ms in 100 ms slices gives 28 slices; the expected 3.0 is the steady 3 Mbps, so the
        // two 1 Mbps slices at the start do not pull the final figure down.
        assertEquals(28, result.speeds.size());
        assertEquals(3.0, result.finalSpeed, 1e-9);
        // Running: 200 ms slices (1, 13 x 3, 15 x 0 Mbps), progress 0.5
        result = SpeedCalculator.calculate(Arrays.asList(task), 5600, false);
        // 40 / 14 is the mean of the 14 non-zero slices (1 + 13 x 3 = 40); this mean and 3.0 are
        // each weighted by the progress 0.5, which gives about 2.929.
        assertEquals(3.0 * 0.5 + 40.0 / 14 * 0.5, result.finalSpeed, 1e-9);
    }

    @Test
    public void bytesAtInterpolatesSamplesAndHoldsTheLast() {
        // The empty URL, 0 and null are enough here, since only bytesAt is called on these tasks.
        UploadTask upload = new UploadTask("", 0, null);
        DownloadTask download = new DownloadTask("", 0, null);
        // Each pair is an absolute time in ms and the byte count reached by then; both task types
        // share the same samples so that their bytesAt results can be compared.
        upload.samples = download.samples = Arrays.asList(new Pair<>(1100L, 1000L), new Pair<>(1300L, 5000L));
        upload.totalBytesSent = download.totalBytesRead = 6000;
        for (TransferTask task : Arrays.asList(upload, download)) {
            task.startTime = 1000;
            // Before startTime there are no bytes; between startTime and the first sample the
            // count rises linearly from 0, so 1050 gives half of the 1000 bytes reached at 1100.
            assertEquals(0, task.bytesAt(999));
            assertEquals(500, task.bytesAt(1050));
            // 1200 lies midway between the samples at 1100 and 1300: 1000 + (5000 - 1000) / 2 =
            // 3000.
            assertEquals(3000, task.bytesAt(1200));
            // After the last sample its count is held, not extrapolated.
            assertEquals(5000, task.bytesAt(1400));
            task.duration = 500;
            // At startTime + duration the task's full total is reported rather than the last
            // sample's 5000.
            assertEquals(6000, task.bytesAt(1500));
        }
    }

    @Test
    public void downloadHostRotatesByTransferCount() throws Exception {
        Server server = new Server();
        GarnoLixCallback<Server> selected = new GarnoLixCallback<>() {
            @Override
            public void onResponse(Server response) {
            }
        };
        // Only continueDownload is used, so the 0 and null arguments and a callback that does
        // nothing are enough.
        SpeedTester tester = new SpeedTester(RuntimeEnvironment.getApplication(), 0, null, selected, null, null);
        // Downloads wait on this silent port till it closes
        try (ServerSocket silent = new ServerSocket(0)) {
            for (int i = 1; i < 5; i++) server.extraHosts.add("127.0.0." + i + ":" + silent.getLocalPort());
            server.host = server.extraHosts.remove(0);
            // A deadline one minute ahead keeps continueDownload starting tasks for the whole
            // loop.
            server.downloadDeadline = SystemClock.uptimeMillis() + 60000;
            String chosen = "";
            for (int count : new int[] {6, 7, 12, 13, 18, 19, 24}) {
                tester.transferCount = count;
                tester.continueDownload(server, null, false);
                // Each call adds one task and each pass appends one digit, so chosen.length() is
                // the index of the task that was just added.
                DownloadTask task = (DownloadTask) server.downloadTasks.get(chosen.length());
                chosen += task.toJson().getString("url").split("[.:]")[4];
            }
            server.downloadFinished = true;
            // The digits show the host changing between counts 6 and 7, 12 and 13, and 18 and 19,
            // and being back on the first host at 24.
            assertEquals("1223341", chosen);
        }
        // Runs after the try has closed the silent socket, which ends the tasks' connections; each
        // join waits at most 5 s.
        for (TransferTask task : server.downloadTasks) task.join(5000);
    }

    @Test
    public void pingIsThePongGapUnlessHelloIsVersion24() {
        Server server = new Server();
        server.handleMessage("HELLO 2.5 2020");
        server.handleMessage("PONG 100");
        // A single PONG gives no gap yet, so no ping is reported and the value is
        // Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, server.getAveragePing());
        server.handleMessage("PONG 130");
        server.handleMessage("PONG 191");
        // The gaps 30 and 61 average 45.5, which is reported as the integer 45.
        assertEquals(45, server.getAveragePing());
        assertEquals(30, server.getMinPingGap());
        server.handleMessage("HELLO 2.4 2016");
        // After a HELLO of version 2.4, both figures are Integer.MAX_VALUE, even though PONGs were
        // received earlier.
        assertEquals(Integer.MAX_VALUE, server.getAveragePing());
        assertEquals(Integer.MAX_VALUE, server.getMinPingGap());
    }
}
