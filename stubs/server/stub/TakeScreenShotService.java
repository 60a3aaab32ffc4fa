/*
 * Stand-in for the phone system's screenshot service (com.obdarel.usercardservice/.TakeScreenShotService,
 * action com.jrd.action.ACTION_TAKESCREENSHOT): not part of the app. takeScreenshot() answers a JPEG of a
 * plain placeholder picture the size of the display. start() makes binding that action reach it.
 */
package stub;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obdarel.usercard.aidl.IScreenShot;

import java.io.ByteArrayOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public final class TakeScreenShotService extends IScreenShot.Stub {
    public static final String ACTION = "com.jrd.action.ACTION_TAKESCREENSHOT";
    public static final int COLOR = Color.rgb(0x30, 0x60, 0xC0);
    private final Context context;

    private TakeScreenShotService(Context context) {
        this.context = context;
    }

    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION),
                new ComponentName("com.obdarel.usercardservice", "com.obdarel.usercardservice.TakeScreenShotService"),
                new TakeScreenShotService(app));
    }

    @Override
    public byte[] takeScreenshot() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
