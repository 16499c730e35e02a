/*
 * Builds and starts a permission request through chained calls. The factory binds a Builder to an
 * activity, taken from a fragment when one is given, and to a new DefaultPermissionLauncher.
 * Callers set a type, a message and optional callbacks. launch checks the required fields and then
 * hands all of them to the launcher in one call.
 */
package permission.request;

import permission.ui.DefaultPermissionLauncher;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.core.AppContextHolder;

public abstract class PermissionRequester {
    public static final Companion FACTORY = new Companion(null);

    public static final Builder from(Fragment fragment) {
        return FACTORY.createFrom(fragment);
    }

    public static final class Builder {
        private final Activity activity;
        private final PermissionLauncher launcher;

        /**
         * Optional callbacks stay null unless set, and they are passed to the launcher as they
         * are.
         */
        private Function0 onDenied;
        private Function0 onGranted;

        private String message;
        private PermissionType permissionType;

        public Builder(Activity activity, PermissionLauncher permissionLauncher) {
            Intrinsics.checkNotNullParameter(permissionLauncher, "launcher");
            this.activity = activity;
            this.launcher = permissionLauncher;
        }

        public final Builder setOnDenied(Function0 block) {
            Intrinsics.checkNotNullParameter(block, "block");
            this.onDenied = block;
            return this;
        }

        public final Builder setOnGranted(Function0 block) {
            Intrinsics.checkNotNullParameter(block, "block");
            this.onGranted = block;
            return this;
        }

        /**
         * Resolves the text at once, so the string is fixed when this is called rather than at
         * launch.
         */
        public final Builder setMessage(int resId) {
            this.message = AppContextHolder.getString(resId);
            return this;
        }

        public final Builder setPermissionType(PermissionType type) {
            Intrinsics.checkNotNullParameter(type, "type");
            this.permissionType = type;
            return this;
        }

        /**
         * Type and a non-empty message are required, and a missing one throws
         * IllegalStateException; callbacks may be null. For example, a message resource that
         * resolves to an empty string still fails here.
         */
        public final void launch() {
            if (this.permissionType == null) {
                throw new IllegalStateException("Must set permission type");
            }

            String msg = this.message;
            if (msg == null || msg.length() == 0) {
                throw new IllegalStateException("Must set message");
            }

            PermissionType pt = this.permissionType;
            Intrinsics.checkNotNull(pt);
            String m = this.message;
            Intrinsics.checkNotNull(m);
            this.launcher.launch(this.activity, pt, m, this.onGranted, this.onDenied);
        }
    }


    public static final class Companion {
        public final Builder create(Activity activity) {
            return new Builder(activity, new DefaultPermissionLauncher());
        }

        public final Builder createFrom(Fragment fragment) {
            Activity activity = null;
            // A null fragment, or one whose getActivity returns null, yields a Builder with a null
            // activity; DefaultPermissionLauncher then skips the request and reports from the
            // current grant state.
            if (fragment != null) {
                activity = fragment.getActivity();
            }

            return create(activity);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }


}
