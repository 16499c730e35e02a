package stats;

import app.common.ReportHelper;

import cn.velverio.component.log.FtLog;
import cn.velverio.component.reporter.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a user event by its id, e.g. 10209 for a confirmed bind.
 */
public final class StatsReporter {
    private StatsReporter() {
    }

    public static void report(int eventId) {
        EventReporter.getInstance().report(ReportHelper.buildReportJson(eventId).toString());
    }

    /**
     * The value goes into the record's "value" field, e.g. the token count for 10212.
     */
    public static void report(int eventId, String value) {
        JSONObject json = ReportHelper.buildReportJson(eventId);
        try {
            json.put("value", value);
        } catch (JSONException e) {
            FtLog.e("StatsReporter", "report(), " + e);
        }
        EventReporter.getInstance().report(json.toString());
    }
}
