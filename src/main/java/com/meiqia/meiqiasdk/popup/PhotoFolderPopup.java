/*
 * Full-screen drop-down that lists image folders with a thumbnail, name and image count, and
 * reports the tapped folder's position to an OnFolderChangeListener. The base constructor calls
 * initViews, bindListeners and configure, which creates the adapter; setFolders then supplies the
 * data. show slides the list down from above while fading the dimmed root in. dismiss plays the
 * reverse animation, notifies the listener, and closes the window 300 ms later. selectedIndex
 * remembers the last tapped row so that tapping the same row again only closes the popup.
 */
package com.meiqia.meiqiasdk.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meiqia.meiqiasdk.R;
import com.meiqia.meiqiasdk.imageloader.ImageLoader;
import com.meiqia.meiqiasdk.model.ImageFolder;
import com.meiqia.meiqiasdk.util.ScreenUtils;
import com.meiqia.meiqiasdk.widget.MQImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中图片所在文件夹的弹出框
 */
public class PhotoFolderPopup extends BasePopupWindow implements AdapterView.OnItemClickListener {

    private LinearLayout rootLayout;
    private ListView listView;

    private FolderAdapter adapter;
    private OnFolderChangeListener listener;
    private int selectedIndex;

    public interface OnFolderChangeListener {
        void onSelected(int selectedIndex);

        void onDismiss();
    }

    public PhotoFolderPopup(Activity activity, View anchorView, OnFolderChangeListener listener) {
        super(activity, R.layout.mq_pw_photo_folder, anchorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Assigned after the base constructor has already run the setup hooks, so those hooks
        // cannot use the listener.
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        rootLayout = findView(R.id.root_ll);
        listView = findView(R.id.content_lv);
    }

    @Override
    protected void bindListeners() {
        rootLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void configure() {
        setAnimationStyle(android.R.style.Animation);
        // Replaces the transparent background set by the base class with a semi-transparent black
        // one.
        setBackgroundDrawable(new ColorDrawable(0x90000000));
        adapter = new FolderAdapter();
        listView.setAdapter(adapter);
    }

    public void setFolders(ArrayList<ImageFolder> folders) {
        adapter.setFolders(folders);
    }

    public void show() {
        showAsDropDown(anchorView);
        // With duration 0 the list jumps up by the window height at once, and the next call slides
        // it back to 0 over 300 ms. decorView must be non-null here.
        ViewCompat.animate(listView).translationY(-decorView.getHeight()).setDuration(0L).start();
        ViewCompat.animate(listView).translationY(0.0F).setDuration(300L).start();
        ViewCompat.animate(rootLayout).alpha(0.0F).setDuration(0L).start();
        ViewCompat.animate(rootLayout).alpha(1.0F).setDuration(300L).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener hears only changes. Because selectedIndex starts at 0, tapping row 0 before
        // any other tap, or tapping the current row, just dismisses.
        if (listener != null && selectedIndex != position) {
            listener.onSelected(position);
        }
        selectedIndex = position;
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // Taps on the dimmed area outside the list land on root_ll and close the popup. Row taps
        // go to onItemClick instead.
        if (view.getId() == R.id.root_ll) {
            dismiss();

        }
    }

    @Override
    public void dismiss() {
        // The list slides up by the window height while the root fades from 1 to 0, both over 300
        // ms.
        ViewCompat.animate(listView).translationY(-decorView.getHeight()).setDuration(300L).start();
        ViewCompat.animate(rootLayout).alpha(1.0F).setDuration(0L).start();
        ViewCompat.animate(rootLayout).alpha(0.0F).setDuration(300L).start();
        // The listener is notified when the closing animation starts, not when the window actually
        // closes.
        if (listener != null) {
            listener.onDismiss();
        }
        // 动画结束后再真正关闭弹出框
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is the real PopupWindow close. The 300 ms delay matches the animations
                // above.
                PhotoFolderPopup.super.dismiss();
            }
        }, 300);
    }

    /**
     * Adapter over the folder list. Thumbnails are square at one tenth of the screen width, e.g. a
     * 1080 px screen gives 108 × 108.
     */
    private class FolderAdapter extends BaseAdapter {
        private List<ImageFolder> folders;
        private int thumbHeight;
        private int thumbWidth;

        public FolderAdapter() {
            this.folders = new ArrayList<ImageFolder>();
            // activity is set in setupWindow before configure creates this adapter, so it is
            // already available here.
            thumbWidth = ScreenUtils.getScreenWidth(activity) / 10;
            thumbHeight = thumbWidth;
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        public ImageFolder getFolder(int position) {
            return folders.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getFolder(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Each row view is inflated once and then reused. The holder stored as its tag avoids
            // repeated findViewById calls.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mq_item_photo_folder, viewGroup, false);
                holder = new ViewHolder();
                holder.photo = (MQImageView) view.findViewById(R.id.photo_iv);
                holder.nameView = (TextView) view.findViewById(R.id.name_tv);
                holder.countView = (TextView) view.findViewById(R.id.count_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ImageFolder folder = getFolder(position);
            holder.nameView.setText(folder.name);
            holder.countView.setText(String.valueOf(folder.getImageCount()));
            ImageLoader.display(activity, holder.photo, folder.path, R.drawable.mq_ic_holder_light, R.drawable.mq_ic_holder_light, thumbWidth, thumbHeight, null);
            return view;
        }

        private class ViewHolder {
            public MQImageView photo;
            public TextView nameView;
            public TextView countView;
        }

        public void setFolders(ArrayList<ImageFolder> folders) {
            // A non-null list replaces the current one by reference. null empties the existing
            // list instead, so folders itself never becomes null.
            if (folders != null) {
                this.folders = folders;
            } else {
                this.folders.clear();
            }
            notifyDataSetChanged();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
