/*
 * A fragment screen for creating (type 1) or editing (type 2) a goods item. onAttach reads the
 * mode and item id from the intent, and onContentReady fetches a BaseInfo, either the base options
 * or the existing item, which fillForm maps into text fields and selection trees for stall,
 * category, color, size and the extra properties. Tapping a field opens a selection screen with
 * its own request code (11 to 14, or 100 plus a row index), and onActivityResult stores the
 * returned tree and refreshes the label. submit validates the form in a fixed order and builds a
 * JsonObject. uploadImages then uploads the local pictures, commitItem adds all picture URLs, and
 * postItem sends the result.
 */
package com.allerel.buyer.fragment.dahuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.FileUpload;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewHelper;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.allerel.buyer.R;
import com.allerel.buyer.api.ApiEndpoints;
import com.allerel.buyer.api.FragmentRequestCallback;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.bean.BaseSelect;
import com.allerel.buyer.bean.GeneralControl;
import com.allerel.buyer.bean.SimpleControl;
import com.allerel.buyer.bean.SimpleSelect;
import com.allerel.buyer.fragment.common.MonoLayerSelectFragment;
import com.allerel.buyer.gui.AddImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The form state lives in the fields below and is shared by the load, selection and submit paths.
 * The selection trees are replaced whole when a selection screen returns.
 */
public class GoodsUp extends BuyerFragment implements View.OnClickListener {
    private TextView buildingView, categoryView, colorView, sizeView;
    EditText priceView;
    private ListView otherListView;
    private ArrayList<Other> otherItems;
    private ArrayAdapter otherAdapter;
    private AddImageView imageView;
    private Color color;
    Size size;
    /**
     * 1 means create and 2 means edit. Edit mode needs goodsId, loads the existing item and sends
     * itemId on submit.
     */
    private int type = 1;
    private String goodsId;
    /**
     * These three ids come from the server defaults in fillForm or from the building selection.
     * submit refuses to continue unless all three are set, and a failed selection walk resets them
     * to null.
     */
    private String stallId, buildingId, floorId;
    /**
     * Root of the building, floor and stall tree sent to the selection screen under request code
     * 11.
     */
    private BuildingSelectControl building;
    /**
     * Root whose children are first-level categories. The children of those are second-level
     * categories.
     */
    private Category category;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A missing extra falls back to 1, so the screen opens in create mode.
        type = getActivityIntent().getIntExtra("type", 1);
        goodsId = getActivityIntent().getStringExtra("goodsId");

        // Edit mode cannot load anything without an id, so the activity is finished at once.
        if (TextUtils.isEmpty(goodsId) && type == 2) {
            ToastUtils.showText("参数错误,商品ID不能为空");
            finishActivity();
        }
        // The keyboard stays hidden on entry, and the window resizes when the keyboard opens so
        // the form can still be scrolled.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title depends on type, which onAttach has already set, because attaching runs before
        // the view is created.
        View view = inflater.inflate(R.layout.fm_goods_up, null);
        String title = "上款";
        if (type == 2) {
            title = "修改商品";
        }
        TitleViewBuilder builder = new TitleViewBuilder(getBaseActivity());
        builder.setTitle(title).setDefaultStyle()
                .setLeftImage(R.drawable.icon_arrow_left);
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(getContext(), builder.getTitleView(), view, null, null, null);
        refreshLoadLayout.setOutLoding(true);
        return refreshLoadLayout;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        buildingView = (TextView) v.findViewById(R.id.building);
        buildingView.setOnClickListener(this);
        categoryView = (TextView) v.findViewById(R.id.tvCategory);
        categoryView.setOnClickListener(this);
        colorView = (TextView) v.findViewById(R.id.tvColor);
        colorView.setOnClickListener(this);
        sizeView = (TextView) v.findViewById(R.id.tvSize);
        sizeView.setOnClickListener(this);
        otherListView = (ListView) v.findViewById(R.id.other);
        v.findViewById(R.id.commit).setOnClickListener(this);
        priceView = (EditText) v.findViewById(R.id.tvPrice);
        // Leaving the price field rewrites its text with two decimals, so "12.5" becomes "12.50".
        // Text that does not parse throws, the exception is swallowed, and the text is left as
        // typed.
        priceView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        double price = Double.valueOf(priceView.getEditableText().toString());
                        priceView.setText(String.format("%.2f", price));
                    } catch (Exception e) {
                    }
                }
            }
        });
        imageView = (AddImageView) v.findViewById(R.id.addImage);
    }

    @Override
    protected void onContentReady() {
        // Edit mode goes through loadDetail. Create mode fetches the base options. Both end in
        // fillForm, and an empty or failed response shows the empty view.
        if (type == 2) {
            loadDetail();
        } else {
            NetUtils.newGetter(getBaseActivity()).send(ApiEndpoints.itemBaseInfoUrl, new FragmentRequestCallback(this, true, BaseInfo.class, false) {
                @Override
                public void onData(Object data) {
                    hideEmptyView();
                    fillForm((BaseInfo) data);
                }

                @Override
                public void onEmptyData() {
                    showEmptyView(true);
                }

                @Override
                public void onFailed() {
                    showEmptyView(true);
                }
            });
        }
    }

    /**
     * A null info leaves the form untouched. Any exception thrown while filling shows the empty
     * view and a toast, and whatever fields were already filled stay filled.
     */
    private void fillForm(BaseInfo info) {
        if (info != null) {
            try {
                building = new BuildingSelectControl();
                building.name = "请选择";
                building.setSelected(true);
                // getAddress marks the default building as selected inside the list it returns.
                building.setData(info.getAddress());

                // The stall label and ids are filled only when all three default ids are present.
                // Otherwise the ids stay null and submit asks the user to pick a stall.
                if (info.addressView != null && !TextUtils.isEmpty(info.addressView.defaultBuildingId) && !TextUtils.isEmpty(info.addressView.defaultFloorId) && !TextUtils.isEmpty(info.addressView.defaultStallId)) {
                    buildingView.setText(info.addressView.defaultBuildingName + " " + info.addressView.defaultFloorName + " " + info.addressView.defaultStallName);
                    buildingId = info.addressView.defaultBuildingId;
                    floorId = info.addressView.defaultFloorId;
                    stallId = info.addressView.defaultStallId;
                }

                color = info.colors;
                if (color != null) {
                    color.setSelected(true);
                    // A null text view means showControl only applies the server's preselected
                    // tags. The color label is built separately below from the second level.
                    showControl(color, null);
                    String colorNames = "";
                    // The names of the selected second-level colors are joined behind commas and
                    // the leading comma is dropped, so ",Red,Blue" becomes "Red,Blue".
                    for (Color c : color.values) {
                        for (Color sc : c.values) {
                            colorNames = sc.isSelected() ? colorNames + "," + sc.getTitle() : colorNames;
                        }
                    }
                    if (colorNames.length() > 0) {
                        colorView.setText(colorNames.substring(1));
                    }
                }
                size = info.size;
                if (size != null) {
                    size.setSelected(true);
                    showControl(size, sizeView);
                }

                // Each extra property gets its preselected tags applied first. The list is then
                // shown through an adapter filled from the same objects that otherItems holds.
                if (info.selfProps != null) {
                    for (GeneralControl control : info.selfProps) {
                        selectTags(control);
                    }
                    otherListView.setVisibility(View.VISIBLE);
                    otherItems = info.selfProps;
                    otherAdapter = new ArrayAdapter<SimpleControl>(getBaseActivity(), R.layout.item_goods_up, R.id.tv1) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            GoodsUpHolder holder = (GoodsUpHolder) view.getTag();
                            if (holder == null) {
                                holder = new GoodsUpHolder();
                            }
                            holder.init(view, getItem(position), position);
                            view.setTag(holder);
                            return view;
                        }
                    };
                    otherListView.setAdapter(otherAdapter);
                    otherAdapter.addAll(otherItems);
                }
                category = new Category();
                category.name = "请选择";
                category.setSelected(true);
                category.setData(info.categorys);
                // 分类都不为空
                if (!TextUtils.isEmpty(info.category1Id) && !TextUtils.isEmpty(info.category2Id) && info.categorys != null) {
                    findCategory:
                    for (Category category1 : info.categorys) {
                        if (info.category1Id.equals(category1.getId())) {
                            category1.setSelected(true);
                            if (category1.getData() != null) {
                                for (int i = 0; i < category1.getData().size(); i++) {
                                    Category category2 = (Category) category1.getData().get(i);
                                    if (info.category2Id.equals(category2.getId())) {
                                        category2.setSelected(true);
                                        break findCategory;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    Category category1 = (Category) SimpleSelect.getSelected(category.getData()).get(0);
                    // The label is the first level's name (its toString) followed by the selected
                    // names under it.
                    categoryView.setText(category1 + " " + SimpleControl.getSelectAllName(category1));
                }
                ((EditText) refreshLayout.findViewById(R.id.name)).setText(info.itemName);
                priceView.setText(info.purchasePrice);
                ((EditText) refreshLayout.findViewById(R.id.tvNumber)).setText(info.salesOfGroup);
                ((EditText) refreshLayout.findViewById(R.id.tvNumberDk)).setText(info.outerItemCode);
                ((EditText) refreshLayout.findViewById(R.id.desc)).setText(info.itemDesc);
                imageView.addImages(info.itemPics);
            } catch (Exception e) {
                showEmptyView(true);
                ToastUtils.showText("初始化页面失败");
            }
        }
    }

    /**
     * A null control clears the label. Otherwise the preselected tags are applied and the label
     * shows the selected names.
     */
    private void showControl(GeneralControl control, TextView textView) {
        if (control == null) {
            if (textView != null) {
                textView.setText("");
            }
        } else {
            selectTags(control);
            if (textView != null) {
                textView.setText(SimpleControl.getSelectAllName(control));
            }
        }
    }

    public interface GetSelectTag {
        ArrayList getSelectTags();
    }

    /**
     * Recursively marks as selected each child whose id matches one of the node's selectTags.
     * Every ancestor of a marked node is marked as well. Returns whether anything in the subtree
     * was marked. For example, if a tag matches a grandchild under child B, B is marked too. That
     * matters because joinSelectedValues only descends into selected nodes, so an unmarked B would
     * hide the grandchild.
     */
    private boolean selectTags(GeneralControl control) {
        boolean anySelected = false;
        if (control != null) {
            // With no tags or no children there are no direct matches. The recursion below still
            // runs whenever children exist.
            if (control.getSelectTags() == null || control.getData() == null) {
                anySelected = false;
            } else {
                for (int i = 0; i < control.getSelectTags().size(); i++) {
                    GeneralControl tag = (GeneralControl) control.getSelectTags().get(i);
                    for (int j = 0; j < control.getData().size(); j++) {
                        if (control.getData().get(j).getId().equals(tag.getId())) {
                            control.getData().get(j).setSelected(true);
                            anySelected = true;
                        }
                    }
                }
            }

            if (control.getData() != null) {
                for (int j = 0; j < control.getData().size(); j++) {
                    // Children are cast to GeneralControl, so every node in these trees must be
                    // one.
                    boolean childSelected = selectTags((GeneralControl) control.getData().get(j));
                    anySelected = childSelected || anySelected;
                    if (childSelected) {
                        control.getData().get(j).setSelected(true);
                    }
                }
            }
        }
        return anySelected;
    }

    private void loadDetail() {
        if (type == 2) {
            // Loads the existing item from updateItemUrl with the goods id appended as a path
            // segment. It calls the base callback before filling the form.
            NetUtils.newGetter(getBaseActivity()).send(ApiEndpoints.updateItemUrl + "/" + goodsId, new FragmentRequestCallback(this, true, BaseInfo.class) {
                @Override
                public void onData(Object data) {
                    super.onData(data);
                    hideEmptyView();
                    fillForm((BaseInfo) data);
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    showEmptyView(true);
                }

                @Override
                public void onEmptyData() {
                    super.onEmptyData();
                    showEmptyView(true);
                }
            });
        }
    }

    /**
     * Sizes depend on the chosen category, so the request adds the query built by getSizeUrl. When
     * isSelect is true (a tap on the size field), the size screen opens after loading. When it is
     * false (right after a category change), the sizes are only preloaded.
     */
    private void loadSizes(final boolean isSelect) {
        if (category != null) {
            String sizeUrl = category.getSizeUrl();
            if (!TextUtils.isEmpty(sizeUrl)) {
                NetUtils.newGetter(getBaseActivity()).send(ApiEndpoints.salePropUrl + sizeUrl, new FragmentRequestCallback(this, isSelect, Size.class) {
                    @Override
                    public void onData(Object data) {
                        // The new root is marked selected so that joinSelectedValues will descend
                        // into it on submit.
                        size = (Size) data;
                        size.setSelected(true);
                        if (isSelect) {
                            startSelect(14, size);
                        }
                    }
                });
                // Returning here skips the toast below, which is reached only when no category, or
                // no complete two-level category, is selected.
                return;
            }
        }
        // Without a chosen category (both levels) no sizes can be asked for.
        if (isSelect) {
            ToastUtils.showText("请选择商品分类!");
        }
    }

    @Override
    public void onClick(View v) {
        // Each field has its own request code, which onActivityResult uses to route the result.
        // Colors use their own screen. Sizes are fetched first if none are loaded yet.
        if (v.getId() == R.id.building) {
            startSelect(11, building);
        } else if (v.getId() == R.id.tvCategory) {
            startSelect(12, category);
        } else if (v.getId() == R.id.tvColor) {
            startColorSelect(13, color);
        } else if (v.getId() == R.id.tvSize) {
            if (size != null) {
                startSelect(14, size);
            } else {
                loadSizes(true);
            }
        } else if (v.getId() == R.id.commit) {
            ViewHelper.disableBriefly(v);
            submit();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast, so only one problem
     * is reported at a time. Any unexpected exception ends in a generic toast. Only a fully valid
     * form reaches uploadImages.
     */
    private void submit() {
        try {
            JsonObject jsonObject = new JsonObject();
            if (type == 2) {
                // itemId is sent only in edit mode.
                jsonObject.addProperty("itemId", goodsId);
            }
            if (TextUtils.isEmpty(buildingId) || TextUtils.isEmpty(floorId) || TextUtils.isEmpty(stallId)) {
                ToastUtils.showText("请选择档口信息");
                return;
            }
            jsonObject.addProperty("buildingId", buildingId);
            jsonObject.addProperty("floorId", floorId);
            jsonObject.addProperty("supplierId", stallId);

            // Writes the ids of the selected first and second levels under the two keys. It fails
            // when either level has no selection.
            if (!fillCategoryIds(category, new String[]{"category1Id", "category2Id"}, jsonObject)) {
                ToastUtils.showText("请选商品分类");
                return;
            }
            String name = ((EditText) refreshLayout.findViewById(R.id.name)).getEditableText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showText("请输入商品名称");
                return;
            }
            jsonObject.addProperty("itemName", name);
            // Unparseable input leaves 0, which the positive check then rejects. The group count
            // below works the same way.
            double price = 0;
            try {
                price = Double.parseDouble(priceView.getEditableText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (price <= 0) {
                ToastUtils.showText("请正确输入价格");
                return;
            }
            jsonObject.addProperty("purchasePrice", price);
            int groupNumber = 0;
            try {
                groupNumber = Integer.parseInt(((EditText) refreshLayout.findViewById(R.id.tvNumber)).getEditableText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (groupNumber <= 0) {
                ToastUtils.showText("请正确输入成团量");
                return;
            }
            jsonObject.addProperty("salesOfGroup", groupNumber);
            String outerItemCode = ((EditText) refreshLayout.findViewById(R.id.tvNumberDk)).getEditableText().toString();
            if (!TextUtils.isEmpty(outerItemCode)) {
                jsonObject.addProperty("outerItemCode", outerItemCode);
            }

            // Every top-level color group is forced selected so joinSelectedValues descends into
            // all groups and collects the colors chosen in each. A null color tree throws here and
            // ends in the generic toast.
            for (BaseSelect c : color.getData()) {
                c.setSelected(true);
            }
            String saleValue = joinSelectedValue(color);
            if (TextUtils.isEmpty(saleValue)) {
                ToastUtils.showText("请选择颜色");
                return;
            }
            String sizeValue = joinSelectedValue(size);
            if (TextUtils.isEmpty(sizeValue)) {
                ToastUtils.showText("请选择尺寸");
                return;
            }
            // The result has the form "colorRoot:ids;sizeRoot:ids". For example, color root 1 with
            // 11 and 12 chosen and size root 2 with 21 chosen gives "1:11,12;2:21".
            saleValue = saleValue + ";" + sizeValue;
            jsonObject.addProperty("salePropValues", saleValue);

            // Each property with a selection adds "id:ids;" and the trailing semicolon is kept,
            // for example "5:51;6:61;". A required property with nothing chosen stops the submit.
            if (otherItems != null) {
                String values = "";
                for (int i = 0; i < otherItems.size(); i++) {
                    Other other = otherItems.get(i);
                    String value = joinSelectedValue(other);
                    if (other.isMust() && TextUtils.isEmpty(value)) {
                        ToastUtils.showText("请选择" + other.getTitle());
                        return;
                    }
                    values = !TextUtils.isEmpty(value) ? values + value + ";" : values;
                }
                if (!TextUtils.isEmpty(values)) {
                    jsonObject.addProperty("propValues", values);
                }
            }
            String desc = ((EditText) refreshLayout.findViewById(R.id.desc)).getEditableText().toString();
            if (!TextUtils.isEmpty(desc)) {
                jsonObject.addProperty("itemDesc", desc);
            }

            // At least three pictures are needed, counting both remote URLs and local files.
            if (imageView.getAllFilePath().size() < 3) {
                ToastUtils.showText("请上传3张以上图片");
                return;
            }
            uploadImages(jsonObject);
        } catch (Exception e) {
            ToastUtils.showText("初始化上传数据失败,请重试");
        }
    }

    private void uploadImages(final JsonObject jsonObject) {
        HashMap<String, String> params = new HashMap<>();
        params.put("resource", "goods");
        final ArrayList<String> imageUrls = new ArrayList<String>();
        final ArrayList<String> uploadList = new ArrayList<String>();
        // remote images are kept as they are, local files are uploaded first
        for (int i = imageView.getAllFilePath().size() - 1; i >= 0; i--) {
            String filePath = imageView.getAllFilePath().get(i);
            if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
                imageUrls.add(filePath);
            } else {
                uploadList.add(filePath);
            }
        }
        if (uploadList.size() == 0) {
            commitItem(imageUrls, jsonObject);
        } else {
            FileUpload.upload(getBaseActivity(), ApiEndpoints.qiniuConfigUrl, params, uploadList, new FileUpload.FileUploadCallback() {
                @Override
                public void onSucess(List<String> files) {
                    imageUrls.addAll(files);
                    commitItem(imageUrls, jsonObject);
                }

                @Override
                public void onFiled() {
                    ToastUtils.showText("图片上传失败");
                }
            });
        }
    }

    /**
     * URLs are joined behind commas and the leading comma is dropped, so [u1, u2] becomes "u1,u2"
     * and an empty list gives "". The JsonObject is then converted to URL parameters and posted.
     */
    private void commitItem(ArrayList<String> imageUrls, JsonObject jsonObject) {
        String itemPicStr = "";
        for (String url : imageUrls) {
            itemPicStr = itemPicStr + "," + url;
        }
        jsonObject.addProperty("itemPics", itemPicStr.length() > 0 ? itemPicStr.substring(1) : itemPicStr);
        postItem(JsonUtils.toUrlParams(jsonObject));
    }

    private void postItem(String params) {
        // On success the host activity gets result code 21 and is finished.
        NetUtils.newPoster(getBaseActivity()).setStringEntity(params).send(ApiEndpoints.saveOrUpdateItemUrl, new FragmentRequestCallback(this, true, null) {
            @Override
            protected void onSuccess(ObjectContainer result) {
                ToastUtils.showText("提交成功");
                getActivity().setResult(21);
                finishActivity();
            }
        });
    }

    /**
     * Returns "controlId:leafIds" with the leading comma from joinSelectedValues dropped. For
     * example, root 3 with ",31,32" gives "3:31,32". Returns "" when the control is null or
     * nothing is selected.
     */
    private String joinSelectedValue(SimpleControl control) {
        if (control != null) {
            String ids = joinSelectedValues((ArrayList<SimpleControl>) control.getData());
            if (!TextUtils.isEmpty(ids)) {
                return control.getId() + ":" + ids.substring(1);
            }
        }
        return "";
    }

    /**
     * Depth-first. A selected leaf adds ",id". A selected node with children adds its selected
     * descendants instead of its own id. An unselected node is skipped with its whole subtree. For
     * example, a selected group G with children X (selected) and Y (not) adds ",X".
     */
    private String joinSelectedValues(ArrayList<SimpleControl> controls) {
        String ids = "";
        if (controls != null) {
            for (SimpleControl control : controls) {
                ids = control.isSelected() ? ((control.getData() == null || control.getData().isEmpty()) ? ids + "," + control.getId() : ids + joinSelectedValues((ArrayList<SimpleControl>) control.getData())) : ids;
            }
        }
        return ids;
    }

    /**
     * Descends one level per key, writing the id of the first selected child and continuing from
     * that child. With keys [category1Id, category2Id] that means root, then the selected first
     * level, then the selected second level. It returns false for a null control or a level with
     * nothing selected. Keys already written stay in the JsonObject, but submit stops anyway.
     */
    private boolean fillCategoryIds(SimpleControl control, String[] keys, JsonObject jsonObject) {
        if (control != null) {
            for (int i = 0; i < keys.length; i++) {
                List<? extends SimpleControl> selects = SimpleSelect.getSelected(control.getData());
                if (selects.isEmpty()) {
                    return false;
                }
                jsonObject.addProperty(keys[i], selects.get(0).getId());
                control = selects.get(0);
            }
            return true;
        }
        return false;
    }

    private void startSelect(int requestCode, SimpleControl control) {
        // The tree is passed under "control", and the selection screen hands it back under "data"
        // to onActivityResult with the same request code.
        Intent intent = GeneralFragmentActivity.createIntent(getBaseActivity(), MonoLayerSelectFragment.class);
        intent.putExtra("control", control);
        startActivityForResult(intent, requestCode);
    }

    private void startColorSelect(int requestCode, SimpleControl control) {
        // Same contract as startSelect, but the color tree opens the SelectColor screen.
        Intent intent = GeneralFragmentActivity.createIntent(getBaseActivity(), SelectColor.class);
        intent.putExtra("control", control);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 0 to 2 belong to the image picker and are passed on to the image view.
        if (requestCode == 0) {
            imageView.handlePickResult(requestCode, resultCode, data);
        } else if (requestCode == 1) {
            imageView.handlePickResult(requestCode, resultCode, data);
        } else if (requestCode == 2) {
            imageView.handlePickResult(requestCode, resultCode, data);
        } else if (requestCode == 11 && data != null && data.hasExtra("data")) {
            // Walks building, floor and stall, taking the first selected node at each level. The
            // label gets each name followed by a space. If the walk throws, the label and all
            // three ids are cleared so submit will ask for a stall again.
            building = (BuildingSelectControl) data.getSerializableExtra("data");
            try {
                BuildingSelectControl selectedBuilding = (BuildingSelectControl) SimpleControl.getSelected(building.getData()).get(0);
                String locationText = selectedBuilding.getTitle() + " ";
                buildingId = selectedBuilding.getId();
                BuildingSelectControl selectedFloor = (BuildingSelectControl) SimpleControl.getSelected(selectedBuilding.getData()).get(0);
                locationText = locationText + selectedFloor.getTitle() + " ";
                floorId = selectedFloor.getId();
                BuildingSelectControl selectedStall = (BuildingSelectControl) SimpleControl.getSelected(selectedFloor.getData()).get(0);
                locationText = locationText + selectedStall.getTitle() + " ";
                stallId = selectedStall.getId();
                buildingView.setText(locationText);
            } catch (Exception e) {
                buildingView.setText("");
                buildingId = null;
                floorId = null;
                stallId = null;
            }
        } else if (requestCode == 12 && data != null && data.hasExtra("data")) {
            category = (Category) data.getSerializableExtra("data");
            Category category1 = (Category) SimpleSelect.getSelected(category.getData()).get(0);
            categoryView.setText(category1 + " " + SimpleControl.getSelectAllName(category1));
            // Sizes depend on the category, so the old size tree is dropped and the new one is
            // preloaded without opening the size screen.
            size = null;
            sizeView.setText("");
            loadSizes(false);
        } else if (requestCode == 13 && data != null && data.hasExtra("data")) {
            color = (Color) data.getSerializableExtra("data");
            String colorNames = "";
            // The label is rebuilt the same way as in fillForm. If nothing is selected, the
            // previous label text is kept.
            for (MonoLayerSelectFragment.StyleControl c : color.getData()) {
                for (MonoLayerSelectFragment.StyleControl sc : c.getData()) {
                    colorNames = sc.isSelected() ? colorNames + "," + sc.getTitle() : colorNames;
                }
            }
            if (colorNames.length() > 0) {
                colorView.setText(colorNames.substring(1));
            }
        } else if (requestCode == 14 && data != null && data.hasExtra("data")) {
            size = (Size) data.getSerializableExtra("data");
            sizeView.setText(SimpleControl.getSelectAllName(size));
        } else if (requestCode - 100 >= 0 && requestCode - 100 < otherItems.size()) {
            // request codes from 100 on belong to the rows of the other-properties list
            if (data != null && data.hasExtra("data")) {
                Other other = (Other) data.getSerializableExtra("data");
                // Request code minus 100 is the row index given by GoodsUpHolder. The adapter
                // keeps its own list, so it is emptied and refilled from otherItems, and then set
                // again to redraw.
                otherItems.set(requestCode - 100, other);
                otherAdapter.clear();
                otherAdapter.addAll(otherItems);
                otherListView.setAdapter(otherAdapter);
            }
        }
    }

    /**
     * Holds a row's value label. Each bound row's control is marked selected so joinSelectedValue
     * can descend into it, and a tap opens its selection with request code 100 plus the row
     * position.
     */
    class GoodsUpHolder {
        TextView tv2;

        void init(View view, final SimpleControl control, final int position) {
            control.setSelected(true);
            if (tv2 == null) {
                tv2 = (TextView) view.findViewById(R.id.tv2);
            }
            tv2.setText(SimpleControl.getSelectAllName(control));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSelect(position + 100, control);
                }
            });
        }
    }


    /**
     * The response shape for both base info and item detail. Price and group count arrive as
     * strings and are put into the edit fields unchanged.
     */
    static class BaseInfo extends AbstractBaseObj {
        public ArrayList<Category> categorys;
        private String itemType;
        private String itemId;
        private String salesOfGroup;
        private ArrayList<ItemPic> itemPics;
        private String itemName;
        private String outerItemCode;
        private String itemDesc;
        private String purchasePrice;
        private String category2Id;
        private String category2Name;
        private String category1Id;
        private String category1Name;
        public ArrayList<Other> selfProps;
        public Size size;
        public Address addressView;
        public Color colors;

        private BaseInfo() {}

        /**
         * Marks the default building by matching addressId, since indexOf relies on the equals
         * override of BuildingSelectControl. The mark lands in the server's own list, which is
         * returned. An empty list is returned when there is no address data.
         */
        public ArrayList<BuildingSelectControl> getAddress() {
            if (addressView != null && addressView.addresses != null) {
                if (!TextUtils.isEmpty(addressView.defaultBuildingId)) {
                    ArrayList<BuildingSelectControl> list = addressView.addresses;
                    BuildingSelectControl buildingSelectControl = new BuildingSelectControl();
                    buildingSelectControl.addressId = addressView.defaultBuildingId;
                    int i = list.indexOf(buildingSelectControl);
                    if (i >= 0) {
                        list.get(i).setSelected(true);
                    }
                }
                return addressView.addresses;
            }
            return new ArrayList<>();
        }
    }

    private static class Address extends AbstractBaseObj {
        ArrayList<BuildingSelectControl> addresses;
        String defaultBuildingId, defaultBuildingName,
                defaultFloorId, defaultFloorName,
                defaultStallId, defaultStallName;
    }

    /**
     * One node of the building, floor and stall tree. level chooses the URL for loading children:
     * 1 loads floors and 2 loads stalls, each with the node's addressId as supplierId.
     */
    private static class BuildingSelectControl extends SimpleControl {
        private String name, addressId, parentId;
        private int level;
        private ArrayList<BuildingSelectControl> addresses;

        @Override
        public String toString() {
            return name;
        }

        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public ArrayList<? extends MonoLayerSelectFragment.StyleControl> getData() {
            return addresses;
        }

        @Override
        public String getId() {
            return addressId;
        }

        @Override
        public String getUrl() {
            if (level == 1) {
                return ApiEndpoints.floorsUrl + "?supplierId=" + addressId;
            } else if (level == 2) {
                return ApiEndpoints.stallsUrl + "?supplierId=" + addressId;
            }
            return super.getUrl();
        }

        @Override
        public String getText() {
            return name;
        }

        @Override
        public void setText(String text) {
            name = text;
        }

        @Override
        public void setItem(int position, MonoLayerSelectFragment.StyleControl style) {
            addresses.set(position, (BuildingSelectControl) style);
        }

        @Override
        public void setData(ArrayList<? extends MonoLayerSelectFragment.StyleControl> data) {
            addresses = (ArrayList<BuildingSelectControl>) data;
        }

        @Override
        public boolean equals(Object o) {
            // Two nodes count as equal when they share a non-null addressId, which lets a bare
            // node holding only an id find its match in a list.
            if (o instanceof BuildingSelectControl && addressId != null) {
                if (addressId.equals(((BuildingSelectControl) o).addressId)) {
                    return true;
                }
            }
            return super.equals(o);
        }
    }

    /**
     * Category nodes always allow a single choice per level, so fillCategoryIds and getSizeUrl
     * only read the first selected child.
     */
    private static class Category extends SimpleControl {
        private String name, categoryId;
        private ArrayList<Category> category2s;

        @Override
        public String toString() {
            return name;
        }

        @Override
        public boolean isSingle() {
            return true;
        }

        @Override
        public String getId() {
            return categoryId;
        }

        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public ArrayList<? extends MonoLayerSelectFragment.StyleControl> getData() {
            return category2s;
        }

        @Override
        public String getText() {
            return name;
        }

        @Override
        public void setText(String text) {
            name = text;
        }

        @Override
        public void setItem(int position, MonoLayerSelectFragment.StyleControl style) {
            category2s.set(position, (Category) style);
        }

        @Override
        public void setData(ArrayList<? extends MonoLayerSelectFragment.StyleControl> data) {
            category2s = (ArrayList<Category>) data;
        }

        /**
         * Builds "?categoryId=A&category2Id=B" from the selected first and second levels. It
         * returns null when no first level, or no second level under it, is selected.
         */
        public String getSizeUrl() {
            List<? extends SimpleControl> controls = SimpleSelect.getSelected(getData());
            if (!controls.isEmpty()) {
                Category category1 = (Category) controls.get(0);
                List<? extends SimpleControl> categorys = SimpleSelect.getSelected(category1.getData());
                if (!categorys.isEmpty()) {
                    return "?categoryId=" + category1.categoryId + "&category2Id=" + ((Category) categorys.get(0)).categoryId;
                }
            }
            return null;
        }
    }

    /**
     * Color tree node. A single choice is allowed only at layer 0 as reported by getLayer.
     * selectedTags holds the preselected entries that selectTags matches by id.
     */
    public static class Color extends GeneralControl {
        protected ArrayList<Color> values;
        public ArrayList<Size> selectedTags;

        @Override
        public void setItem(int position, MonoLayerSelectFragment.StyleControl item) {
            values.set(position, (Color) item);
        }

        @Override
        public ArrayList<? extends MonoLayerSelectFragment.StyleControl> getData() {
            return values;
        }

        @Override
        public void setData(ArrayList<? extends MonoLayerSelectFragment.StyleControl> data) {
            values = (ArrayList<Color>) data;
        }

        @Override
        public boolean isSingle() {
            return getLayer() == 0;
        }

        @Override
        public ArrayList getSelectTags() {
            return selectedTags;
        }
    }

    /**
     * Size tree node. It is single choice when isMulti is 0. It is loaded per category through
     * loadSizes.
     */
    static class Size extends GeneralControl {
        protected ArrayList<Size> values;
        public ArrayList<Size> selectedTags;

        private Size() {}

        @Override
        public void setItem(int position, MonoLayerSelectFragment.StyleControl item) {
            values.set(position, (Size) item);
        }

        @Override
        public ArrayList<? extends MonoLayerSelectFragment.StyleControl> getData() {
            return values;
        }

        @Override
        public void setData(ArrayList<? extends MonoLayerSelectFragment.StyleControl> data) {
            values = (ArrayList<Size>) data;
        }

        @Override
        public boolean isSingle() {
            return isMulti == 0;
        }

        @Override
        public ArrayList getSelectTags() {
            return selectedTags;
        }
    }

    /**
     * One extra property row. It is required when isMust says so, and submit then refuses to go on
     * until the row has a selection.
     */
    private static class Other extends GeneralControl {
        public ArrayList<Other> selectedTags;
        protected ArrayList<Other> values;

        @Override
        public void setItem(int position, MonoLayerSelectFragment.StyleControl item) {
            values.set(position, (Other) item);
        }

        @Override
        public ArrayList<? extends MonoLayerSelectFragment.StyleControl> getData() {
            return values;
        }

        @Override
        public void setData(ArrayList<? extends MonoLayerSelectFragment.StyleControl> data) {
            values = (ArrayList<Other>) data;
        }

        @Override
        public ArrayList getSelectTags() {
            return selectedTags;
        }
    }

    /**
     * A picture of an existing item. toString yields its name.
     */
    private class ItemPic extends AbstractBaseObj implements Serializable {
        String picName;

        @Override
        public String toString() {
            return picName;
        }
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }
}
