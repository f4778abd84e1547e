/*
 * Runs the app once as AppHost sets it up, prints the visible texts of the main screen and writes
 * a PNG of it, drawn with native graphics on a fixed 360 by 640 dp extra-high-density screen. If
 * the app has started another activity by then, that activity is built from the recorded intent,
 * and the dialog it shows is printed and saved the same way.
 */
package stark.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the app as the host would, prints the texts of the main screen and
 * of the screen the app opens on top of it, and writes a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.launch();
        // Waits until the address field is filled, which needs the backend's reply, so the
        // printout and picture include it.
        AppHost.idleUntil(() -> !((android.widget.TextView) main.findViewById(R.id.ip)).getText().toString().isEmpty());
        show("main screen", main.getWindow().getDecorView(), "target/start-main.png");

        // Only the first recorded activity start is examined; with none, or one without a
        // component, the second screen is skipped.
        Intent next = shadowOf(host.app).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup();
            AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            show(next.getComponent().getShortClassName(), dialog.getWindow().getDecorView(), "target/start-activation.png");
        }
        host.stop();
    }

    private static void show(String screen, View root, String png) throws Exception {
        System.out.println("== " + screen);
        for (String text : AppHost.texts(root)) {
            System.out.println("  " + text);
        }
        // The bitmap is sized from the root's current layout; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(png))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (" + png + ")");
    }
}
