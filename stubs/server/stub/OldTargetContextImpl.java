/*
 * Stand-in for the phone's service binding rule (not part of the app): an app that targets an SDK
 * below 21, as this one does, may bind a service by its action alone and the system resolves it.
 * Robolectric refuses every implicit service intent; this shadow lets such an app's intents through
 * to the services registered with ShadowApplication (e.g. TakeScreenShotService).
 * Use with @Config(shadows = OldTargetContextImpl.class).
 */
package stub;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class OldTargetContextImpl extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        // Android itself throws IllegalArgumentException for an implicit service intent only when
        // the app targets SDK 21 or higher, and below that merely logs a warning. Robolectric's
        // shadow refuses every implicit intent, so its check is kept here only from SDK 21 up.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
