/*
 * Tests for the one-level select screen that shows a control tree's children as a list (style 0)
 * or as cards (style 1). In single-choice mode a tap submits. A child that has children of its own
 * opens another level of the same screen for result, and what is chosen there comes back and marks
 * that child. In multiple-choice mode taps only mark, and the confirm button submits or toasts
 * when nothing is marked. open passes a Node tree in the "control" extra; result requires the
 * screen to have finished with code 21 and reads the returned tree from the "data" extra. Both
 * pass the intent through Ui.parcel, so the asserted tree is the one read back from the intent.
 */
package com.allerel.buyer.fragment.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.allerel.buyer.BuyerTestRunner;
import com.allerel.buyer.Ui;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.bean.SimpleControl;
import com.allerel.buyer.fragment.common.MonoLayerSelectFragment.StyleControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(BuyerTestRunner.class)
public class MonoLayerSelectFragmentTest {

    @Test
    public void singleChoiceSubmitsOnTapAndTheSubtreeReturnsUpTheChain() {
        // The root is single choice in list style; A is single choice with leaves a1 and a2; B is
        // a leaf.
        Activity top = open(new Node("根", true, 0, new Node("A", true, 0, new Node("a1"), new Node("a2")), new Node("B")));
        Ui.tap(top, "A");
        IntentForResult next = Ui.nextForResult(top);
        // Only the low 16 bits are compared, so any bits placed above them do not matter; the
        // first child level is asked for with request code 0.
        assertEquals(0, next.requestCode & 0xFFFF);
        Activity level2 = Ui.launch(next.intent);
        Ui.tap(level2, "a2");
        Ui.returnTo(top, next, level2);
        Node chosen = result(top);
        // a2 is marked in A's subtree and A is marked at the top: the lower level's choice returns
        // up the chain and the top level submits on its own.
        assertTrue(chosen.children.get(0).isSelected() && chosen.children.get(0).children.get(1).isSelected());
        assertFalse(chosen.children.get(1).isSelected() || chosen.children.get(0).children.get(0).isSelected());

        // opened again with that choice, going back from A's level keeps A marked
        Activity again = open(chosen);
        Ui.tap(again, "A");
        next = Ui.nextForResult(again);
        Activity back = Ui.launch(next.intent);
        // Going back from A's level without a new tap still reports back; A stays marked because
        // a2 stays chosen, and the top level does not finish.
        back.onBackPressed();
        Ui.returnTo(again, next, back);
        assertTrue(Ui.find(again.getWindow().getDecorView(), "A").isSelected());
        assertFalse(again.isFinishing());
    }

    @Test
    public void multipleChoiceNeedsConfirmAndBackUnmarksAParentWithNothingChosen() {
        // The root is multiple choice; A has the single leaf a1, and B and C are leaves.
        Activity top = open(new Node("根", false, 0, new Node("A", true, 0, new Node("a1")), new Node("B"), new Node("C")));
        Ui.tap(top, "确定");
        assertEquals("请选择", Ui.toast());
        Ui.tap(top, "A");
        IntentForResult next = Ui.nextForResult(top);
        Activity level2 = Ui.launch(next.intent);
        // Going back from A's level with nothing chosen under A leaves A unmarked.
        level2.onBackPressed();
        Ui.returnTo(top, next, level2);
        assertFalse(Ui.find(top.getWindow().getDecorView(), "A").isSelected());
        Ui.tap(top, "B");
        Ui.tap(top, "C");
        // In multiple mode marking B and C does not close the screen; only confirm does.
        assertFalse(top.isFinishing());
        Ui.tap(top, "确定");
        Node chosen = result(top);
        assertEquals(Arrays.asList(false, true, true), Arrays.asList(chosen.children.get(0).isSelected(),
                chosen.children.get(1).isSelected(), chosen.children.get(2).isSelected()));
    }

    @Test
    public void cardStyleSubmitsASingleTapAndConfirmsMultipleCards() {
        // Style 1 is the card layout; single choice submits on the tap on M.
        Activity single = open(new Node("尺码", true, 1, new Node("S"), new Node("M")));
        Ui.tap(single, "M");
        assertTrue(result(single).children.get(1).isSelected());

        Activity multiple = open(new Node("尺码", false, 1, new Node("S"), new Node("M"), new Node("L")));
        // Confirm with no card marked toasts and does not submit.
        Ui.tap(multiple, "确定");
        assertEquals("请选择", Ui.toast());
        Ui.tap(multiple, "S");
        Ui.tap(multiple, "L");
        Ui.tap(multiple, "确定");
        Node chosen = result(multiple);
        assertTrue(chosen.children.get(0).isSelected() && chosen.children.get(2).isSelected());
        assertFalse(chosen.children.get(1).isSelected());
    }

    /**
     * Builds the screen's container intent for MonoLayerSelectFragment with the tree in "control",
     * then launches it.
     */
    static Activity open(Node control) {
        Intent intent = GeneralFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), MonoLayerSelectFragment.class);
        intent.putExtra("control", control);
        return Ui.launch(Ui.parcel(intent));
    }

    /**
     * The picker must be finishing with result code 21 before its result intent is read.
     */
    static Node result(Activity picker) {
        assertTrue(picker.isFinishing());
        assertEquals(21, shadowOf(picker).getResultCode());
        return (Node) Ui.parcel(shadowOf(picker).getResultIntent()).getSerializableExtra("data");
    }

    /** A plain tree node as the app's controls are: a name, single or multiple choice, list or card style. */
    static class Node extends SimpleControl {
        /**
         * Returned by getTitle, getData and the other overrides so the screen sees name, choice
         * mode, style and children.
         */
        final String name;
        final boolean single;
        final int style;
        ArrayList<Node> children;

        Node(String name) {
            this(name, true, 0);
        }

        /**
         * With no children the list stays null rather than empty, so leaves carry no data list.
         */
        Node(String name, boolean single, int style, Node... children) {
            this.name = name;
            this.single = single;
            this.style = style;
            // Copied into a new ArrayList because getData and setData work with ArrayList.
            this.children = children.length == 0 ? null : new ArrayList<>(Arrays.asList(children));
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public boolean isSingle() {
            return single;
        }

        @Override
        public int getStyleType() {
            return style;
        }

        @Override
        public ArrayList<Node> getData() {
            return children;
        }

        /**
         * The unchecked cast stores any StyleControl list as a Node list; an element of another
         * type fails only when it is read as a Node.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void setData(ArrayList<? extends StyleControl> data) {
            children = (ArrayList<Node>) data;
        }

        @Override
        public void setItem(int index, StyleControl control) {
            // Replaces the child at index in place, so the tree keeps its identity when a lower
            // level returns.
            children.set(index, (Node) control);
        }
    }
}
