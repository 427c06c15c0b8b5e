package app.main;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/** Saves a downloaded image to the given file, off the main thread. */
public class ImageSaveTarget implements Target {

    // Picasso keeps a Target only weakly: each one is held here until its image has come or failed.
    static final Set<ImageSaveTarget> pending = new HashSet<ImageSaveTarget>();

    public final File file;

    public ImageSaveTarget(File file) {
        this.file = file;
        // The target joins the set as it is built. It leaves only through a load or failure
        // callback, so one that never gets either stays held.
        pending.add(this);
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
        pending.remove(this);
        // Picasso calls back on the main thread, so compressing and writing run on their own
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result of mkdirs is not checked. If the folder is missing, opening the
                // stream fails and the catch below runs.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Only a name ending in ".png" gives PNG. Every other name gives JPEG at
                    // quality 75, and PNG ignores the quality value.
                    bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG
                            : Bitmap.CompressFormat.JPEG, 75, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partly written file is removed, so no cut-off image is left on disk.
                    file.delete();
                }
            }
        }).start();
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        pending.remove(this);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
