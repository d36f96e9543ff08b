/*
 * Lets the user pick a colour from a list and then pick entries inside that colour through a
 * shared SelectCardView, and returns the whole structure to the caller. The SimpleControl passed
 * in the "control" extra is the only state: its rows are the colours, and each row's own data
 * holds the selectable entries. The list row that is selected decides which entries the card
 * shows. Each row displays a badge with the number of its selected entries. The confirm button
 * sends the control back only once at least one entry under any colour is selected.
 */
package com.allerel.buyer.fragment.dahuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewHelper;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.allerel.buyer.R;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.bean.BaseSelect;
import com.allerel.buyer.bean.SimpleControl;
import com.allerel.buyer.bean.SimpleSelect;
import com.allerel.buyer.gui.SelectCardView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Screen state: the control is set in onAttach, and the views are bound in onViewCreated before
 * populateColors uses them.
 */
public class SelectColor extends BuyerFragment {
    SimpleControl control;
    ArrayAdapter<SimpleControl> adapter;
    SelectCardView selectCard;
    ListView listView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the extra is missing or has no rows, an empty SimpleControl is put in its place.
        // Later code such as getTitle in createContentView then still has an object to use while
        // the activity closes.
        control = (SimpleControl) getActivityIntent().getSerializableExtra("control");
        if (control == null || control.getData() == null) {
            control = new SimpleControl();
            finishActivity();
            ToastUtils.showText("参数错误");
        } else
            for (BaseSelect row : control.getData())
                row.setSelected(false);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(getBaseActivity());
        titleViewBuilder.setTitle(TextUtils.isEmpty(control.getTitle()) ? "请选择" : control.getTitle())
                .setDefaultStyle()
                .setLeftImage(R.drawable.icon_arrow_left);
        titleViewBuilder
                .setRightText("确定")
                .setRightButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirm();
                    }
                });
        View content = inflater.inflate(R.layout.fm_select_color, null);
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(getContext(), titleViewBuilder.getTitleView(), content, null, null, null);
        refreshLoadLayout.setTitleLineVisible(true);
        return refreshLoadLayout;
    }

    /**
     * Checks the rows in order and returns at the first colour with a selected entry. For example,
     * with rows red (0 selected) and blue (2 selected), it sets result 21 with the full control
     * under "data" when it reaches blue. When no row has a selection, it only shows a toast and
     * the screen stays open.
     */
    final void confirm() {
        for (int i = 0; i < control.getData().size(); i++) {
            SimpleControl item = (SimpleControl) control.getData().get(i);
            if (SimpleSelect.getSelected(item.getData()).size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("data", control);
                getActivity().setResult(21, intent);
                finishActivity();
                return;
            }
        }
        ToastUtils.showText("未选择，请选择");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectCard = (SelectCardView) view.findViewById(R.id.selectCard);
        listView = (ListView) view.findViewById(R.id.listView);
        selectCard.setSingleStyle(R.attr.daHuoColor);
        populateColors();
    }

    private void populateColors() {

        // With no rows there is nothing to list, so the adapter and the delayed first-row click
        // are never set up.
        if (control.getData() == null || control.getData().isEmpty())
            return;
        control.getData().get(0).setSelected(true);
        adapter = new ArrayAdapter<SimpleControl>(getBaseActivity(), R.layout.item_select_color, R.id.tv1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                final SimpleControl item = getItem(position);
                ViewHelper.setSelectedState(v, item.isSelected());
                TextView countView = (TextView) v.findViewById(R.id.tv2);
                // The badge counts the selected entries under this colour. It is recomputed on
                // every getView, which is why the card listener below calls notifyDataSetChanged.
                int count = SimpleSelect.getSelected(item.getData()).size();
                if (count != 0) {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(count + "");
                } else
                    countView.setVisibility(View.GONE);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only one colour row can be highlighted at a time: all flags are cleared
                        // before the clicked row is marked.
                        for (BaseSelect row : control.getData())
                            row.setSelected(false);
                        item.setSelected(true);
                        // The card edits this row's own entry list, so selections made in the card
                        // are stored in the control that confirm returns.
                        selectCard.setItems(item.getData());
                        selectCard.setChangedListener(new SelectCardView.OnSeletChanged() {
                            @Override
                            public void onChanged(ArrayList<BaseSelect> selected) {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
                return v;
            }
        };
        listView.setAdapter(adapter);
        // Rows are added after the adapter is attached, and ArrayAdapter notifies the list itself,
        // so the rows appear without a separate refresh.
        adapter.addAll((Collection<? extends SimpleControl>) control.getData());
        // Rows do not exist as child views until the list lays out. The click is therefore posted
        // 100 ms later rather than made here.
        firstRowClickHandler.sendEmptyMessageDelayed(1,100);
    }
    // Selects the first color once the list has laid out its rows
    private Handler firstRowClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getChildAt(0) is the first visible row, which is position 0 just after population.
            // If layout has not produced any rows yet, the message is dropped and the card stays
            // empty until the user taps a row.
            if (msg.what == 1 && listView.getChildCount() != 0)
                listView.getChildAt(0).performClick();
        }
    };
}
