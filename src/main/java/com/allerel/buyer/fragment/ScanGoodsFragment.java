/*
 * Lets the user find a goods item by scanning a QR code or by typing its id, then shows that
 * item's pictures in a web view. Scanning starts CaptureActivity with request code 11, and
 * onActivityResult reads the decoded text only for that same code. Both paths end in
 * showGoodsImage, which opens WebViewFragment inside GeneralFragmentActivity with a "url" and a
 * "title" extra.
 */
package com.allerel.buyer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.allerel.buyer.R;
import com.allerel.buyer.api.ApiEndpoints;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.display.DisplayConfig;
import com.allerel.buyer.fragment.common.WebViewFragment;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**扫描二维码，查看商品图（webView）*/
public class ScanGoodsFragment extends BuyerFragment {

	@Override
	protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TitleViewBuilder titleViewBuilder = new TitleViewBuilder(getBaseActivity());
		titleViewBuilder
				.setTitle("扫描商品")
				.setDefaultStyle()
				.setLeftImage(R.drawable.icon_arrow_left);
		View contentView = inflater.inflate(R.layout.fm_scan_goods, null);
		RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout( getContext(),  titleViewBuilder.getTitleView(), contentView, null, null, null);
		refreshLoadLayout.setTitleLineVisible(false);
		return refreshLoadLayout;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DisplayConfig.apply(getContext());
				Intent intent = new Intent(getContext(), CaptureActivity.class);
				// The code 11 must match the check in onActivityResult, or the scan result is
				// dropped.
				startActivityForResult(intent, 11);
			}
		});
		view.findViewById(R.id.tv2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads whatever text is in the field at the moment of the click.
				EditText editText = (EditText) view.findViewById(R.id.edit);
				showGoodsImage(editText.getEditableText().toString());
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data, or with a different request code, is ignored.
		if(requestCode == 11 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// RESULT_SUCCESS carries the decoded text in RESULT_STRING and RESULT_FAILED means
				// decoding failed. Any other value is ignored silently.
				if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
					showGoodsImage(bundle.getString(CodeUtils.RESULT_STRING));
				} else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
					ToastUtils.showText("解析二维码失败");
				}
			}
		}
	}

	private void showGoodsImage(String goodsId){
		// A null or empty id does nothing. An id of "123" opens webUrl + "/pics/123".
		if (!TextUtils.isEmpty(goodsId)){
			Intent intent = GeneralFragmentActivity.createIntent(getBaseActivity(), WebViewFragment.class);
			intent.putExtra("url", ApiEndpoints.webUrl + "/pics/" + goodsId);
			intent.putExtra("title", "商品图片");
			startActivity(intent);
		}
	}

}
