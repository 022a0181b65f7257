package com.mivorio.dev616791.app946650;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: opens each launcher screen of the manifest, or the one named by
 * -Dgallery=Gallery1971xx, prints its title and thumbnail count and writes a PNG of it into
 * target/. Its name keeps it out of the test run; the README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryLauncher {
    @Test
    public void launch() throws Exception {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> screens = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcherIntent, 0);
        String wanted = System.getProperty("gallery");
        for (ResolveInfo screen : screens) {
            String name = screen.activityInfo.name;
            if (wanted == null || name.endsWith("." + wanted)) {
                show(Class.forName(name).asSubclass(Activity.class));
            }
        }
    }

    private static void show(Class<? extends Activity> screenClass) throws Exception {
        Activity activity = Robolectric.buildActivity(screenClass).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        View screen = activity.getWindow().getDecorView();
        waitForImages(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", screenClass.getSimpleName() + ".png");
        OutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println(((AppCompatActivity) activity).getSupportActionBar().getTitle() + ": "
                + grid.getChildCount() + " thumbnails, screenshot " + png.getPath());
    }

    /**
     * Lets the main looper and the image tasks finish, for at most ten seconds: an ImageView's
     * tag names the asset it still waits for.
     */
    static void waitForImages(View root) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!waitsForImage(root)) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static boolean waitsForImage(View view) {
        if (view instanceof ImageView) {
            return view.getTag() != null;
        }
        boolean waits = false;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                waits |= waitsForImage(((ViewGroup) view).getChildAt(i));
            }
        }
        return waits;
    }
}
