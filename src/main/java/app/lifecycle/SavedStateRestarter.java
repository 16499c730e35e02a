package app.lifecycle;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

/**
 * Attaches a saved-state registry to its owner and forwards restore and save calls to it.
 */
public final class SavedStateRestarter {

    public static final class Companion {

        public final SavedStateRestarter create(SavedStateRegistryOwner _owner) {
            Intrinsics.checkNotNullParameter(_owner, "owner");
            SavedStateRestarter result = new SavedStateRestarter(_owner, (DefaultConstructorMarker) null);
            return result;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final SavedStateRegistryController getSavedStateRegistryController() {
        return this.savedStateRegistryController;
    }

    /**
     * Marks the registry as attached; the controller attaches it to the owner's lifecycle and
     * registers its Recreator on the first restore.
     * <p>
     * Only allowed while the owner is still in the INITIALIZED state, otherwise an
     * {@link IllegalStateException} is thrown.
     */
    public final void performAttach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Attaching is refused after INITIALIZED, so a restore that arrives later without an
        // earlier attach throws here.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        } else {

            this.attached = true;

        }
    }

    /**
     * Restores the saved content, attaching first if that has not happened yet.
     * <p>
     * Throws an {@link IllegalStateException} once the owner has reached the STARTED state.
     *
     * @param savedState A bundle from which the saved state will be read.
     *                   Value can be null.
     */
    public final void performRestore(Bundle savedState) {
        if (!this.attached) {
            this.performAttach();
        }

        Lifecycle lifecycle = this.owner.getLifecycle();

        // Restore is allowed while the owner is INITIALIZED or CREATED; STARTED and any later
        // state throw.
        if (lifecycle.getCurrentState().isAtLeast((Lifecycle.State.STARTED))) {
            String message = "performRestore cannot be called when owner is " + lifecycle.getCurrentState();
            throw new IllegalStateException(message.toString());
        } else {
            // savedState may be null and is handed over without a check.
            this.savedStateRegistryController.performRestore(savedState);
        }
    }

    /**
     * Saves the state.
     *
     * @param outBundle The bundle in which the state should be saved.
     */
    public final void performSave(Bundle outBundle) {
        Intrinsics.checkNotNullParameter(outBundle, "outBundle");

        // Unlike restore, save needs neither an attach nor any particular lifecycle state.
        this.savedStateRegistryController.performSave(outBundle);
    }

    private SavedStateRestarter(final SavedStateRegistryOwner _owner) {
        this.owner = _owner;
        this.savedStateRegistryController = SavedStateRegistryController.create(_owner);
    }

    /**
     * Public entry that ignores the marker, so null may be passed.
     */
    public SavedStateRestarter(SavedStateRegistryOwner owner, DefaultConstructorMarker marker) {
        this(owner);
    }

    private final SavedStateRegistryOwner owner;

    private final SavedStateRegistryController savedStateRegistryController;
    private boolean attached;

    /**
     * Static shortcut, so Java callers need not go through Companion.
     */
    public static final SavedStateRestarter create(SavedStateRegistryOwner owner) {
        return Companion.create(owner);
    }

    static {
        Companion = new Companion((DefaultConstructorMarker) null);
    }

    public static final Companion Companion;
}
