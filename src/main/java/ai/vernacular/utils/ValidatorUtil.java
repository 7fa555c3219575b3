/*
 * Checks the arguments an SDK constructor receives before they are used. The Application must be
 * non-null, and the access token must be exactly 36 characters long and parse as a UUID. The
 * checks run in that order. The first one that fails logs its own error message and returns false,
 * so only one reason is ever logged per call.
 */
package ai.vernacular.utils;

import android.app.Application;
import android.support.annotation.Nullable;

import java.util.UUID;

public class ValidatorUtil {

    private ValidatorUtil() {
        //Don't allow constructions
    }

    public static boolean isValidConstructorParams(Application application, String accessToken) {
        if (application == null) {
            LogUtil.logError("The Application passed in was null. We need an Application instance to enable sdk in your app");
            return false;
        }
        // A null token counts as too short here, so the UUID parse below never receives null.
        // Thirty-six is the length of the hyphenated 8-4-4-4-12 hex form.
        if (accessTokenIsTooShort(accessToken)) {
            LogUtil.logError("The access token provided is too short.\n"+
                    "Please check that you are using an valid client access token\n");
            return false;
        }
        if (!accessTokenIsValidUUID(accessToken)) {
            LogUtil.logError("The access token provided is not valid. "+
                    "Please check that you are using an valid client access token.");
            return false;
        }
        return true;
    }

    private static boolean accessTokenIsTooShort(@Nullable String accessToken) {
        return accessToken == null || accessToken.length() != 36;
    }

    private static boolean accessTokenIsValidUUID(String accessToken) {
        try {
            // Any exception from parsing makes the token invalid. The parsed UUID itself is
            // discarded.
            UUID.fromString(accessToken);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
}
