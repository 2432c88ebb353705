package com.eldero.luolong;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The device's gallery: two pictures that MediaStore lists, for the app's media picker, and what is added later. */
public class Gallery extends ContentProvider {
    static File[] pictures;
    static final List<File> added = new ArrayList<>();

    static void install() {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        int[] colours = {Color.rgb(200, 60, 60), Color.rgb(60, 120, 200)};
        pictures = new File[colours.length];
        for (int i = 0; i < colours.length; i++) {
            pictures[i] = new File(dir, "picture" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(pictures[i])) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        added.clear();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** A new "picture" (a PNG) or "video" (a short MP4 file) in the gallery, as the phone's camera leaves it. */
    static File add(String kind) throws IOException {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        boolean video = kind.equals("video");
        File file = new File(dir, "added" + added.size() + (video ? ".mp4" : ".png"));
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (video) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'});
                // The phone's decoder (Robolectric's) holds the video's first frame, at the time that getFrameAtTime() asks for.
                bitmap.eraseColor(Color.rgb(150, 90, 200));
                ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 1, bitmap);
            } else {
                bitmap.eraseColor(Color.rgb(60, 180, 90));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        added.add(file);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME});
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            for (int i = 0; i < pictures.length; i++) {
                cursor.addRow(new Object[]{i + 1, pictures[i].getAbsolutePath(), pictures[i].getName()});
            }
        }
        boolean videos = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        for (File f : added) {
            if (videos == f.getName().endsWith(".mp4") && (videos || uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))) {
                cursor.addRow(new Object[]{100 + added.indexOf(f), f.getAbsolutePath(), f.getName()});
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
