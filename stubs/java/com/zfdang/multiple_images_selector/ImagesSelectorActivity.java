/* Stand-in for zfdang multiple-images-selector (com.zfdang.multiple_images_selector), which no registry
 * serves: the gallery screen that picks several images. There is no gallery grid here:
 *  - if the intent carries a string list "selector_results" (EXTRA_PATHS), those paths are returned at once
 *    (capped at selector_max_image_number);
 *  - otherwise it shows a plain checkable list of the image files found in the folder named by the string
 *    extra "selector_folder" (EXTRA_FOLDER), or else in the public Pictures and DCIM folders, skipping files
 *    smaller than selector_min_image_size bytes; the paths of selector_initial_selected_list start ticked.
 *    "确定" returns the ticked paths; back returns RESULT_CANCELED.
 * The result is RESULT_OK with the string list extra "selector_results", as ImageSelectorView reads it.
 * selector_show_camera is accepted and ignored (no camera). Register it in AndroidManifest.xml. */
package com.zfdang.multiple_images_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ImagesSelectorActivity extends Activity {
    public static final String EXTRA_MAX_NUMBER = "selector_max_image_number";
    public static final String EXTRA_MIN_SIZE = "selector_min_image_size";
    public static final String EXTRA_SHOW_CAMERA = "selector_show_camera";
    public static final String EXTRA_INITIAL_SELECTED = "selector_initial_selected_list";
    /** Result extra (ArrayList<String> of paths); as an input extra, paths to return without asking. */
    public static final String EXTRA_RESULTS = "selector_results";
    /** Input extra: folder whose images are listed. */
    public static final String EXTRA_FOLDER = "selector_folder";

    private int maxNumber;
    private ListView listView;
    private Button okButton;
    private final List<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        maxNumber = in.getIntExtra(EXTRA_MAX_NUMBER, 9);
        if (maxNumber <= 0) {
            maxNumber = Integer.MAX_VALUE;
        }
        ArrayList<String> given = in.getStringArrayListExtra(EXTRA_RESULTS);
        if (given != null) {
            finishWith(new ArrayList<String>(given.subList(0, Math.min(given.size(), maxNumber))));
            return;
        }
        ArrayList<String> initial = in.getStringArrayListExtra(EXTRA_INITIAL_SELECTED);
        long minSize = in.getIntExtra(EXTRA_MIN_SIZE, 0);
        String folder = in.getStringExtra(EXTRA_FOLDER);
        if (folder != null) {
            addImages(new File(folder), minSize);
        } else {
            addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), minSize);
            addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), minSize);
        }
        // Earlier picks stay listed (and ticked) even when they are not in the folder.
        if (initial != null) {
            for (String p : initial) {
                if (p != null && !paths.contains(p)) {
                    paths.add(0, p);
                }
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        for (int i = 0; i < paths.size(); i++) {
            if (initial != null && initial.contains(paths.get(i))) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.isItemChecked(position) && checkedPaths().size() > maxNumber) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(ImagesSelectorActivity.this, "最多选择" + maxNumber + "张图片", Toast.LENGTH_SHORT).show();
                }
                updateButton();
            }
        });
        okButton = new Button(this);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(checkedPaths());
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateButton();
    }

    private void addImages(File dir, long minSize) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File f : files) {
            if (f.isDirectory()) {
                addImages(f, minSize);
            } else if (isImage(f.getName()) && f.length() >= minSize && !paths.contains(f.getAbsolutePath())) {
                paths.add(f.getAbsolutePath());
            }
        }
    }

    private static boolean isImage(String name) {
        String n = name.toLowerCase(Locale.US);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif")
                || n.endsWith(".webp") || n.endsWith(".bmp");
    }

    private ArrayList<String> checkedPaths() {
        ArrayList<String> result = new ArrayList<String>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked != null && checked.get(i)) {
                result.add(paths.get(i));
            }
        }
        return result;
    }

    private void updateButton() {
        okButton.setText("确定(" + checkedPaths().size() + "/" + (maxNumber == Integer.MAX_VALUE ? "-" : maxNumber) + ")");
    }

    private void finishWith(ArrayList<String> result) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULTS, result);
        setResult(RESULT_OK, data);
        finish();
    }
}
