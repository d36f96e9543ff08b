/*
 * Builds an add-stall form in which the user picks a building, then a floor, then types or
 * searches a stall number, and then posts the result to the server. The building, floor and stall
 * fields each hold a server-fetched list with its selection state. They are filled by requestList
 * and replaced by the pickers' results in onActivityResult. A pick only works once the level above
 * it has a selection: floors are requested with the chosen building's id, and stalls with the
 * chosen floor's id. Choosing a building clears the floor and stall and prefetches floors.
 * Choosing a floor clears the stall and prefetches stalls.
 */
package com.allerel.buyer.fragment.dangkou;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewHelper;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.allerel.buyer.R;
import com.allerel.buyer.api.ApiEndpoints;
import com.allerel.buyer.api.FragmentRequestCallback;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.bean.SimpleControl;
import com.allerel.buyer.bean.SimpleSelect;
import com.allerel.buyer.fragment.common.MonoLayerSelectFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class DangKouAdd extends BuyerFragment implements View.OnClickListener {
    private TextView buildingView;
    private TextView floorView;
    private TextView stallView;
    /**
     * Set only when a stall is returned from the search screen. A typed stall number alone leaves
     * it null, so save then omits the stallId field.
     */
    private String stallId;
    Item building;
    Item floor;
    Item stall;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(getBaseActivity());
        titleViewBuilder.setTitle("添加档口")
                .setDefaultStyle()
                .setLeftImage(R.drawable.icon_arrow_left);
        titleViewBuilder
                .setRightText("保存")
                .setRightButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disables the save button for two seconds so that a double tap does not
                        // post the same stall twice.
                        ViewHelper.disableTemporarily(view, 2000);
                        save();
                    }
                });
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(getContext(), titleViewBuilder.getTitleView(),
                inflater.inflate(R.layout.fm_dang_kou_add, null), null, null, null);
        refreshLoadLayout.setTitleLineVisible(true);
        return refreshLoadLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buildingView = (TextView) view.findViewById(R.id.tv1);
        buildingView.setOnClickListener(this);
        floorView = (TextView) view.findViewById(R.id.tv2);
        floorView.setOnClickListener(this);
        stallView = (TextView) view.findViewById(R.id.tv3);
        stallView.setOnClickListener(this);
    }


    final void save() {
        JsonObject json = new JsonObject();
        // Uses the first selected building's id. A null list or an empty selection stops the save
        // with a toast, and so does an empty stall number checked below.
        if (building != null && !SimpleSelect.getSelected(building.getData()).isEmpty()) {
            json.addProperty("buildingId", ((SimpleControl) SimpleSelect.getSelected(building.getData()).get(0)).getId());
        } else {
            ToastUtils.showText("请选择大厦");
            return;
        }
        if (floor != null && !SimpleSelect.getSelected(floor.getData()).isEmpty()) {
            json.addProperty("floorId", ((SimpleControl) SimpleSelect.getSelected(floor.getData()).get(0)).getId());
        } else {
            ToastUtils.showText("请选择楼层");
            return;
        }
        String num = stallView.getText().toString();
        if (TextUtils.isEmpty(num)) {
            ToastUtils.showText("请填写档口编号");
            return;
        }

        json.addProperty("stallName", num);
        if (!TextUtils.isEmpty(stallId))
            json.addProperty("stallId", stallId);
        // The JSON object is turned into URL parameters and sent as the request body. Only on
        // success is result 21 set and the screen closed.
        NetUtils.newPoster(getBaseActivity()).setStringEntity(JsonUtils.toUrlParams(json))
                .send(ApiEndpoints.supplierAddUrl,
                        new FragmentRequestCallback(this, true, null) {
                            @Override
                            protected void onSuccess(ObjectContainer container) {
                                ToastUtils.showText("保存成功");
                                DangKouAdd.this.getBaseActivity().setResult(21);
                                DangKouAdd.this.finishActivity();
                            }
                        });
    }

    @Override
    protected void onContentReady() {
        // Prefetches the building list with code 1, so the first tap on the building field can
        // open the picker straight away.
        requestList(ApiEndpoints.supplierBuildingListUrl, 1);
    }

    /**
     * The which code picks both the result class and the field to store. Codes 1 and 3 give
     * Building, 2 and 4 give Floor, and 5 and 6 give DangKou. Odd codes 3, 4 and 6 are user taps,
     * so the picker opens once the data arrives. Codes 1, 2 and 5 only prefetch.
     */
    private void requestList(String url, final int which/*1为获取大厦，2为获取楼层*/) {
        Class cls = Building.class;
        if (which == 2 || which == 4)
            cls = Floor.class;
        else if (which == 5 || which == 6)
            cls = DangKou.class;
        NetUtils.newGetter(getBaseActivity())
                .send(url, new FragmentRequestCallback(this, true, cls) {
                    @Override
                    public void onData(Object o) {
                        if (which == 1 || which == 3)
                            building = (Item) o;
                        else if (which == 2 || which == 4)
                            floor = (Item) o;
                        else if (which == 5 || which == 6)
                            stall = (Item) o;
                        // The null checks stop pickBuilding or pickFloor from calling requestList
                        // again after the data has arrived. Without them the calls could loop.
                        if (which == 3 && building != null) {
                            pickBuilding();
                            return;
                        }
                        if (which == 4 && floor != null) {
                            pickFloor();
                            return;
                        }
                        if (which == 6 && stall != null)
                            pickStall();
                    }

                    @Override
                    public void onEmptyData() {

                    }
                });
    }

    private void loadFloors(int which) {
        // The toast appears only for a tap (code 4). A prefetch (code 2) with no building fails
        // silently.
        if (building == null) {
            if (which == 4)
                ToastUtils.showText("请选择大厦");
            return;
        }

        ArrayList selected = SimpleSelect.getSelected(building.getData());
        if (selected.isEmpty())
            return;
        // Floors are requested only for the first selected building. Its id comes from Item.getId,
        // which returns cid.
        requestList(ApiEndpoints.supplierFloorListUrl + "?buildingId=" + ((Item) selected.get(0)).getId(), which);
    }

    private void loadStalls(int which) {
        // Same rule as loadFloors: code 6 (tap) warns about the missing floor, and code 5
        // (prefetch) returns silently.
        if (floor == null) {
            if (which == 6)
                ToastUtils.showText("请选择楼层");
            return;
        }
        ArrayList selected = SimpleSelect.getSelected(floor.getData());
        if (selected.isEmpty())
            return;
        requestList(ApiEndpoints.supplierGetStallsUrl + "?floorId=" + ((Item) selected.get(0)).getId(), which);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv1) {
            pickBuilding();
        } else if (view.getId() == R.id.tv2) {
            pickFloor();
        } else if (view.getId() == R.id.tv3) {
            pickStall();
        }
    }

    /**
     * When the list is not loaded yet, this fetches it with code 3, and onData calls back here to
     * open the picker. Otherwise it sends the current list, selection included, to the
     * single-select screen under request 12.
     */
    final void pickBuilding() {
        if (building == null)
            requestList(ApiEndpoints.supplierBuildingListUrl, 3);
        else {
            Intent intent = GeneralFragmentActivity.createIntent(getBaseActivity(), MonoLayerSelectFragment.class);
            intent.putExtra("control", building);
            startActivityForResult(intent, 12);
        }
    }

    final void pickFloor() {
        if (floor == null)
            loadFloors(4);
        else {
            Intent intent = GeneralFragmentActivity.createIntent(getBaseActivity(), MonoLayerSelectFragment.class);
            intent.putExtra("control", floor);
            startActivityForResult(intent, 13);
        }
    }

    /**
     * Unlike building and floor, stalls open a search screen, and that screen returns plain name
     * and id strings.
     */
    final void pickStall() {
        if (stall == null)
            loadStalls(6);
        else {
            Intent intent = GeneralFragmentActivity.createIntent(getBaseActivity(), DangKouSearch.class);
            intent.putExtra("control", stall);
            startActivityForResult(intent, 14);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null data intent decides whether a result is applied. The resultCode is not
        // checked.
        if (requestCode == 12 && data != null) {
            building = (Item) data.getSerializableExtra("data");
            // Shows the first selected building's name through Item.toString.
            buildingView.setText(SimpleSelect.getSelected(building.getData()).get(0).toString());
            // Everything below the building depends on it, so the floor and stall are reset.
            // Floors for the new building are then prefetched with code 2.
            floor = null;
            floorView.setText("");
            floorView.setHint("选择楼层");
            stall = null;
            stallId = null;
            stallView.setText("");
            stallView.setHint("档口编号");
            loadFloors(2);
        } else if (requestCode == 13 && data != null) {
            floor = (Item) data.getSerializableExtra("data");
            // Shows the new floor and resets the stall below it, then prefetches the stalls for
            // that floor with code 5.
            floorView.setText(SimpleSelect.getSelected(floor.getData()).get(0).toString());
            stall = null;
            stallId = null;
            stallView.setText("");
            stallView.setHint("档口编号");
            loadStalls(5);
        } else if (requestCode == 14 && data != null) {
            String name = data.getStringExtra("data");
            stallId = data.getStringExtra("id");
            stallView.setText(name);
        }
    }

    /**
     * Shared base for the three list types. The name field serves as the title, the text and the
     * toString value, and cid serves as the id.
     */
    class Item extends DangKouManager.StallList implements Serializable {
        private Item() {}

        @Override
        public String toString() {
            return name;
        }

        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public String getText() {
            return name;
        }

        @Override
        public void setText(String text) {
            name = text;
        }

        /**
         * Two Items with the same non-null cid count as equal. Otherwise the check is left to the
         * superclass.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Item && cid != null && cid.equals(((Item) o).cid))
                return true;
            else
                return super.equals(o);
        }

        @Override
        public String getId() {
            return cid;
        }
    }

    /**
     * Holds the building list. setData keeps the given list as is, and setItem replaces an entry
     * in it by index. getData returns null until setData has run.
     */
    private class Building extends Item {
        ArrayList<Building> buildingList;

        @Override
        public void setItem(int i, MonoLayerSelectFragment.StyleControl control) {
            buildingList.set(i, (Building) control);
        }

        @Override
        public void setData(ArrayList<? extends MonoLayerSelectFragment.StyleControl> data) {
            buildingList = (ArrayList<Building>) data;
        }

        @Override
        public ArrayList<? extends MonoLayerSelectFragment.StyleControl> getData() {
            return buildingList;
        }
    }

    /**
     * Same list pattern as Building, for floors.
     */
    private class Floor extends Item {
        ArrayList<Floor> floorList;

        @Override
        public void setItem(int i, MonoLayerSelectFragment.StyleControl control) {
            floorList.set(i, (Floor) control);
        }

        @Override
        public void setData(ArrayList<? extends MonoLayerSelectFragment.StyleControl> data) {
            floorList = (ArrayList<Floor>) data;
        }

        @Override
        public ArrayList<? extends MonoLayerSelectFragment.StyleControl> getData() {
            return floorList;
        }
    }

    /**
     * Same list pattern as Building, for stalls.
     */
    private class DangKou extends Item {
        ArrayList<DangKou> stallList;

        @Override
        public void setItem(int i, MonoLayerSelectFragment.StyleControl control) {
            stallList.set(i, (DangKou) control);
        }

        @Override
        public void setData(ArrayList<? extends MonoLayerSelectFragment.StyleControl> data) {
            stallList = (ArrayList<DangKou>) data;
        }

        @Override
        public ArrayList<? extends MonoLayerSelectFragment.StyleControl> getData() {
            return stallList;
        }
    }

}
