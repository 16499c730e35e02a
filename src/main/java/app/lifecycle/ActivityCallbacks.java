package app.lifecycle;

/**
 * An activity lifecycle callback kept by BaseApplication.
 */
public interface ActivityCallbacks {

    static ActivityCallbacks cast(Object callback) {
        return (ActivityCallbacks) callback;
    }
}
