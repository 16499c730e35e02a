package app.lifecycle;

import kotlin.jvm.internal.Intrinsics;

import androidx.savedstate.SavedStateRegistryOwner;

import android.view.View;

/**
 * Stores the given owner as a tag on the view.
 */
public abstract class ViewTagUtils {
    public static final void setOwnerTag(View $this$ownerTag, SavedStateRegistryOwner owner) {
        Intrinsics.checkNotNullParameter($this$ownerTag, "<this>");
        // A keyed tag, so a plain tag set with setTag(Object) is kept.
        $this$ownerTag.setTag(LifecycleIds.savedStateRegistryId, owner);
    }
}
