package com.android.gallery3d.app;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the gallery as the device would, on the images and videos of a folder, and
 * prints the page stack and what the top page shows. Not run by "mvn test" (surefire skips
 * *Launcher); run it with
 * <pre>
 * mvn test -Dtest=GalleryLauncher -Dgallery.folder=/path/to/pictures
 *     [-Dgallery.action=android.intent.action.VIEW]
 *     [-Dgallery.data=content://media/external/images/media/1] [-Dgallery.type=image/*]
 *     [-Dgallery.extras=key=value,key=value] [-Dgallery.shot=/tmp/shot.png]
 * </pre>
 * Without an action it is launched from the launcher (MAIN). Extras are strings, except
 * "true"/"false" (booleans) and whole numbers (ints).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryLauncher {

    @Test
    public void start() throws Exception {
        GalleryStart start = new GalleryStart();
        String folder = System.getProperty("gallery.folder");
        if (folder != null) {
            start.addFolder(new File(folder));
        }

        String action = System.getProperty("gallery.action");
        Intent intent = action == null ? GalleryStart.launcherIntent() : new Intent(action);
        String data = System.getProperty("gallery.data");
        String type = System.getProperty("gallery.type");
        if (data != null && type != null) {
            intent.setDataAndType(Uri.parse(data), type);
        } else if (data != null) {
            intent.setData(Uri.parse(data));
        } else if (type != null) {
            intent.setType(type);
        }
        String extras = System.getProperty("gallery.extras");
        if (extras != null && !extras.isEmpty()) {
            for (String extra : extras.split(",")) {
                String[] pair = extra.split("=", 2);
                String value = pair.length > 1 ? pair[1] : "";
                if ("true".equals(value) || "false".equals(value)) {
                    intent.putExtra(pair[0], Boolean.parseBoolean(value));
                } else if (value.matches("-?\\d+")) {
                    intent.putExtra(pair[0], Integer.parseInt(value));
                } else {
                    intent.putExtra(pair[0], value);
                }
            }
        }

        start.launch(intent);
        System.out.println(start.describe());

        String shot = System.getProperty("gallery.shot");
        if (shot != null) {
            start.screenshot(new File(shot));
            System.out.println("screenshot: " + shot);
        }
    }
}
