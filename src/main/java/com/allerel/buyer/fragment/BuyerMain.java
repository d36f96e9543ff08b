/*
 * Shows the buyer's home menu as a grid of functions that depends on the account's permissions.
 * Attaching the fragment starts a chain of two requests: user info first, then the permission
 * list. Each permission entry loses its last character. If the only trimmed entry is "9", the
 * fragment opens MainActivity and finishes; otherwise the trimmed names go into funNames and an
 * Adapter is built. The Adapter turns each name into a labelled, clickable Item whose label picks
 * the screen to open. Leaving the screen takes two back presses within one second.
 */
package com.allerel.buyer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.CodeTimeStore;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.hotfix.PatchDownload;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.AbstractBaseObj;
import com.allerel.buyer.LoginActivity;
import com.allerel.buyer.MainActivity;
import com.allerel.buyer.R;
import com.allerel.buyer.api.ApiEndpoints;
import com.allerel.buyer.api.FragmentRequestCallback;
import com.allerel.buyer.base.BuyerBaseActivity;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.bean.UserEntity;
import com.allerel.buyer.fragment.dahuo.GoodsList;
import com.allerel.buyer.fragment.dahuo.GoodsUp;
import com.allerel.buyer.fragment.dangkou.DangKouManager;
import com.allerel.buyer.manager.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BuyerMain extends BuyerFragment {

	/**
	 * Stays null until loadUserAuth succeeds; buildItems treats null as a broken session and sends
	 * the user to login.
	 */
	ArrayList<String> funNames;//权限内包含的功能
	Adapter adapter;
	GridView gridView;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Starts the user-info then permission chain at attach time, so the grid adapter is only
		// set once both responses have arrived.
		loadUserInfo();
	}

	@Override
	protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fm_buyer_main, null);
		// The layout is wrapped without a title view, and the title divider is hidden below.
		RefreshLoadLayout loadLayout = new RefreshLoadLayout(getContext(), null, v, null, null, null);
		loadLayout.setTitleLineVisible(false);
		return loadLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.findViewById(R.id.img1).setVisibility(View.INVISIBLE);

		gridView = (GridView) view.findViewById(R.id.grid);
		gridView.setNumColumns(3);

		view.findViewById(R.id.img2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserManager.getInstance().logout(getBaseActivity());
			}
		});
	}

	/**
	 * For a name such as "12", this looks up the string and drawable resources named "fun_12". A
	 * missing string makes getString throw, so the item is skipped. A missing drawable gives
	 * iconRes 0, but the item is still added.
	 */
	private List<Item> buildItems(){
		List<Item> items = new ArrayList<Item>();
		Resources resources = getBaseActivity().getResources();
		// With no permission names, the session is cleared, login opens, this activity finishes,
		// and an empty list is returned.
		if (funNames == null) {
			ToastUtils.showText("用户信息有误，请重新登陆");
			BuyerBaseActivity.clearSession();
			startActivity(new Intent(getBaseActivity(), LoginActivity.class));
			finishActivity();
		} else {
			for (String fun : funNames) {
				fun = "fun_" + fun;
				Item item = new Item();
				try {
					item.name = resources.getString(resources.getIdentifier(fun, "string", getBaseActivity().getPackageName()));
					item.iconRes = resources.getIdentifier(fun, "drawable", getBaseActivity().getPackageName());
					items.add(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return items;
	}

	/**
	 * Stores the returned user and then requests permissions. An empty response or a failure goes
	 * to login instead.
	 */
	public void loadUserInfo() {
		CodeTimeStore.getInstance().init(getContext());
		NetUtils.newGetter(getContext()).send(ApiEndpoints.userInfoUrl, new FragmentRequestCallback(BuyerMain.this, true, UserEntity.class, false) {
			@Override
			public void onData(Object data) {
				final UserEntity user = (UserEntity) data;
				UserManager.getInstance().setUser(user);
				loadUserAuth();
			}
			@Override
			public void onEmptyData() {
				ToastUtils.showText("获取用户信息失败");
				toLogin();
			}
			@Override
			public void onFailed() {
				toLogin();
			}
		});

	}

	final void loadUserAuth(){
		NetUtils.newGetter(getContext()).send(ApiEndpoints.getAuthUrl(), new FragmentRequestCallback(BuyerMain.this, true, UserAuth.class, false) {
			@Override
			public void onData(Object data) {
				UserAuth auth = (UserAuth) data;
				// A null response shows the user-info failure message, while a response with a
				// null or empty list shows the no-permission message; both then go to login.
				if (auth == null || auth.auths == null || auth.auths.isEmpty()) {
					ToastUtils.showText(auth != null && (auth.auths == null || auth.auths.isEmpty()) ? "没有权限！" : "获取用户信息失败");
					toLogin();
					return;
				}else{
					ArrayList<String> trimmedNames = new ArrayList<>();
					for (String fun : auth.auths) {
						try {
							// Removes the last character, so "ab1" becomes "ab". An empty entry
							// makes substring(0, -1) throw and a null entry throws too; either is
							// skipped.
							trimmedNames.add(fun.substring(0, fun.length() - 1));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// If every entry was skipped, only a toast appears: there is no navigation and
					// the grid stays empty.
					if (trimmedNames.isEmpty()) {
						ToastUtils.showText("数据异常，请联系管理员");
					} else {
						if (trimmedNames.size() == 1 && "9".equals(trimmedNames.get(0))) {
							Intent intent = new Intent(getContext(), MainActivity.class);
							intent.putExtra("main", true);
							startActivity(intent);
							finishActivity();
						}else{
							// funNames must be set before the Adapter is constructed, because its
							// constructor calls buildItems.
							funNames = trimmedNames;
							adapter = new Adapter();
							gridView.setAdapter(adapter);
						}
					}
				}
			}

			@Override
			public void onEmptyData() {
				ToastUtils.showText("获取用户信息失败");
				toLogin();
			}

			@Override
			public void onFailed() {
				toLogin();
			}
		});
	}


    /*====================================
		菜 单
	====================================*/

	class Adapter extends ArrayAdapter<Item>{

		/**
		 * Each cell uses item_buyer_main; tv1 gets the text from Item.toString, which is the
		 * resolved label.
		 */
		public Adapter() {
			super(getBaseActivity(), R.layout.item_buyer_main, R.id.tv1);
			addAll(buildItems());
		}

		@Override
		public Item getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter binds the label, this adds the icon, and the Item itself handles
			// taps on the whole cell.
			View view = super.getView(position, convertView, parent);
			((ImageView) view.findViewById(R.id.img)).setImageResource(getItem(position).iconRes);
			view.setOnClickListener(getItem(position));
			return view;
		}
	}

	private static class Item implements View.OnClickListener, Serializable {
		int iconRes;
		String name;

		@Override
		public String toString() {
			return name;
		}

		@Override
		public void onClick(View v) {
			// The destination depends on the resolved label text, so changing a label resource
			// changes which screen it opens; a label not listed here shows a toast.
			if("我的推广".equals(name)){
				v.getContext().startActivity(new Intent(v.getContext(), MainActivity.class));
			}else if ("上款".equals(name)){
				Intent intent = GeneralFragmentActivity.createIntent(v.getContext(), GoodsUp.class);
				v.getContext().startActivity(intent);
			} else if ("查看商品".equals(name)) {
				Intent intent = GeneralFragmentActivity.createIntent(v.getContext(), ScanGoodsFragment.class);
				v.getContext().startActivity(intent);
			} else if ("档口管理".equals(name)){
				Intent intent = GeneralFragmentActivity.createIntent(v.getContext(), DangKouManager.class);
				v.getContext().startActivity(intent);
			}else if("商品列表".equals(name)){
				Intent intent = GeneralFragmentActivity.createIntent(v.getContext(), GoodsList.class);
				v.getContext().startActivity(intent);
			} else {
				ToastUtils.showText("未开发");
			}
		}
	}

	/*==========================防止误退出====================*/
	private long lastBackPressTime;

	@Override
	public boolean shouldAddToBackStack() {
		// The first press shows a toast, records the time and returns false. A press at 5600 after
		// one at 5000 differs by 600, which is under 1000, so PatchDownload.exitIfNeeded runs and
		// true is returned. A press at 6200 instead differs by 1200, so it shows the toast again
		// and resets the time.
		boolean back = false;
		if (System.currentTimeMillis() - lastBackPressTime < 1000) {
			PatchDownload.exitIfNeeded(getBaseActivity());
			back = true;
		} else {
			Toast.makeText(getBaseActivity(), "再按一次退出", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		}
		return back;
	}

    /*====================================
		权 限
	====================================*/

	class UserAuth extends AbstractBaseObj{
		/**
		 * Raw permission entries; loadUserAuth trims each one by its last character before use.
		 */
		ArrayList<String> auths;

		private UserAuth() {}
	}

}
