package com.garnobex.cool;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garnobex.helper.PhotoGridAdapter;
import com.garnobex.helper.SpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * The creations that ResultActivity saved in Pictures/appName, newest first.
 */
public class MyList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, 2, 2, 2));
        recyclerView.setAdapter(new PhotoGridAdapter(savedFiles(), null));
        setContentView(recyclerView);
    }

    ArrayList<String> savedFiles() {
        File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AdManager.getInstance().appName);
        File[] files = root.listFiles();
        ArrayList<String> paths = new ArrayList<>();
        if (files == null)
            return paths;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files)
            paths.add(file.getPath());
        return paths;
    }
}
