package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.AppContextHolder;
import app.ixlatix.IxlaTix;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runtime permission checks and requests, and the intent of the app's system settings page.
 */
public abstract class PermissionUtil {

    /**
     * True when every permission is granted to the app; an empty list counts as granted.
     */
    public static boolean areAllGranted(List permissions) {
        Context context = AppContextHolder.getContext();
        for (Object permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, (String) permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean arePermissionsGranted(List permissions) {
        return areAllGranted(permissions);
    }

    /**
     * The permissions that are not granted and for which the system shows no rationale any more,
     * which is the case once the user chose "don't ask again".
     */
    public static Collection findNeverAskPermissions(Activity activity, List permissions) {
        ArrayList neverAsk = new ArrayList();
        for (Object permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, (String) permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, (String) permission)) {
                neverAsk.add(permission);
            }
        }
        return neverAsk;
    }

    /**
     * Shows the system permission dialog through SimpleResultContractsActivity. When it closes,
     * onGranted runs if every permission is granted, onDenied otherwise; either may be null.
     */
    public static void requestPermissions(Context context, final List permissions, final Function0 onGranted, final Function0 onDenied) {
        IxlaTix.Companion.requestPermissions(context, permissions, new IxlaTix.ResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                Function0 callback = areAllGranted(permissions) ? onGranted : onDenied;
                if (callback != null) {
                    callback.invoke();
                }
            }
        });
    }

    /**
     * The app's page in the system settings. newTask is needed when it is started from a context
     * that is not an activity.
     */
    public static Intent buildAppSettingsIntent(boolean newTask) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + AppContextHolder.getContext().getPackageName()));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Kotlin default-argument form: mask bit 1 leaves out newTask, which is then false.
     */
    public static Intent buildAppSettingsIntent(boolean newTask, int mask, Object marker) {
        return buildAppSettingsIntent((mask & 1) == 0 && newTask);
    }
}
