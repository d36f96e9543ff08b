/*
 * Robolectric tests drive the stall manager through its screens as one logged-in buyer. They
 * compare the list rows with the test server's stall rows, fill in the add form through building,
 * floor and stall pickers opened for a result, and delete rows by swiping. Most tests start from
 * openManager, which waits for the list to fill. Results pass between activities through
 * Ui.nextForResult, Ui.launch and Ui.returnTo, so each screen started for a result is launched and
 * returned before the next step reads what it produced. The static helpers read rows as the
 * adapter items' toString, wait for a save's toast, and build the swipe gesture from touch events.
 */
package com.allerel.buyer.fragment.dangkou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allerel.buyer.BuyerTestRunner;
import com.allerel.buyer.R;
import com.allerel.buyer.Ui;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.base.framework.gui.fragment.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(BuyerTestRunner.class)
public class DangKouTest {
    /**
     * The account used by openManager, and the key for Ui.server().stalls in every
     * list-versus-server comparison.
     */
    static final String PHONE = "13800000001";

    @Test
    public void managerAddsAPickedStallCheckingTheFormInOrder() {
        DangKouManager manager = openManager();
        // assertEquals on lists checks order as well as text, so the manager must show exactly the
        // server's rows in the server's order.
        assertEquals(Ui.server().stalls(PHONE), rows(manager));
        Activity list = manager.getActivity();
        Ui.tap(list, "添加档口");
        IntentForResult started = Ui.nextForResult(list);
        Activity form = Ui.launch(started.intent);
        DangKouAdd add = Ui.fragment(form);
        // The first save below expects the missing-building toast, so the form's building data
        // must be present before saving.
        Ui.waitUntil("buildings preloaded", () -> add.building != null);
        // Each failed save names the next field the form checks, in the order building, floor,
        // stall.
        save(form, "请选择大厦");
        Ui.choose(form, "请选择大厦", "大西豪");
        save(form, "请选择楼层");
        Ui.choose(form, "选择楼层", "1F");
        pickStall(form, "1120");
        Ui.choose(form, "大西豪", "女人街"); // a new building clears the floor and the stall and preloads its floors
        // Joining the two texts lets one assertion require both the floor and the stall fields to
        // be empty.
        assertEquals("", text(form, R.id.tv2) + text(form, R.id.tv3));
        save(form, "请选择楼层");
        Ui.choose(form, "选择楼层", "二楼");
        pickStall(form, "B108");
        Ui.choose(form, "二楼", "一楼"); // a new floor clears the stall and preloads its stalls
        // After the floor changes, only the stall is missing, so the check moves on to the stall
        // number.
        save(form, "请填写档口编号");

        Ui.click(form, R.id.tv3); // the floor's stalls are preloaded: the search opens at once
        IntentForResult searchStarted = Ui.nextForResult(form);
        Activity searchScreen = Ui.launch(searchStarted.intent);
        DangKouSearch search = Ui.fragment(searchScreen);
        // Before any typing, the search list holds all three of the floor's stalls.
        assertEquals(3, search.adapter.getCount());
        Ui.type(searchScreen, R.id.ed1, "A01");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the list follows the typing after 250 ms
        // The text A01 narrows the three entries to one.
        assertEquals(1, search.adapter.getCount());
        Ui.tap(searchScreen, "A015");
        // A stall picked from the list comes back with its server id in the id extra. A typed
        // stall comes back without one, as the next test checks.
        assertEquals("10103", shadowOf(searchScreen).getResultIntent().getStringExtra("id"));
        Ui.returnTo(form, searchStarted, searchScreen);

        save(form, "保存成功");
        // A successful save finishes the form with result code 21 before the result is handed back
        // to the list.
        assertEquals(21, shadowOf(form).getResultCode());
        Ui.returnTo(list, started, form);
        // The list reloads after the form's result. The wait ends when the new row shows, and then
        // the whole list must match the server again.
        Ui.waitUntil("reloaded", () -> rows(manager).contains("女人街 一楼 A015"));
        assertEquals(Ui.server().stalls(PHONE), rows(manager));
    }

    /**
     * Covers a stall that is typed rather than picked, its removal by swipe, and the refusal to
     * delete a row that has no cid.
     */
    @Test
    public void typedStallIsAddedThenDeletedByCid() {
        DangKouManager manager = openManager();
        Activity list = manager.getActivity();
        Ui.tap(list, "添加档口");
        IntentForResult started = Ui.nextForResult(list);
        Activity form = Ui.launch(started.intent);
        Ui.choose(form, "请选择大厦", "新金马");
        Ui.choose(form, "选择楼层", "三楼");
        Ui.click(form, R.id.tv3);
        IntentForResult searchStarted = Ui.nextForResult(form);
        Activity search = Ui.launch(searchStarted.intent);
        Ui.tap(search, "确定");
        // Confirming with nothing typed is refused with a toast, and the search screen stays open.
        assertEquals("请输入或选择档口名称", Ui.toast());
        // The name is taken from the clock so that repeated runs against the same server each add
        // a distinct row. The modulo keeps it to at most five digits after the T.
        String name = "T" + SystemClock.uptimeMillis() % 100000;
        Ui.type(search, R.id.ed1, name);
        Ui.tap(search, "确定");
        // A typed name returns with a null id extra.
        assertNull(shadowOf(search).getResultIntent().getStringExtra("id"));
        Ui.returnTo(form, searchStarted, search);
        save(form, "保存成功");
        Ui.returnTo(list, started, form);
        String row = "新金马 三楼 " + name;
        Ui.waitUntil("added", () -> rows(manager).contains(row));

        // The row is deleted by its position in the list as it stands now.
        swipeAndDelete(manager, rows(manager).indexOf(row));
        Ui.waitUntil("deleted", () -> !rows(manager).contains(row));
        // The server no longer lists the row, and the list matches the server as a whole.
        assertFalse(Ui.server().stalls(PHONE).contains(row));
        assertEquals(Ui.server().stalls(PHONE), rows(manager));

        // Appended last, so its position is getCount() - 1. Deleting it ends in the empty-id
        // toast.
        manager.adapter.add(new DangKouManager.StallList()); // a stall without cid
        swipeAndDelete(manager, manager.adapter.getCount() - 1);
        assertEquals("Id为空!", Ui.toast());
    }

    @Test
    public void managerShowsTheEmptyViewWithoutStalls() {
        // This account has no stalls. It opens the manager directly, because openManager waits for
        // rows that would never come.
        Ui.follow(Ui.login("13800000002", "promo123"));
        Activity screen = Robolectric.buildActivity(GeneralFragmentActivity.class,
                GeneralFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), DangKouManager.class)).setup().get();
        // The empty view's retry text shows once the load is done. After that the adapter must
        // hold no rows.
        Ui.waitFor("the empty view", () -> Ui.find(screen.getWindow().getDecorView(), "暂无数据，点击重试"));
        assertTrue(rows(Ui.fragment(screen)).isEmpty());
    }

    @Test
    public void titleBackWithoutAConsumingListenerPopsTheScreensFragmentStack() {
        FragmentActivity list = openManager().getActivity();
        // FragmentManager here is the framework's singleton, not the support manager. With its
        // back listener removed, the title's back press falls through to the activity's support
        // back stack.
        FragmentManager.getInstance().setOnBackListener(null);
        // A blank fragment tagged extra gives the back stack exactly one entry to pop.
        list.getSupportFragmentManager().beginTransaction().add(new Fragment(), "extra").addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // The clickable back control is the parent of the title's left image, not the image
        // itself.
        View back = (View) list.findViewById(R.id.title_view_left_image).getParent();
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list.getSupportFragmentManager().findFragmentByTag("extra"));
        back.performClick(); // nothing left to pop: the screen stays
        assertFalse(list.isFinishing());
    }

    /**
     * Opens the 档口管理 tile as the buyer and returns only after the list has at least one row, so
     * callers can compare it with the server at once.
     */
    static DangKouManager openManager() {
        DangKouManager manager = Ui.fragment(Ui.openTile(PHONE, "buyer123", "档口管理"));
        Ui.waitUntil("the stalls", () -> !rows(manager).isEmpty());
        return manager;
    }

    /** Opens the stall search from the form and picks the shown stall. */
    static void pickStall(Activity form, String stall) {
        Ui.click(form, R.id.tv3);
        IntentForResult started = Ui.nextForResult(form);
        Activity search = Ui.launch(started.intent);
        // The search may load its stalls after it opens, so the helper waits for the stall's text
        // before tapping it.
        Ui.waitUntil(stall, () -> Ui.find(search.getWindow().getDecorView(), stall) != null);
        Ui.tap(search, stall);
        Ui.returnTo(form, started, search);
        // The picked stall's name is written into tv3 of the form.
        assertEquals(stall, text(form, R.id.tv3));
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps 保存 and waits for the given toast, whether it reports success or a validation message,
     * then lets 2 s of looper time pass before the next save.
     */
    static void save(Activity form, String toast) {
        Ui.tap(form, "保存");
        Ui.waitForToast(toast);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the button is enabled again
    }

    /**
     * Rows are the items' toString, for example 女人街 一楼 A015. The null check gives an empty list
     * before the adapter exists.
     */
    static List<String> rows(DangKouManager manager) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; manager.adapter != null && i < manager.adapter.getCount(); i++) {
            rows.add(manager.adapter.getItem(i).toString());
        }
        return rows;
    }

    /** Swipes the row to the left, taps its 删除 and confirms. */
    static void swipeAndDelete(DangKouManager manager, int position) {
        ListView list = manager.listView;
        // Idling before and after setSelection lets the list lay out and scroll so that the target
        // row is a visible child.
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Child indices count from the first visible row: position 12 with first visible 10 is
        // child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Touches fall at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A drag from x 300 to x 100 in three events, 20 ms apart, is a 200 px leftward swipe that
        // reveals the row's 删除 action.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Ui.tap(manager.getActivity(), "删除");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定删除吗?", shadowOf(dialog).getMessage().toString());
        // The confirm action in this dialog is its neutral button.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
