/*
 * Shows a grid of entries taken from DatabaseHelper's history list. The entry "camera" starts a
 * capture into a new cache file, "gallery" starts the system picker, and any other entry is used
 * as a file path directly. Each successful choice goes through choose(), which records the path,
 * sets RESULT_OK with the photo's Uri and finishes. A non-OK result from the camera or the picker
 * returns early and leaves this screen open.
 */
package com.garnobex.cool;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.garnobex.helper.DatabaseHelper;
import com.garnobex.helper.MyApplication;
import com.garnobex.helper.PhotoGridAdapter;

import java.io.File;
import java.util.UUID;

/**
 * Chooses a photo: the camera, the system picker or a recent photo from the history. The chosen
 * photo's path is recorded and its Uri is the result's data; Back ends it cancelled.
 */
public class PhotoScreen extends AppCompatActivity implements PhotoGridAdapter.Listener {
    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_GALLERY = 2;
    DatabaseHelper history;
    File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        history = new DatabaseHelper(this);
        setContentView(PhotoGridAdapter.grid(this, history.getHistoryList(), this));
    }

    @Override
    public void onEntrySelected(String entry) {
        if (entry.equals("camera")) {
            // The capture result carries no path, so the file is kept in a field for
            // onActivityResult to read back. Its random UUID name keeps each capture in its own
            // file.
            cameraFile = new File(MyApplication.getInstance().getPreferredCacheDir(),
                    UUID.randomUUID() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, REQUEST_CAMERA);
        } else if (entry.equals("gallery")) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        } else {
            choose(entry, Uri.fromFile(new File(entry)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_CAMERA) {
            choose(cameraFile.getPath(), Uri.fromFile(cameraFile));
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            choose(pathOf(data.getData()), data.getData());
        }
    }

    /**
     * A file Uri already holds the path. Any other Uri is looked up through the DATA column of the
     * content resolver, and null is returned when there is no cursor or no row.
     */
    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    private void choose(String path, Uri uri) {
        // A null path, from a Uri that could not be resolved, is not recorded, but the Uri is
        // still sent back as the result.
        if (path != null)
            history.recordPath(path);
        setResult(RESULT_OK, new Intent().setData(uri));
        finish();
    }
}
