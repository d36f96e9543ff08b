/*
 * Panel that offers a camera shot, a single album pick or a multi-image picker, and turns the
 * result back into a file or a path list. Each button click launches an activity for result with
 * request code 0, 1 or 2. It starts from the top fragment when one exists and otherwise from the
 * top activity, then hides itself. That host receives onActivityResult and must pass it to
 * handleActivityResult, which relies on the photoPath stored at launch time for camera shots. The
 * multi-select list lives in selectedImages, seeded by setSelectedImages and replaced or cleared
 * by each result.
 */
package com.base.common.gui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.base.common.R;
import com.base.framework.gui.activity.BaseActivity;
import com.base.common.gui.widget.dialog.KeyCodeListener;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.UriPathUtils;
import com.base.framework.AppUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ImageSelectorView extends LinearLayout implements View.OnClickListener {
    private SimpleDateFormat dateFormat;
    /**
     * Target file for the pending camera shot; set on each camera click and read back in
     * handleActivityResult when the result carries no Uri.
     */
    private String photoPath;
    private KeyCodeListener visibilityListener;
    /**
     * Chooses which album branch onClick takes: false opens the system picker for one image, true
     * opens the multi-image selector. Set through setSelectMulite.
     */
    private boolean selectMultiple = false;
    private ArrayList<String> selectedImages;

    public ImageSelectorView(Context context) {
        this(context, null);
    }

    public ImageSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // "HH" is the 24-hour clock, so photos taken twelve hours apart get different names.
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // The root of the inflated layout also gets this listener, so a tap outside the three
        // buttons falls through every branch of onClick and only hides the panel.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_image_selector, null);
        view.setOnClickListener(this);
        view.findViewById(R.id.image_selector_button_photograph).setOnClickListener(this);
        view.findViewById(R.id.image_selector_button_album).setOnClickListener(this);
        view.findViewById(R.id.image_selector_button_cancel).setOnClickListener(this);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        try {
            if (id == R.id.image_selector_button_photograph) { //拍摄
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The storage directory is joined to "image" with no separator added, so the photo
                // lands in an image subfolder only when that directory string ends with one.
                photoPath = String.format("%simage/%s.jpg", AppUtils.getStorageDir(getContext()),
                        dateFormat.format(System.currentTimeMillis()));
                File fileDir = new File(String.format("%simage", AppUtils.getStorageDir(getContext())));
                // The camera app writes straight to the EXTRA_OUTPUT file, so the folder has to
                // exist before the intent starts.
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                intent.putExtra("orientation", 0);
                // Starting from the fragment lets its onActivityResult receive code 0; whichever
                // host receives it must forward the result to handleActivityResult.
                if (FragmentManager.getInstance().getTopFragment() != null) {
                    FragmentManager.getInstance().getTopFragment().startActivityForResult(intent, 0);
                } else {
                    BaseActivity.getTopActivity().startActivityForResult(intent, 0);
                }
            } else if (id == R.id.image_selector_button_album && !selectMultiple) { //相册
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                if (FragmentManager.getInstance().getTopFragment() != null) {
                    FragmentManager.getInstance().getTopFragment().startActivityForResult(intent, 1);
                } else {
                    BaseActivity.getTopActivity().startActivityForResult(intent, 1);
                }
            } else if (id == R.id.image_selector_button_album && selectMultiple) {
                // The selector gets the current selectedImages as its starting selection, so
                // reopening it keeps earlier picks.
                Intent intent = new Intent(getContext(), ImagesSelectorActivity.class);
                // max number of images to be selected 最大的图片选择数目
                intent.putExtra("selector_max_image_number", 50);
                // min size of image which will be shown;  to filter tiny images (mainly icons) 应该显示的最小的图片尺寸;过滤一些小图标
                intent.putExtra("selector_min_image_size", 100000);
                // show camera or not 是否显示相机
                intent.putExtra("selector_show_camera", false);
                // pass current selected images as the initial value
                intent.putStringArrayListExtra("selector_initial_selected_list", selectedImages);
                if (FragmentManager.getInstance().getTopFragment() != null) {
                    FragmentManager.getInstance().getTopFragment().startActivityForResult(intent, 2);
                } else {
                    BaseActivity.getTopActivity().startActivityForResult(intent, 2);
                }
            }
            // Runs after any handled click, cancel included, so every click hides the panel; when
            // an exception skips this line the panel stays visible and only the toast appears.
            setVisibility(INVISIBLE);
        } catch (Exception e) {
            // Any exception from building the path or starting the activity lands here, for
            // example when no activity can handle the intent, and a permission message is shown.
            ToastUtils.showText("没有相关权限");
        }
    }

    /**
     * Returns the chosen or captured file for request codes 0 and 1; returns null for request code
     * 2, where the list is read through getSelectedImages. Any call clears the previous multi-select list
     * first, even a cancelled one.
     */
    public File handleActivityResult(int requestCode, int resultCode, Intent data) {
        File resultFile = null;
        selectedImages = null;
        // A cancelled result returns before any branch, leaving selectedImages null as set just
        // above.
        if (resultCode == Activity.RESULT_CANCELED) {
            return null;
        }
        if (2 == requestCode) {
            selectedImages = data
                    .getStringArrayListExtra("selector_results");
        } else {
            // The album picker puts the chosen image in data.getData(); the camera, given
            // EXTRA_OUTPUT, usually returns no Uri, so the file path saved at launch is used
            // instead.
            Uri uri = (data != null && data.getData() != null) ? data.getData() : Uri.fromFile(new File(
                    photoPath));
            // The content or file Uri is resolved to a filesystem path before it is wrapped in a
            // File.
            String path = UriPathUtils.getPath(getContext(), uri);
            resultFile = new File(path);
        }
        return resultFile;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every visibility change, including the hide done in onClick, is reported to the listener
        // when one is set.
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    public void setListener(KeyCodeListener listener) {
        visibilityListener = listener;
    }

    public void setSelectMulite(boolean isSelectMulite) {
        selectMultiple = isSelectMulite;
    }

    public void setSelectedImages(ArrayList<String> selectedImages) {
        this.selectedImages = selectedImages;
    }

    public ArrayList<String> getSelectedImages() {
        return selectedImages;
    }


}
