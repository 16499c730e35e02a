package core;

/**
 * Whether the user has agreed to the privacy policy; device data is read only after that.
 */
public final class PrivacyPolicy {
    public static final PrivacyPolicy INSTANCE = new PrivacyPolicy();

    public interface AgreementProvider {
        boolean isAgreed();
    }

    private volatile AgreementProvider agreementProvider;

    private PrivacyPolicy() {
    }

    /**
     * The provider is asked on each isAgreed call, so a later agreement is seen.
     */
    public void setAgreementProvider(AgreementProvider provider) {
        agreementProvider = provider;
    }

    /**
     * False while no provider is set (before onCreate, or in another process).
     */
    public boolean isAgreed() {
        AgreementProvider provider = agreementProvider;
        return provider != null && provider.isAgreed();
    }
}
