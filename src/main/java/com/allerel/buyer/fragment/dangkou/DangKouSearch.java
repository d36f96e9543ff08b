/*
 * Lets the user pick a stall name from a list that filters as they type, or submit the typed text,
 * and returns the choice to the calling activity with result code 24. The StyleControl read from
 * the intent extra "control" supplies both the initial list and the filtered lists. Each keystroke
 * filters at once, cancels the pending update and posts a new one 250 ms later, so only the last
 * edit within that window reaches the adapter. Picking a row, tapping the search button and a
 * handler message with any what other than 1 all go through returnResult, which sets the "data"
 * and "id" extras and finishes.
 */
package com.allerel.buyer.fragment.dangkou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.allerel.buyer.R;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.fragment.common.MonoLayerSelectFragment.StyleControl;

import java.util.List;

public class DangKouSearch extends BuyerFragment implements View.OnClickListener {
    ArrayAdapter<StyleControl> adapter;
    EditText keywordInput;
    ListView resultList;
    TextView searchButton;
    StyleControl styleControl;
    /**
     * A message with what 1 carries a filtered list in obj. Any other what is read as a selection,
     * with the name in obj and the id in arg1.
     */
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Auto-notify is off so that clear and addAll produce a single refresh; a null
                // result leaves the list empty, with its own refresh.
                DangKouSearch.this.adapter.setNotifyOnChange(false);
                DangKouSearch.this.adapter.clear();
                if (msg.obj != null) {
                    DangKouSearch.this.adapter.addAll((List) msg.obj);
                    DangKouSearch.this.adapter.notifyDataSetChanged();
                    return;
                }
                DangKouSearch.this.adapter.notifyDataSetChanged();
                return;
            }
            DangKouSearch.this.returnResult((String) msg.obj, String.valueOf(msg.arg1));
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The control is read in onAttach so it is in place before onViewCreated and the text
        // watcher use it.
        this.styleControl = (StyleControl) getActivityIntent().getSerializableExtra("control");
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No title bar or refresh listener is set; the whole screen is the inflated
        // fm_dang_kou_search layout.
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(getContext(), null, inflater.inflate(R.layout.fm_dang_kou_search, null), null, null, null);
        refreshLoadLayout.setTitleLineVisible(true);
        return refreshLoadLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.searchButton = (TextView) view.findViewById(R.id.tv1);
        this.keywordInput = (EditText) view.findViewById(R.id.ed1);
        this.resultList = (ListView) view.findViewById(R.id.listView);
        this.searchButton.setOnClickListener(this);
        this.keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removing the pending message is what debounces the input. When "a" then "ab" are
                // typed within 250 ms, the "a" list is dropped and only the "ab" list is shown.
                DangKouSearch.this.searchHandler.removeMessages(1);
                Message msg = DangKouSearch.this.searchHandler.obtainMessage();
                msg.what = 1;
                // The filtering itself runs at once on each change; only the adapter update is
                // delayed.
                msg.obj = DangKouSearch.this.styleControl.assembleDataWithFilterKeyword(DangKouSearch.this.keywordInput.getEditableText().toString());
                DangKouSearch.this.searchHandler.sendMessageDelayed(msg, 250);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        this.adapter = new ArrayAdapter<>(getBaseActivity(), R.layout.item_mono_layer_style1, R.id.tv1);
        this.resultList.setAdapter(this.adapter);
        this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StyleControl item = DangKouSearch.this.adapter.getItem(position);
                // The id is passed as a string of the control's value, while a typed search passes
                // a null id.
                DangKouSearch.this.returnResult(item.getName(), String.valueOf(item.getValue()));
            }
        });
        // Starts with the control's full list when it has one; otherwise the list stays empty
        // until the first keystroke.
        if (this.styleControl.getData() != null) {
            this.adapter.addAll(this.styleControl.getData());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.searchButton) {
            returnResult(this.keywordInput.getEditableText().toString(), null);
        }
    }

    final void returnResult(String name, String id) {
        // An empty name shows a toast and leaves the screen open, so an empty search box cannot be
        // submitted.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showText("请输入或选择档口名称");
            return;
        }
        Intent result = new Intent();
        result.putExtra("data", name);
        result.putExtra("id", id);
        // Callers read result code 24 together with the "data" and "id" extras.
        getActivity().setResult(24, result);
        finishActivity();
    }
}
