/*
 * Shows one level of a selection tree, using the node passed in the launching intent's "control"
 * extra, and returns the edited node to the caller. The node's options come from its own child
 * list or, failing that, from a GET to its URL, and are shown as a SelectCardView or a ListView
 * depending on its style type. A selected option that has a URL or children opens another instance
 * of this fragment for that child, with the option's position as the request code, and the child's
 * returned node is written back at that index. Results travel up with result code 21 and a "data"
 * extra holding the whole node. In single mode a choice submits at once; otherwise the commit
 * button submits.
 */
package com.allerel.buyer.fragment.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewHelper;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.allerel.buyer.R;
import com.allerel.buyer.api.FragmentRequestCallback;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.bean.BaseSelect;
import com.allerel.buyer.bean.SimpleControl;
import com.allerel.buyer.bean.SimpleSelect;
import com.allerel.buyer.gui.SelectCardView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MonoLayerSelectFragment extends BuyerFragment implements View.OnClickListener {

    /**
     * The node this screen edits: its data list holds the options, selection flags are changed on
     * them in place, and the node itself is sent back as the result.
     */
    StyleControl control;
    SelectCardView selectCard;
    private ListView listView;
    private ArrayAdapter<StyleControl> adapter;

    /**
     * Contract for a tree node: getData holds the child options, getLayer is the depth set by the
     * parent, and getStyleType picks card or list layout.
     */
    public interface StyleControl extends BaseSelect, Serializable {

        int TYPE_STYLE_NORMAL = 0;
        int TYPE_STYLE_CARD = 1;

        String getId();

        String getUrl();

        String getTitle();

        int getStyleType();

        int getLayer();

        void setLayer(int layer);

        ArrayList<? extends StyleControl> getData();

        void setData(ArrayList<? extends StyleControl> items);

        void setItem(int index, StyleControl control);

        boolean isSingle();

        String getName();

        Object getValue();

        List<StyleControl> assembleDataWithFilterKeyword(String keyword);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read in onAttach so createContentView can already use it; a missing extra is replaced by
        // an empty SimpleControl so later calls have a non-null node while the activity finishes.
        control = (StyleControl) getActivityIntent().getSerializableExtra("control");
        if (control == null) {
            control = new SimpleControl();
            finishActivity();
            ToastUtils.showText("参数错误");
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(getBaseActivity());
        titleViewBuilder.setTitle(TextUtils.isEmpty(control.getTitle()) ? "请选择" : control.getTitle())
                .setDefaultStyle()
                .setLeftImage(R.drawable.icon_arrow_left);
        // Only one of selectCard and listView is set here, and later code chooses between them by
        // the same style type.
        View content = inflateView(control.getStyleType());
        // In single mode a choice submits by itself, so the commit button is hidden, though its
        // listener is still attached.
        if (control.isSingle()) {
            content.findViewById(R.id.commit).setVisibility(View.GONE);
        }
        content.findViewById(R.id.commit).setOnClickListener(this);
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(getContext(),
                titleViewBuilder.getTitleView(), content, null, null, null);
        refreshLoadLayout.setTitleLineVisible(true);
        // Loading starts as soon as the view is built.
        onContentReady();
        return refreshLoadLayout;
    }

    private View inflateView(int styleType) {
        View view;
        if (styleType == StyleControl.TYPE_STYLE_CARD) {
            view = inflater.inflate(R.layout.fm_mono_layer_select, null);
            selectCard = (SelectCardView) view.findViewById(R.id.select);
        } else {
            view = inflater.inflate(R.layout.fm_mono_layer_select_type1, null);
            listView = (ListView) view.findViewById(R.id.listView);
        }
        return view;
    }

    @Override
    protected void onContentReady() {
        // Children already in the node win over the URL; a response is parsed into the node's own
        // class, and only its child list is used.
        if (control.getData() != null) {
            bindData(control.getData());
        } else if (!TextUtils.isEmpty(control.getUrl())) {
            NetUtils.newGetter(getBaseActivity())
                    .send(control.getUrl(), new FragmentRequestCallback(this, true, control.getClass(), false) {

                        @Override
                        public void onData(Object data) {
                            super.onData(data);
                            hideEmptyView();
                            StyleControl response = (StyleControl) data;
                            bindData(response.getData());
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
        } else {
            ToastUtils.showText("没有数据");
            finishActivity();
        }
    }

    /**
     * Replaces the node's children and sets each child's layer to the parent's plus one, e.g. a
     * layer-0 node gives layer-1 options; it runs again after every child result to refresh the
     * view.
     */
    private void bindData(ArrayList<? extends StyleControl> data) {
        control.setData(data);
        for (StyleControl c : data) {
            c.setLayer(control.getLayer() + 1);
        }
        if (control.getStyleType() == StyleControl.TYPE_STYLE_CARD) {
            selectCard.setItems(data);
            selectCard.setSelectSingle(control.isSingle());
            selectCard.setChangedListener(new SelectCardView.OnSeletChanged() {
                @Override
                public void onChanged(ArrayList<BaseSelect> items) {
                    // In card mode with single select, any non-empty selection submits straight
                    // away.
                    if (!selectCard.getSelected().isEmpty() && control.isSingle()) {
                        submitResult();
                    }
                }
            });
        } else {
            // The adapter is built once and reused; clearing and re-adding the data refreshes it
            // on later calls.
            if (adapter == null) {
                adapter = new ArrayAdapter<StyleControl>(getBaseActivity(),
                        R.layout.item_mono_layer_style1, R.id.tv1) {
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        final StyleControl item = getItem(position);
                        ViewHelper.setSelectedState(view, item.isSelected());
                        if (item.isSelected()) {
                            TextView textView = (TextView) view.findViewById(R.id.tv2);
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(SimpleControl.getSelectAllName((SimpleControl) item));
                        } else {
                            view.findViewById(R.id.tv2).setVisibility(View.GONE);
                        }
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Single mode clears every option and selects the clicked one, and
                                // clicking an already selected option changes nothing; multi mode
                                // toggles, and on deselect SimpleControl.setAllSelect is applied
                                // to the option with false.
                                if (control.isSingle() && !item.isSelected()) {
                                    SimpleControl.setAllSelect(control.getData(), false);
                                    item.setSelected(true);
                                } else if (!control.isSingle()) {
                                    item.setSelected(!item.isSelected());
                                    if (!item.isSelected()) {
                                        SimpleControl.setAllSelect(item, false);
                                    }
                                }
                                // Items with a sub-level (url or children) open the next layer
                                if (item.isSelected() && (!TextUtils.isEmpty(item.getUrl()) || (item.getData() != null && !item.getData().isEmpty()))) {
                                    openItem(position);
                                } else if (control.isSingle() && item.isSelected()) {
                                    submitResult();
                                }
                                // Redraws every row so selection state and the tv2 summary follow
                                // the changed flags.
                                notifyDataSetChanged();
                            }
                        });
                        return view;
                    }
                };
            }
            listView.setAdapter(adapter);
            adapter.clear();
            adapter.addAll(data);
        }
    }

    private void openItem(int position) {
        // Opens this same fragment class; the position is the request code, so the result can be
        // put back at that index.
        Intent intent = GeneralFragmentActivity.createIntent(getBaseActivity(), getClass());
        intent.putExtra("control", control.getData().get(position));
        startActivityForResult(intent, position);
    }

    final void submitResult() {
        Intent intent = new Intent();
        intent.putExtra("data", control);
        // The parent level checks for code 21, so in single mode each level that receives it
        // submits again, and one leaf choice closes the whole chain of screens.
        getBaseActivity().setResult(21, intent);
        finishActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 21
                && data != null && data.hasExtra("data")) {
            // The size check keeps the request code inside the option list before the returned
            // node replaces that option.
            if (control.getData().size() > requestCode) {
                StyleControl styleControl = (StyleControl) data.getSerializableExtra("data");
                control.setItem(requestCode, styleControl);
                if (control.isSingle()) {
                    submitResult();
                    return;
                }
            }
        } else {
            // Without a result, the option's own flag follows its children: selected when
            // SimpleSelect.getSelected finds any selected child, otherwise cleared.
            if (!SimpleSelect.getSelected(control.getData().get(requestCode).getData()).isEmpty()) {
                control.getData().get(requestCode).setSelected(true);
            } else {
                control.getData().get(requestCode).setSelected(false);
            }
        }
        // Rebinds so the list or card view shows the updated options and flags.
        bindData(control.getData());
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // The commit button only submits when something is selected, otherwise it shows a toast.
        if (getSelectedItems() == null || getSelectedItems().isEmpty()) {
            ToastUtils.showText("请选择");
        } else {
            submitResult();
        }
    }

    private ArrayList<BaseSelect> getSelectedItems() {
        // Card mode asks the card view for its selection, while list mode collects the selected
        // options from the node's data.
        return control.getStyleType() == StyleControl.TYPE_STYLE_CARD ? selectCard.getSelected() : SimpleSelect.getSelected(control.getData());
    }
}
