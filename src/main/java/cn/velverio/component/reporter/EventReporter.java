/*
 * Collects JSON report strings from any thread into one shared list and sends them in batches from
 * a single daemon worker thread, either once through runAutoReport or repeatedly once
 * startAutoReport has run. init must come before the first upload, since the network check reads
 * the stored context. A batch leaves the list only after a successful response, so records from a
 * failed upload are sent again with later ones.
 */
package cn.velverio.component.reporter;

import android.content.Context;

import app.report.ReporterConfig;
import app.util2.HttpClientFactory;

import cn.velverio.component.log.FtLog;

import config.Statistics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import util.NetworkUtils;

/**
 * Queues JSON report records and uploads them, as one JSON array, to Statistics.REPORT_URL.
 * Uploads go straight through okhttp, not HttpHelper, whose requests are reported themselves.
 */
public final class EventReporter {
    private static final EventReporter instance = new EventReporter();

    /**
     * Guarded by its own monitor, not by the instance lock that startAutoReport takes, so report
     * never waits on scheduling.
     */
    private final List<String> pending = new ArrayList<>();
    /**
     * One thread means uploads never overlap, which the prefix removal in upload relies on; being
     * a daemon, it does not keep the process alive.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "event_reporter");
        thread.setDaemon(true);
        return thread;
    });
    private ReporterConfig config = new ReporterConfig();
    private ScheduledFuture<?> autoTask;
    private Context context;

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so the long-lived singleton
        // holds no activity.
        this.context = context.getApplicationContext();
    }

    public void setConfig(ReporterConfig config) {
        this.config = config;
    }

    /**
     * Queues one record until the next upload.
     */
    public void report(String json) {
        synchronized (pending) {
            pending.add(json);
        }
    }

    /**
     * Uploads what is queued now, on the reporter thread.
     */
    public void runAutoReport() {
        worker.execute(this::upload);
    }

    /**
     * Starts the periodic upload, once.
     */
    public synchronized void startAutoReport() {
        if (autoTask == null) {
            // The interval is read only here, so a later setConfig does not change a running
            // schedule; with uploadIntervalMs 60000 the first upload comes a minute after this
            // call, then a minute after each one ends.
            autoTask = worker.scheduleWithFixedDelay(this::upload, config.uploadIntervalMs, config.uploadIntervalMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The records stay queued when there is no network or the upload fails.
     */
    private void upload() {
        List<String> records;
        synchronized (pending) {
            if (pending.isEmpty() || "none".equals(NetworkUtils.getNetworkType(context))) {
                return;
            }
            // The snapshot is taken under the lock so the network call below runs without holding
            // it.
            records = new ArrayList<>(pending);
        }
        // Records {"a":1} and {"b":2} are sent as [{"a":1},{"b":2}].
        Request request = new Request.Builder().url(Statistics.REPORT_URL)
                .post(RequestBody.create("[" + String.join(",", records) + "]", MediaType.get("application/json; charset=utf-8")))
                .build();
        try (Response response = HttpClientFactory.getDefaultClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                synchronized (pending) {
                    // Clearing the first records.size() entries removes exactly the uploaded ones,
                    // because report only appends and only this one thread removes, so records
                    // added during the call stay queued.
                    pending.subList(0, records.size()).clear();
                }
            } else {
                FtLog.w("EventReporter", "upload(), code " + response.code());
            }
        } catch (IOException e) {
            FtLog.w("EventReporter", "upload(), " + e);
        }
    }
}
