package config;

/**
 * Addresses of the web pages the app opens in WebViewActivity.
 */
public final class ServerUrls {
    public static final String PRIVACY_POLICY_URL = "https://www.vendor.example/app/shoudiantong/privacy.html";
    public static final String USER_AGREEMENT_URL = "https://www.vendor.example/app/shoudiantong/agreement.html";

    private ServerUrls() {
    }
}
