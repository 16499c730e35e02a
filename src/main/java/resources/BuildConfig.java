package resources;

/**
 * Build constants. PrivacyPopHelper2 reads BUILD_TIMESTAMP by reflection as the privacy version to
 * compare with when none is stored yet.
 */
public final class BuildConfig {
    /**
     * Time of the build in milliseconds.
     */
    public static final long BUILD_TIMESTAMP = 1797450991000L;
}
