/*
 * Holds one public mutable int id that ViewTagUtils uses as the view tag key.
 */
package app.lifecycle;

public abstract class LifecycleIds {
    public static int savedStateRegistryId = 2131231264;
}
