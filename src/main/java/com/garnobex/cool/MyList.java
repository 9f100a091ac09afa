/*
 * Reads the files directly under the public Pictures folder named by AdManager's appName, sorts
 * them by last-modified time with the newest first, and shows their paths in a PhotoGridAdapter
 * grid. The grid is given a null listener, so tapping a cell does nothing.
 */
package com.garnobex.cool;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import com.garnobex.helper.PhotoGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The creations that ResultActivity saved in Pictures/appName, newest first.
 */
public class MyList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PhotoGridAdapter.grid(this, savedFiles(), null));
    }

    ArrayList<String> savedFiles() {
        File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AdManager.getInstance().appName);
        File[] files = root.listFiles();
        ArrayList<String> paths = new ArrayList<>();
        // listFiles returns null when the folder does not exist or cannot be read, which gives an
        // empty list and an empty grid rather than a crash.
        if (files == null)
            return paths;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts in descending order: times 300, 100 and 200 come out
                // as 300, 200, 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files)
            paths.add(file.getPath());
        return paths;
    }
}
