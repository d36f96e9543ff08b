/*
 * Wraps a network callback so that a loading dialog is shown when the request is created and
 * dismissed on every outcome, and routes the parsed reply to overridable hooks. Success delivers
 * either the list of values or the single result to onData, or calls onEmptyData when there is no
 * result. Each failure path first runs the parent handling and then onFailed. Subclasses override
 * onData and onFailed, which do nothing by default.
 */
package com.allerel.buyer.api;

import android.content.Context;

import com.base.common.tools.ToastUtils;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.buyer.base.BuyerBaseActivity;
import com.allerel.buyer.base.BuyerFragment;

public abstract class FragmentRequestCallback<T extends AbstractBaseObj> extends
		LoginRedirectCallback {
	private BuyerBaseActivity activity;
	private Context context;
	private boolean showDialog;
	private Class dataClass;
	private boolean isList;

	public FragmentRequestCallback(BuyerFragment fragment, boolean showDialog,
								   Class classT) {
		// Delegates with isList false, so only the single result is delivered.
		this(fragment, showDialog, classT, false);
	}

	public FragmentRequestCallback(Context context, Class classT, boolean isList) {
		if (context instanceof BuyerBaseActivity) {
			this.activity = (BuyerBaseActivity) context;
		} else {
			this.context = context;
		}
		this.dataClass = classT;
		this.isList = isList;
		// This constructor never sets showDialog, so it stays false and no dialog is shown.
		if (isShowDialog()) {
			this.activity.showLoadingDialog(false);
		}
	}

	public FragmentRequestCallback(BuyerBaseActivity activity,
								   boolean showDialog, Class classT, boolean isList) {
		this.activity = activity;
		this.showDialog = showDialog;
		this.dataClass = classT;
		this.isList = isList;
		if (isShowDialog()) {
			this.activity.showLoadingDialog(false);
		}
	}

	public FragmentRequestCallback(BuyerFragment fragment, boolean showDialog,
								   Class classT, boolean isList) {
		this.activity = fragment.getBaseActivity();
		this.showDialog = showDialog;
		this.dataClass = classT;
		this.isList = isList;
		if (isShowDialog()) {
			// The dialog is opened through the fragment but closed later through its activity.
			fragment.showLoading(false);
		}
	}

	@Override
	protected void onSuccess(ObjectContainer container) {
		if (isShowDialog()) {
			activity.dismissLoadingDialog();
		}
		// A list is delivered only when it has entries; an empty list falls through to the
		// single-result check.
		if (isList && !container.getValues().isEmpty()) {
			onData(container.getValues());
		} else {
			if (container == null || container.getResult() == null) {
				onEmptyData();
			} else {
				onData(container.getResult());
			}
		}
	}

	@Override
	protected void onSessionFail(String errInfo) {
		super.onSessionFail(errInfo);
		if (isShowDialog()) {
			activity.dismissLoadingDialog();
		}
		onFailed();
	}

	@Override
	protected void onResError(String errCode, String errInfo) {
		super.onResError(errCode, errInfo);
		if (isShowDialog()) {
			activity.dismissLoadingDialog();
		}
		onFailed();
	}

	@Override
	public void onFailure(HttpException exception, String content) {
		super.onFailure(exception, content);
		if (isShowDialog()) {
			activity.dismissLoadingDialog();
		}
		onFailed();
	}

	@Override
	protected Class getClassT() {
		// Without an explicit class, the parent's choice of parse target is used.
		return dataClass != null ? dataClass : super.getClassT();
	}

	@Override
	public boolean getUseJsonParse() {
		return true;
	}

	public void onEmptyData() {
		if (getShowResError()) {
			ToastUtils.showText("没有数据");
		}
	}

	public void onFailed() {

	}

	public void onData(Object data) {

	}

	private boolean isShowDialog() {
		return showDialog && activity != null;
	}

}
