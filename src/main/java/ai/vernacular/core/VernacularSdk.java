package ai.vernacular.core;

import ai.vernacular.utils.ValidatorUtil;

import android.app.Application;

/**
 * The main SDK object for Vernacular Android SDK
 * contains the user and the access token object
 */
public class VernacularSdk {

    // Singleton instance
    private static VernacularSdk sdkInstance = new VernacularSdk();

    // Access Token specific to each app
    private String accessToken;

    // User instance
    private User user;
    // Check if SDK has been initialized with the parameters
    private boolean isInitialized;
    // Tells us if we have sent the user information yet
    private boolean isUserDataSent = false;

    /**
     * The single instance is created eagerly in the static field, so isInitialized starts false
     * until init succeeds.
     */
    private VernacularSdk() {
        isInitialized = false;
    }

    public static VernacularSdk getSdkInstance() {
        return sdkInstance;
    }

    // Initializes the singleton sdk object with the parameters
    public static void init(Application app, String accessToken) {
        // On invalid parameters the token and user keep their old values, but isInitialized is set
        // to false.
        boolean isValid = ValidatorUtil.isValidConstructorParams(app, accessToken);
        if (isValid) {
            getSdkInstance().setAccessToken(accessToken);
            getSdkInstance().setUser(User.init(app));
        }
        getSdkInstance().setIsInitialized(isValid);
    }

    public static void login(User user) {
        // Login is ignored before a successful init and for a null user.
        if (getSdkInstance().isInitialized() && user != null) {
            getSdkInstance().setUser(user);
        }
    }

    public boolean isUserDataSent() {
        return isUserDataSent;
    }

    public void setUserDataSent(boolean userDataSent) {
        isUserDataSent = userDataSent;
    }

    private void setIsInitialized(boolean isInitialized) {
        this.isInitialized = isInitialized;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    private void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    private void setUser(User user) {
        this.user = user;
    }

    /**
     * Reads through the singleton, so the answer is the same from any reference.
     */
    public String getAccessToken() {
        return getSdkInstance().accessToken;
    }

    public User getUser() {
        return getSdkInstance().user;
    }

}
