/*
 * Finds the launcher activity declared for this package, builds it with Robolectric and settles
 * it. It prints the server address and the seeded account, then every visible text and field on
 * the first screen. Finally it draws the window into a bitmap and writes it as a PNG.
 */
package com.quavito.conference;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the stand-in server, points the app at it, launches the
 * manifest's launcher activity, prints what the first screen shows and saves it as
 * target/first-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that answers the launcher intent within this package.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> first = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(first, launcher).setup().get();
        settle();

        System.out.println("Server: " + server.baseUrl() + "  (seeded account " + EMAIL + " / " + PASSWORD + ")");
        System.out.println("Screen: " + first.getSimpleName());
        print(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // The bitmap matches the window size set by the qualifiers, 360 by 640 dp at xhdpi, that
        // is 720 by 1280 pixels. Native graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws.
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    static void print(View v) {
        // A hidden view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // EditText extends TextView, so it is checked first to print its hint instead of its text;
        // empty text views are left out.
        if (v instanceof EditText) {
            System.out.println("  [field " + name(v) + "] hint \"" + ((EditText) v).getHint() + "\"");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  [text " + name(v) + "] \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    static String name(View v) {
        // Ids whose top byte is 0x7f belong to the app's own resources and get their entry name;
        // framework ids and views with no id print "-".
        return v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "-";
    }
}
