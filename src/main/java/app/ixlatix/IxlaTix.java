/*
 * Requests permissions or starts an activity for a result from any Context by relaying through
 * SimpleResultContractsActivity. Each call takes a fresh code from the shared generator, registers
 * the listener under that code with ActivityResultDispatcher and only then launches the relay
 * activity. The code goes along as the token, together with an action type and the payload extras.
 * The listener is reached later through ActivityResultDispatcher.onActivityResult under that same
 * code, which removes it as it is called.
 */
package app.ixlatix;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.activityresult.ActivityResultDispatcher;
import app.activityresult.RequestCodeGenerator;

import cn.velverio.component.activity.result.SimpleResultContractsActivity;
import cn.velverio.component.log.FtLog;

import java.util.List;

public abstract class IxlaTix {
    public static final Companion Companion = new Companion(null);
    /**
     * Codes start at 10000 and are shared by both kinds of request, so while the int does not
     * wrap, a permission request and a started activity never get the same code from this
     * generator.
     */
    private static final RequestCodeGenerator requestCodes = new RequestCodeGenerator(10000);

    public interface ResultListener {
        void onResult(int resultCode, Intent data);
    }

    public static final RequestCodeGenerator getRequestCodes() {
        return requestCodes;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final void startActivitySafely(Context context, Intent intent, int token) {
            // 如果不是 Activity，给 Intent 添加 ACTIVITY_NEW_TASK 标志
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A failed launch is logged with the intent and token rather than thrown; the listener
            // already registered for that token stays in the map.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                String stackTraceStr = Log.getStackTraceString(e);
                FtLog.e("SimpleIxlaTix", "doStart -> intent=" + intent + ", token=" + token + ", exception=" + stackTraceStr);
            }
        }

        private Companion() {
        }

        public final void requestPermissions(Context context, List permissions, ResultListener listener) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(permissions, "permissions");
            Intrinsics.checkNotNullParameter(listener, "listener");
            // The listener is registered before the relay activity is started, so the result can
            // find it under this code.
            int requestCode = getRequestCodes().next();
            ActivityResultDispatcher.instance.register(requestCode, listener);
            Intent intent = new Intent(context, SimpleResultContractsActivity.class);
            intent.putExtra("activity_result_contracts_token", requestCode);
            intent.putExtra("activity_result_contract_action_type", "activity_contracts_action_REQUEST_PERMISSIONS");
            // The list is copied into a String[]; an element that is not a String makes toArray
            // throw ArrayStoreException.
            intent.putExtra("activity_contracts_extra_PERMISSIONS", (String[]) permissions.toArray(new String[0]));
            startActivitySafely(context, intent, requestCode);
        }

        public final void startActivityForResult(Context context, Intent intent, ResultListener listener) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            Intrinsics.checkNotNullParameter(listener, "listener");
            int requestCode = getRequestCodes().next();
            ActivityResultDispatcher.instance.register(requestCode, listener);
            Intent startIntent = new Intent(context, SimpleResultContractsActivity.class);
            startIntent.putExtra("activity_result_contracts_token", requestCode);
            startIntent.putExtra("activity_result_contract_action_type", "activity_contracts_action_START_ACTIVITY_FOR_RESULT");
            startIntent.putExtra("activity_contracts_extra_START_ACTIVITY_INTENT", intent);
            startActivitySafely(context, startIntent, requestCode);
        }
    }
}
