/*
 * Checks how VernacularSdk.init and login change the shared SDK instance. A UUID-shaped token
 * initialises it. A bad token or a null context leaves it uninitialised but keeps the earlier
 * token and user. Login replaces the user only while the SDK is initialised and the user is not
 * null.
 */
package ai.vernacular.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VernacularSdkTest {

    private static final String TOKEN = "123e4567-e89b-12d3-a456-426614174000";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initWithUuidTokenHoldsTokenAndDeviceUserAndLoginReplacesUser() {
        VernacularSdk.init(app, TOKEN);
        VernacularSdk sdk = VernacularSdk.getSdkInstance();
        assertTrue(sdk.isInitialized());
        assertEquals(TOKEN, sdk.getAccessToken());
        assertNotNull(sdk.getUser());

        User named = User.init(app).setFirstName("Asha");
        VernacularSdk.login(named);
        assertSame(named, sdk.getUser());
        VernacularSdk.login(null);
        assertSame(named, sdk.getUser());
    }

    @Test
    public void badInitKeepsOldTokenAndUserAndBlocksLogin() {
        VernacularSdk.init(app, TOKEN);
        VernacularSdk sdk = VernacularSdk.getSdkInstance();
        User user = sdk.getUser();
        // One token is a character short and one ends in non-hex letters, so both the length and
        // the hex digits are checked; null covers the missing case.
        String[] badTokens = {null, "123e4567-e89b-12d3-a456-42661417400", "123e4567-e89b-12d3-a456-4266141740zz"};
        for (String token : badTokens) {
            VernacularSdk.init(app, token);
            assertFalse(token, sdk.isInitialized());
        }
        VernacularSdk.init(null, TOKEN);
        assertFalse(sdk.isInitialized());
        assertEquals(TOKEN, sdk.getAccessToken());
        assertSame(user, sdk.getUser());

        // Init has just failed, so this login is expected to be ignored, and the user from the
        // first init should stay.
        VernacularSdk.login(User.init(app));
        assertSame(user, sdk.getUser());
    }
}
