/*
 * Fetches the server clock and keeps its offset from the local clock. syncTime sends a request
 * through NetRetryHelper only while diffTime is 0. The callback parses the JSON body, stops when
 * processErrorCode rejects it, reads result.time, and stores time*1000 minus local milliseconds in
 * both diffTime and AppContextHolder. Until a response sets the offset, every syncTime call sends
 * another request.
 */
package app.utils;

import resources.StringRes;

import app.common.CommonParams;
import app.util.NetRetryHelper;
import app.util2.Launcher;

import android.text.TextUtils;

import cn.velverio.component.log.FtLog;

import http.HttpHelper;
import http.RequestMsg;
import http.ResponseMsg;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppContextHolder;

import config.Statistics;

import R.LazySingleton;

public final class SyncTimeHelper {
    private static final LazySingleton<SyncTimeHelper, Void> instanceHolder = new LazySingleton<SyncTimeHelper, Void>() {

        @Override
        protected SyncTimeHelper create(Void args) {
            return new SyncTimeHelper();
        }

    };

    /**
     * Server clock minus local clock, in milliseconds. 0 means not yet synced, so a true zero
     * offset also triggers a new request. It is handed to AppContextHolder, whose getServerTimeMs
     * adds it to the local clock.
     */
    public static long diffTime;

    private SyncTimeHelper() {
    }

    public static SyncTimeHelper getInstance() {
        return instanceHolder.get(null);
    }

    public void syncTime() {
        // A nonzero offset is only logged, so a successful sync happens at most once unless
        // diffTime is reset.
        if (diffTime == 0) {
            requestSyncTime();
        } else {
            FtLog.i("SyncTimeHelper", "syncTime --> DIFF_TIME : " + diffTime);
        }
    }

    private void requestSyncTime() {
        RequestMsg requestMsg = new RequestMsg();
        requestMsg.uri = RequestMsg.createUri(Statistics.syncTimeUrl, null);
        // 加入公参
        requestMsg.headers = CommonParams.getHeaders();
        NetRetryHelper.INSTANCE.sendWithRetry(Statistics.syncTimeUrl, requestMsg, new HttpHelper.ResponseCallback() {

            @Override
            public void onResponse(ResponseMsg responseMsg) {
                FtLog.i("SyncTimeHelper", "onResponse");
                // A missing response or body leaves diffTime at 0, so the next syncTime call tries
                // again.
                if (responseMsg == null || responseMsg.body == null) {
                    return;
                }else{
                    FtLog.i("SyncTimeHelper", "onResponse not null");
                }
                FtLog.i("SyncTimeHelper", responseMsg.body.toString());
                try {
                    JSONObject json = new JSONObject(responseMsg.body.toString());
                    boolean validResult = processErrorCode(json.optJSONObject("error"));
                    if (!validResult) {
                        return;
                    }

                    JSONObject result = json.optJSONObject("result");
                    if (result == null) {
                        FtLog.w("SyncTimeHelper", "requestSyncTime --> no result: " + responseMsg.body.toString());
                        return;
                    }
                    // optLong yields 0 when "time" is absent or not a number, and 0 is treated as
                    // no answer.
                    long serverTime = result.optLong("time");
                    FtLog.i("SyncTimeHelper","serverTime : " + serverTime);
                    if (serverTime != 0) {
                        // time is multiplied by 1000 before subtracting milliseconds. Example:
                        // time 1000 gives 1,000,000; with a local clock of 999,000 the offset is
                        // 1,000. Precision is whole seconds.
                        diffTime = serverTime * 1000 - System.currentTimeMillis();
                        AppContextHolder.setServerTimeDiff(diffTime);
                    }
                } catch (JSONException e) {
                    FtLog.i("SyncTimeHelper", "requestSyncTime --> JSONException RESULT: " + responseMsg.body.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Outcomes: a null object is valid, an empty error_code is invalid with no toast, "0" is
     * valid, and any other number shows a toast and is invalid.
     */
    private boolean processErrorCode(JSONObject errorJson) {
        // a missing error object counts as success
        boolean isValid = true;
        if (errorJson != null) {
            String errorCodeString = errorJson.optString("error_code");
            String errorMsg = errorJson.optString("error_msg");
            isValid = false;
            if (!TextUtils.isEmpty(errorCodeString)) {
                int errorCode = Integer.valueOf(errorCodeString);
                if (errorCode == 0) {
                    isValid = true;
                    FtLog.i("SyncTimeHelper", "processErrorCode --> success.");
                } else {
                    Launcher.showToast(AppContextHolder.getContext(), StringRes.requestErrorTip);
                    FtLog.i("SyncTimeHelper", "processErrorCode --> failed. " + errorCode + " --> " + errorMsg);
                }
            }
        }
        return isValid;
    }
}
