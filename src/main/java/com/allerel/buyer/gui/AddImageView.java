/*
 * Shows a grid of image paths followed by one trailing "add" cell, and lets the user grow the list
 * with a multi-select image picker or shrink it with per-cell delete buttons. The host must pass
 * its activity results to handlePickResult, which either appends a camera file or replaces the
 * list with the picker's selection. The adapter's items list is the only state. Every change to it
 * resizes the grid and then notifies the grid. The grid is not attached until the first layout
 * that changes this view's bounds, because sizing it needs the real width.
 */
package com.allerel.buyer.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.common.ImageLoader;
import com.base.common.gui.widget.dialog.ImageSelectorDialog;
import com.base.common.tools.DisplayUtil;
import com.allerel.buyer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddImageView extends LinearLayout {

    private GridView gridView;
    private Adapter adapter;
    /**
     * Cell size in pixels, used both as the column width and as the row height when the grid's
     * height is computed.
     */
    private int columnWidth = DisplayUtil.dpToPx(95);
    /**
     * Created once and reused: before each show it receives the current paths, and afterwards
     * handlePickResult reads its result back.
     */
    ImageSelectorDialog imagePicker;

    public AddImageView(Context context) {
        this(context, null);
    }

    public AddImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Builds the grid and adapter but does not add the grid to this layout; updateGridSize does
     * that on the first call.
     */
    private void initView() {
        final int padding = DisplayUtil.dpToPx(5);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        gridView = new GridView(getContext());
        adapter = new Adapter();
        gridView.setAdapter(adapter);
        gridView.setColumnWidth(columnWidth);
        imagePicker = new ImageSelectorDialog(getContext());
        imagePicker.getImageSelectorView().setSelectMulite(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Resizing only when this view's bounds changed keeps ordinary layout passes from redoing
        // the grid sizing.
        if (changed) {
            updateGridSize();
        }
    }

    /**
     * The column count is how many whole cells fit in the width minus 10 dp. The height is enough
     * whole rows for every cell, including the add cell, so the grid never needs to scroll.
     * Example: if dpToPx(95) is 285 and dpToPx(10) is 30, a 1080 px view gives (1080-30)/285 = 3
     * columns. Four images give 5 cells, so ceil(5/3) = 2 rows and a height of 570 px.
     */
    private void updateGridSize() {
        int numColumns;
        numColumns = (getWidth() - DisplayUtil.dpToPx(10)) / columnWidth;
        gridView.setNumColumns(numColumns);
        int height = (int) Math.ceil(adapter.getCount() / (float) numColumns) * columnWidth;
        // Null params mean the grid has not been added yet. The first call attaches it, and later
        // calls only update its width and height.
        if (gridView.getLayoutParams() == null) {
            LayoutParams params = new LayoutParams(columnWidth * numColumns, height);
            addView(gridView, params);
        } else {
            LayoutParams params = (LayoutParams) gridView.getLayoutParams();
            params.width = columnWidth * numColumns;
            params.height = height;
            gridView.setLayoutParams(params);
        }
    }

    /**
     * Each element is stored by its toString() value. A null list is ignored, and duplicates are
     * dropped by addItem.
     */
    public void addImages(ArrayList<? extends Object> images) {
        if (adapter != null && images != null) {
            for (Object img : images) {
                adapter.addItem(img.toString());
            }
        }
    }

    /**
     * If the picker returns a camera file, its path is appended. Otherwise the picker's selected
     * list replaces all current items rather than being added to them.
     */
    public void handlePickResult(int requestCode, int resultCode, Intent data)  {
        File camare = imagePicker.getImageSelectorView().handleActivityResult(requestCode, resultCode, data);
        if (camare != null) {
            String path = camare.getAbsolutePath();
            adapter.addItem(path);
        } else if(imagePicker.getImageSelectorView().getSelectedImages() != null){
            adapter.addItem(imagePicker.getImageSelectorView().getSelectedImages());
        }
    }

    public List<String> getAllFilePath() {
        // Returns the adapter's own list object, not a copy; the add cell is not part of it.
        return adapter.items;
    }

    /**
     * Each position below items.size() is an image cell, and the single extra position at the end
     * is the add cell.
     */
    class Adapter extends BaseAdapter {

        ArrayList<String> items = new ArrayList<>();

        private Adapter() {
        }

        @Override
        public int getCount() {
            // The extra 1 is the add cell, so the count is at least 1 even with no images.
            return items.size() + 1;
        }

        @Override
        public String getItem(int i) {
            // The add position has no path, so it maps to null.
            return i < items.size() ? items.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_add_img, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
            ImageView imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
            // Cleared first because a recycled convertView may have been the other kind of cell
            // and still carry its delete button or click listener.
            imgDelete.setVisibility(View.GONE);
            imageView.setOnClickListener(null);
            if (position == getCount() - 1) {
                imageView.setImageResource(R.drawable.img_dahuo_add);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker is seeded with the current paths so they show as already
                        // selected, and its selection later replaces items in handlePickResult.
                        imagePicker.getImageSelectorView().setSelectedImages(items);
                        imagePicker.show();
                    }
                });
            } else {
                ImageLoader.getInstance().display(imageView, getItem(position));
                imgDelete.setVisibility(VISIBLE);
                imgDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the position captured when the cell was bound; remove ignores
                        // positions at or past items.size().
                        remove(position);
                    }
                });
            }
            return convertView;
        }

        /**
         * A path already in the list is ignored, and then no resize or notify happens.
         */
        public void addItem(String path) {
            if (!items.contains(path)) {
                items.add(path);
                updateGridSize();
                notifyDataSetChanged();
            }
        }

        public void remove(int pos) {
            if (pos < items.size()) {
                items.remove(pos);
                updateGridSize();
                notifyDataSetChanged();
            }
        }

        /**
         * Replaces the whole list instead of appending, and keeps any duplicates inside itemPaths.
         */
        public void addItem(ArrayList<String> itemPaths) {
            items.clear();
            items.addAll(itemPaths);
            updateGridSize();
            notifyDataSetChanged();
        }
    }
}
