/*
 * Asks the server which locally bound tokens are no longer valid and reports the answer as an
 * ActionEvent on the event bus. checkTokenValid sends one batch request listing each token's uid
 * and token_id. The response callback sets the event's actionType to the server error code, to 0
 * when there is no error object, or leaves it at -1. It also fills Data with the uid and token id
 * pairs marked invalid. The event is posted at the end of the callback, also after a null
 * response, a non-200 status or a JSON error.
 */
package app.privacy;

import app.common.CommonParams;
import app.common.EventBusUtil;
import app.event.ActionEvent;
import app.util.NetRetryHelper;
import app.util2.HexUtils;

import androidx.core.util.Pair;

import android.text.TextUtils;

import cn.velverio.component.log.FtLog;
import cn.velverio.core.db.cacheable.TokenExtraInfoCacheable;

import http.HttpHelper;
import http.RequestMsg;
import http.ResponseMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.Statistics;

public class TokenRequestHelper {
    /**
     * 校验中异常token
     *
     * @param tokenDbInfoList 本地绑定令牌列表信息
     */
    public void checkTokenValid(List<TokenExtraInfoCacheable> tokenDbInfoList) {
        FtLog.i("TokenRequestHelper", "checkTokenValid");
        // A null or empty list sends nothing and posts no event.
        if (tokenDbInfoList == null || tokenDbInfoList.isEmpty()) {
            return;
        }

        RequestMsg node = new RequestMsg();

        node.uri = RequestMsg.createUri(Statistics.PATH_TOKEN_CHECK, null);
        node.headers = CommonParams.getHeaders();

        // 尝试构建JSONArray来批量传入
        JSONArray jsonArray = new JSONArray();
        for (TokenExtraInfoCacheable extra : tokenDbInfoList) {
            JSONObject jobj = new JSONObject();
            try {
                // uid is sent as a number parsed from the stored id string by
                // HexUtils.parseLongOrDefault, with 0 when it cannot be parsed.
                jobj.put("uid", HexUtils.parseLongOrDefault(extra.getNiuniuId(), 0L));
                jobj.put("token_id", extra.getTokenId());
            } catch (JSONException e) {
                FtLog.e("TokenRequestHelper", "checkTokenValid: " + e);
            }
            // The object is added even if a put failed, so the array keeps one entry per stored
            // token.
            jsonArray.put(jobj);
        }
        node.jsonBody = jsonArray.toString();
        FtLog.i("TokenRequestHelper", "checkTokenValid -> [" + node.jsonBody + "]");

        NetRetryHelper.INSTANCE.sendWithRetry(
                Statistics.PATH_TOKEN_CHECK,
                node,
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResponse(ResponseMsg resultBody) {
                        ActionEvent event = new ActionEvent(1);
                        // -1 marks no usable answer: it stays after a null response, a non-200
                        // status or a body that is not JSON, and also when the error object has no
                        // error_code.
                        event.actionType = -1;
                        if (resultBody == null) {
                            FtLog.w("TokenRequestHelper", "checkTokenValid: resultBody is null");
                        } else {
                            if (resultBody.code == 200) {
                                try {
                                    JSONObject rootObj = new JSONObject(resultBody.body.toString());
                                    JSONObject errorObj = rootObj.optJSONObject("error");
                                    if (errorObj != null) {
                                        event.actionType = errorObj.optInt("error_code", event.actionType);
                                        event.payload = errorObj.optString("error_msg");
                                        FtLog.i("TokenRequestHelper", "checkTokenValid: errCode = " + event.actionType + ", errMsg = " + event.payload);
                                    } else {
                                        event.actionType = 0;
                                        event.payload = null;
                                    }
                                    JSONArray jsonArr = rootObj.optJSONArray("result");
                                    if (jsonArr != null) {
                                        List<Pair<String, String>> expiredTokens = new ArrayList<>();
                                        for (int i = 0; i < jsonArr.length(); i++) {
                                            JSONObject itemObj = jsonArr.getJSONObject(i);
                                            // A missing token_valid counts as valid (1); only an
                                            // explicit 0 marks a token as expired.
                                            int isValid = itemObj.optInt("token_valid", 1);
                                            if (isValid == 0) {
                                                long uid = itemObj.optLong("uid", 0L);
                                                String tokenId = itemObj.optString("token_id", "");
                                                // Entries with uid 0 or an empty token_id are
                                                // skipped; uid goes back to a decimal string, e.g.
                                                // 1234 becomes "1234".
                                                if (uid > 0L && !TextUtils.isEmpty(tokenId)) {
                                                    expiredTokens.add(new Pair<>(String.valueOf(uid), tokenId));
                                                    FtLog.i("TokenRequestHelper", "checkTokenValid: expired uid " + uid);
                                                }
                                            }
                                        }
                                        // Data is set only when result is an array; otherwise it
                                        // is not assigned here.
                                        event.Data = expiredTokens;
                                    }
                                } catch (JSONException e) {
                                    FtLog.w("TokenRequestHelper", "checkTokenValid: " + e);
                                }
                            } else {
                                FtLog.w("TokenRequestHelper", "checkTokenValid: HttpStatusCode = " + resultBody.code);
                            }
                        }
                        EventBusUtil.post(event);
                    }
                }
        );
    }
}
