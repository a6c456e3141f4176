/*
 * Serves generated 8x8 PNG files through a content provider registered under the MediaStore
 * authority, so code that lists or opens device images sees them. install fills the shared static
 * file list and then registers the provider. query and openFile read that list, using each file's
 * position as its id. install has to run before the code under test queries images, and a later
 * call clears and replaces the earlier files.
 */
package com.torrorex.aromatus;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/** The device's pictures, as MediaStore's provider lists and opens them: each one a PNG file. */
public class DeviceImages extends ContentProvider {

    /**
     * Static, so the provider instance Robolectric creates reads the files that install wrote. A
     * file's index in this list is its id.
     */
    private static final List<File> files = new ArrayList<>();

    /** Registers the provider with the given number of pictures and gives their addresses. */
    static List<Uri> install(int count) throws IOException {
        files.clear();
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The id is taken before the file is added, so it equals the index the file will get.
            // For three pictures the URIs end in /0, /1 and /2.
            uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
            files.add(png());
        }
        // Registered under MediaStore's authority only after the list is filled.
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
        return uris;
    }

    static File png() throws IOException {
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        // A new BufferedImage starts all zero, so each file is an all-black 8x8 RGB PNG in its own
        // temp file, deleted when the JVM exits.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    static File file(int index) {
        return files.get(index);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        for (int i = 0; i < files.size(); i++) {
            // The whole-collection URI lists every file. An id URI lists only the file at that
            // index. Because of the short-circuit, parseId runs only on URIs other than the
            // collection.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(uri) == i) {
                cursor.addRow(new Object[]{i, files.get(i).getAbsolutePath(), "Camera"});
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // The URI's id is used directly as the list index. The file is opened read-only.
        return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        // Reports successful loading. Nothing needs setting up, since all data lives in the static
        // list.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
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
