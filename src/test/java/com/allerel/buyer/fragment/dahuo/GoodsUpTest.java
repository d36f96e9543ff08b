/*
 * Tests for the goods form and the goods list. The form checks its fields in a fixed order and
 * shows one toast per commit. Once every check passes it uploads the pictures one at a time under
 * a progress dialog and saves the item. Opened with type 2 and a goodsId it shows a saved item for
 * editing. The list shows 20 rows at first, adds the rest on a pull-up and returns to the first 20
 * on a pull-down. Picture sources are covered through the add cell's dialog, the gallery's result
 * extras and Media, a content provider registered under the media store authority that maps file
 * paths to content uris and back. The helpers idle the main looper before touching views, and
 * commit waits a second so the commit button works again.
 */
package com.allerel.buyer.fragment.dahuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.allerel.buyer.BuyerTestRunner;
import com.allerel.buyer.R;
import com.allerel.buyer.Ui;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.bean.SimpleControl;
import com.allerel.buyer.gui.AddImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(BuyerTestRunner.class)
public class GoodsUpTest {
    /**
     * The account most tests log in with; the others use their own accounts to control stalls and
     * item counts.
     */
    static final String PHONE = "13800000001";

    @Test
    public void newGoodsIsCheckedInOrderThenPicturesAreUploadedAndTheItemSaved() throws IOException {
        Activity form = openForm();
        // The building field starts with the account's first stall.
        assertEquals(Ui.server().stalls(PHONE).get(0), text(form, R.id.building));
        // Each failed commit names the first field still missing: category, then R.id.name,
        // R.id.tvPrice, R.id.tvNumber, colours, sizes, fabric, season and at last the pictures.
        commit(form, "请选商品分类");
        Ui.choose(form, Ui.server().stalls(PHONE).get(0), "大西豪>", "1F>", "1120");
        // The size chooser only toasts until a category is chosen.
        Ui.tap(form, "请选择尺码");
        assertEquals("请选择商品分类!", Ui.toast());
        Ui.choose(form, "请选择商品分类", "女装>", "T恤");
        commit(form, "请输入商品名称");
        Ui.type(form, R.id.name, "测试T恤");
        commit(form, "请正确输入价格");
        // A price of "0" is rejected the same way as an empty one.
        Ui.type(form, R.id.tvPrice, "0");
        commit(form, "请正确输入价格");
        Ui.type(form, R.id.tvPrice, "59.9");
        commit(form, "请正确输入成团量");
        Ui.type(form, R.id.tvNumber, "5");
        commit(form, "请选择颜色");
        Ui.choose(form, "请选择颜色", "大红", "黑白灰", "黑色", "确定");
        commit(form, "请选择尺寸");
        Ui.choose(form, "请选择尺码", "M", "XL", "确定");
        commit(form, "请选择面料");
        Ui.choose(form, "面料", "棉");
        commit(form, "请选择季节");
        Ui.choose(form, "季节", "夏", "秋", "确定");
        commit(form, "请上传3张以上图片");
        IntentForResult gallery = pick(form, "从相册选择");
        // Three temp files come back as the gallery's results, enough for the picture check.
        gallery.intent.putStringArrayListExtra("selector_results", pictures(3));
        Ui.returnTo(form, gallery, Ui.launch(gallery.intent));

        form.findViewById(R.id.commit).performClick();
        // Right after the commit the progress dialog counts the first of three uploads; the save
        // happens only after the uploads, so the test waits for the form to finish.
        assertEquals("正在上传1/3", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        Ui.waitUntil("saved", form::isFinishing);
        assertEquals("提交成功", Ui.toast());
        assertEquals(21, shadowOf(form).getResultCode());
        Map<String, String> item = Ui.server().item(Ui.server().itemIds(PHONE).get(0));
        // The price is sent with two decimals, so the typed 59.9 is saved as 59.90; the group size
        // is saved as typed.
        assertEquals("测试T恤 5002 102 59.90 5", String.join(" ", item.get("itemName"), item.get("supplierId"),
                item.get("category2Id"), item.get("purchasePrice"), item.get("salesOfGroup")));
        // Colours and sizes go as two groups of property id and value ids, two values each as
        // chosen, joined by ';'; other properties use the same shape with a trailing ';'.
        assertEquals("1627207:28326,28341;20509:28315,28317", item.get("salePropValues"));
        assertEquals("p1:v11;p3:v32,v33;", item.get("propValues"));
        // Every saved picture url lies under the api's goods bucket and answers HTTP 200.
        for (String picture : item.get("itemPics").split(",")) {
            assertTrue(picture, picture.startsWith(Ui.server().apiUrl() + "/bucket/goods/"));
            assertEquals(200, ((HttpURLConnection) new URL(picture).openConnection()).getResponseCode());
        }
    }

    @Test
    public void aFirstLevelCategoryWithoutASecondLeavesTheSizeAskingForACategory() {
        Activity form = openForm();
        Ui.tap(form, "请选择商品分类");
        IntentForResult picker = Ui.nextForResult(form);
        SimpleControl categories = (SimpleControl) picker.intent.getSerializableExtra("control");
        // Only the first top-level category is marked, with none of its second levels, and the
        // tree is fed back as the picker's result with code 21.
        categories.getData().get(0).setSelected(true); // 女装, none of its second levels
        shadowOf(form).callOnActivityResult(picker.requestCode, 21, new Intent().putExtra("data", categories));
        Ui.tap(form, "请选择尺码");
        assertEquals("请选择商品分类!", Ui.toast());
    }

    @Test
    public void goodsListOpensAnItemForEditingAndReloadsAfterTheSave() {
        Activity list = Ui.openTile(PHONE, "buyer123", "商品列表");
        GoodsList goods = Ui.fragment(list);
        // Waits until the list holds as many rows as the account has items.
        Ui.waitUntil("the items", () -> goods.adapter.getCount() == Ui.server().itemIds(PHONE).size());
        Map<String, String> before = Ui.server().item("7001");
        // A row shows the name, two spaces, ￥ and the price.
        String row = before.get("itemName") + "  ￥" + before.get("purchasePrice");
        Ui.tap(list, row);
        IntentForResult started = Ui.nextForResult(list);
        assertEquals("7001", started.intent.getStringExtra("goodsId"));
        // The default of 1 means a missing type extra fails this check; 2 opens the form for
        // editing.
        assertEquals(2, started.intent.getIntExtra("type", 1));
        Activity form = Ui.launch(started.intent);
        // The fields are filled after a load, so the test waits for the name before reading them.
        Ui.waitUntil("the item", () -> text(form, R.id.name).length() > 0);
        assertEquals(Arrays.asList("女人街 一楼 A001", "女装 连衣裙", before.get("itemName"), "128.00", "10", "A001-2301",
                "夏季新款，现货", "大红,黑色", "M,L"), Arrays.asList(text(form, R.id.building), text(form, R.id.tvCategory),
                text(form, R.id.name), text(form, R.id.tvPrice), text(form, R.id.tvNumber), text(form, R.id.tvNumberDk),
                text(form, R.id.desc), text(form, R.id.tvColor), text(form, R.id.tvSize)));
        for (String shown : new String[]{"修改商品", "雪纺", "夏"}) {
            assertNotNull(shown, Ui.find(form.getWindow().getDecorView(), shown));
        }
        List<String> pictures = images(form).getAllFilePath();
        assertEquals(3, pictures.size());

        // The nanoTime suffix makes the name differ from earlier runs, so the check below proves
        // this save.
        String name = "改名" + System.nanoTime() % 10000;
        Ui.type(form, R.id.name, name);
        Ui.click(form, R.id.commit);
        Ui.waitUntil("saved", form::isFinishing);
        Map<String, String> after = Ui.server().item("7001");
        assertEquals(name, after.get("itemName"));
        // Compared as sets, so only the kept pictures and not their order are checked against the
        // three the form showed.
        assertEquals(new HashSet<>(pictures), new HashSet<>(Arrays.asList(after.get("itemPics").split(","))));
        // Handing the form's result back makes the list reload and show the new name with the
        // unchanged price.
        Ui.returnTo(list, started, form);
        Ui.waitUntil("the list reloaded", () -> Ui.find(list.getWindow().getDecorView(), name + "  ￥128.00") != null);
    }

    @Test
    public void goodsListLoadsItsNextPageOnAPullUpAndItsFirstOnAPullDown() {
        // Tops the account up to at least 23 items, three more than the first page of 20.
        String phone = "13800000003";
        while (Ui.server().itemIds(phone).size() < 23) {
            Ui.server().addItem(phone, "商品" + Ui.server().itemIds(phone).size(), "10.00");
        }
        Ui.follow(Ui.login(phone, "guest123"));
        Activity list = Robolectric.buildActivity(GeneralFragmentActivity.class,
                GeneralFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), GoodsList.class)).setup().get();
        GoodsList goods = Ui.fragment(list);
        Ui.waitUntil("the first page", () -> goods.adapter.getCount() == 20);
        // Selecting the last row puts the list at its bottom before the upward drag.
        goods.listView.setSelection(19);
        pull(goods, 400, 100);
        Ui.waitUntil("the second page", () -> goods.adapter.getCount() == 23);
        // Three more rows arrive, with a toast that there is no more data.
        assertEquals("没有更多数据了", Ui.toast());
        assertEquals("商品0  ￥10.00", goods.adapter.getItem(22).toString());
        goods.listView.setSelection(0);
        // A downward drag from the top reloads the list back to the first 20 rows.
        pull(goods, 100, 450);
        Ui.waitUntil("the first page again", () -> goods.adapter.getCount() == 20);
    }

    /** Drags a finger over the list's refresh layout from one height to another. */
    static void pull(GoodsList goods, float from, float to) {
        // Idling first lets pending layout and posted work finish so the gesture hits the laid-out
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        View layout = goods.getView();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        // The first move goes 10 pixels in the drag direction, then the finger jumps to the
        // target; e.g. 400 to 100 moves through 390, 20 ms apart.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, from + Math.signum(to - from) * 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, to, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
        // Idles again so work posted by the refresh runs before the caller waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutIdEditCloses_withoutGoodsTheListIsEmpty_withoutStallsSubmitAsksForOne() {
        // An account with no stalls and no goods.
        Ui.follow(Ui.login("13800000002", "promo123"));
        Intent edit = GeneralFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), GoodsUp.class);
        // Edit mode without a goodsId: the page must finish at once during setup.
        edit.putExtra("type", 2);
        Activity closed = Robolectric.buildActivity(GeneralFragmentActivity.class, edit).setup().get();
        assertTrue(closed.isFinishing());
        Ui.waitForToast("商品不存在"); // after its error the closing page still asks for the goods "null"

        Activity list = Robolectric.buildActivity(GeneralFragmentActivity.class,
                GeneralFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), GoodsList.class)).setup().get();
        Ui.waitFor("the empty view", () -> Ui.find(list.getWindow().getDecorView(), "暂无数据，点击重试"));

        Activity form = Robolectric.buildActivity(GeneralFragmentActivity.class,
                GeneralFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), GoodsUp.class)).setup().get();
        // The R.id.other view becomes visible once the base info has loaded; only then does a
        // commit reach the stall check.
        Ui.waitUntil("the base info", () -> form.findViewById(R.id.other).getVisibility() == View.VISIBLE);
        commit(form, "请选择档口信息");
    }

    @Test
    public void selectColorMarksTheFirstGroupCountsChoicesAndNeedsOne() {
        Activity form = openForm();
        Ui.tap(form, "请选择颜色");
        IntentForResult started = Ui.nextForResult(form);
        Activity colors = Ui.launch(started.intent);
        // 200 ms of looper time lets the colour screen finish loading and mark its first group.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(Ui.find(colors.getWindow().getDecorView(), "红色系").isSelected());
        Ui.tap(colors, "确定");
        assertEquals("未选择，请选择", Ui.toast());
        Ui.tap(colors, "大红");
        Ui.tap(colors, "粉红");
        // The badge beside a group counts its chosen colours; choosing in another group keeps the
        // earlier count.
        assertEquals("2", badge(colors, "红色系"));
        Ui.tap(colors, "蓝色系");
        Ui.tap(colors, "天蓝");
        assertEquals("1", badge(colors, "蓝色系"));
        assertEquals("2", badge(colors, "红色系"));
        Ui.tap(colors, "确定");
        Ui.returnTo(form, started, colors);
        // Chosen colours come back joined by commas in the order they were tapped.
        assertEquals("大红,粉红,天蓝", text(form, R.id.tvColor));
    }

    @Test
    public void picturesComeFromCameraAlbumAndGalleryAndTheGridGrows() throws IOException {
        // Registers Media under the media store authority so the form's content uris resolve
        // through it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Activity form = openForm();
        AddImageView images = images(form);
        // The grid's height with a single row, the unit for the growth checked below.
        int oneRow = grid(form).getLayoutParams().height;

        IntentForResult camera = pick(form, "拍照");
        // The camera's output uri maps back to a path in Media; the test writes the photo there
        // before reporting RESULT_OK without data.
        String photo = Media.path(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        write(new File(photo), "photo");
        shadowOf(form).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(photo), images.getAllFilePath());

        String albumPicture = pictures(1).get(0);
        Intent album = new Intent().setData(Media.uriOf(albumPicture));
        shadowOf(form).callOnActivityResult(1, Activity.RESULT_OK, album); // the album's single pick
        shadowOf(form).callOnActivityResult(1, Activity.RESULT_OK, album); // the same picture again
        // Picking the same album picture twice adds it once.
        assertEquals(Arrays.asList(photo, albumPicture), images.getAllFilePath());

        IntentForResult gallery = pick(form, "从相册选择");
        // The gallery receives the paths already shown; adding two new ones makes four results.
        ArrayList<String> chosen = gallery.intent.getStringArrayListExtra("selector_initial_selected_list");
        chosen.addAll(pictures(2));
        gallery.intent.putStringArrayListExtra("selector_results", chosen);
        Ui.returnTo(form, gallery, Ui.launch(gallery.intent));
        assertEquals(chosen, images.getAllFilePath());
        // Four pictures make the grid twice its one-row height.
        assertEquals(2 * oneRow, grid(form).getLayoutParams().height);

        shadowOf(Looper.getMainLooper()).idle();
        grid(form).getChildAt(0).findViewById(R.id.imgDelete).performClick();
        // Deleting the first cell drops the first path, leaving the other three in order.
        assertEquals(chosen.subList(1, 4), images.getAllFilePath());
    }

    /** Opens the goods form from the main grid and waits until it shows its base info. */
    static Activity openForm() {
        // Logs in with the test account and opens the form's tile from the main grid.
        Activity form = Ui.openTile(PHONE, "buyer123", "上款");
        Ui.waitUntil("the base info", () -> text(form, R.id.building).length() > 0);
        return form;
    }

    /** Taps the grid's add cell and the picker's button; returns what the picker started. */
    static IntentForResult pick(Activity form, String button) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = grid(form);
        // The add cell is the grid's last child; its image opens the picker dialog.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.img).performClick();
        View view = Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a source closes the dialog before the picker is started.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        return Ui.nextForResult(form);
    }

    static AddImageView images(Activity form) {
        return (AddImageView) form.findViewById(R.id.addImage);
    }

    static GridView grid(Activity form) {
        // The grid is the first child of the image view.
        return (GridView) images(form).getChildAt(0);
    }

    /**
     * Each temp file holds its own name, so every picture has distinct bytes.
     */
    static ArrayList<String> pictures(int count) throws IOException {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = File.createTempFile("picture", ".jpg");
            write(file, file.getName());
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    static void write(File file, String content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
    }

    static String text(Activity activity, int id) {
        // Reads the text of a TextView by id; a view of another type fails the cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String badge(Activity colors, String group) {
        // The count badge is the R.id.tv2 view inside the parent of the group's label.
        return ((TextView) ((View) Ui.find(colors.getWindow().getDecorView(), group).getParent()).findViewById(R.id.tv2))
                .getText().toString();
    }

    static void commit(Activity form, String toast) {
        // Clicks commit and expects exactly the given toast.
        Ui.click(form, R.id.commit);
        assertEquals(toast, Ui.toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button is enabled again
    }

    /** The device's media store as the app meets it: files scanned for the camera, and the _data of an image uri. */
    public static class Media extends ContentProvider {
        /**
         * Static, so a uri made in one call resolves in later calls; a path's position in the list
         * is its uri's id.
         */
        static final List<String> files = new ArrayList<>();

        /**
         * A known path keeps its uri; the first path added gets ".../images/media/0".
         */
        static Uri uriOf(String path) {
            if (!files.contains(path)) {
                files.add(path);
            }
            return Uri.parse("content://media/external/images/media/" + files.indexOf(path));
        }

        static String path(Uri uri) {
            // Turns the uri's last segment back into a list index; an unknown id throws.
            return files.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uriOf(arg)); // scan_file
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with the _data column, which holds the file path behind the uri.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path(uri)});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the JPEG type.
            return "image/jpeg";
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
}
