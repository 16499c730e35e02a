/*
 * Builds the base JSON for a report event: client time in whole seconds, the report id and the
 * client version, each stored as a string.
 */
package app.common;

import cn.velverio.component.log.FtLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppContextHolder;

public abstract class ReportHelper {
    public static JSONObject buildReportJson(int reportId) {
        JSONObject eventJson = new JSONObject();
        try {
            // Integer division truncates, so 12345678 ms becomes "12345".
            eventJson.put("client_time", String.valueOf(System.currentTimeMillis() / 1000));
            eventJson.put("report_id", String.valueOf(reportId));
            eventJson.put("client_ver", String.valueOf(AppContextHolder.clientVersion));
        }
        catch(JSONException e) {
            FtLog.e("ReportHelper", "getFTEventJson", e);
        }

        return eventJson;
    }
}
