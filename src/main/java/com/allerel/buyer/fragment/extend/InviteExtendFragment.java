/*
 * Builds an invite screen from the "code" extra of the hosting activity's intent: it shows the
 * code, and lets a radio group choose between a regular share link and a partner share link. The
 * radio listener is the one place that sets shareUrl and isPartner, rewrites the two explanatory
 * texts and redraws the QR code. Both share buttons read those two fields, so the listener is
 * called once by hand before any click can happen. Sharing goes through WxApiManager as a webpage
 * with a title, summary and logo chosen by isPartner.
 */
package com.allerel.buyer.fragment.extend;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.DisplayUtil;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.allerel.buyer.R;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.manager.WxApiManager;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class InviteExtendFragment extends BuyerFragment {
    /**
     * Stays empty when the intent has no "code" extra, so the label and both links then end with
     * an empty channel value.
     */
    String inviteCode = "";//邀请码
    ImageView qrImage;
    String shareUrl;//分享链接
    private RadioGroup radioGroup;
    boolean isPartner;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_want_extend, null);
        if (getActivityIntent().hasExtra("code")) {
            inviteCode = getActivityIntent().getStringExtra("code");
        }
        qrImage = (ImageView) view.findViewById(R.id.img1);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        ((TextView) view.findViewById(R.id.tv1)).setText("我的邀请码：" + inviteCode);
        radioGroup = (RadioGroup) view.findViewById(R.id.ragParent);
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only rad1 gives the regular link; any other checked id, including an unknown
                // one, gives the partner link.
                if (checkedId == R.id.rad1) {
                    isPartner = false;
                    shareUrl = "http://rg.wholesale.example?channel=" + inviteCode;
                    ((TextView) view.findViewById(R.id.tv11)).setText("让别人扫描您的二维码注册上新\n即可获得被推荐用户的交易提成");
                    ((TextView) view.findViewById(R.id.tv12)).setText("使用微信分享推荐链接，发送给您要推广的用户，\n通过该链接注册，即可成为您的推广用户。");
                } else {
                    isPartner = true;
                    shareUrl = "http://expend.wholesale.example?channel=" + inviteCode;
                    ((TextView) view.findViewById(R.id.tv11)).setText("让人扫描你的二维码合伙人\n获得他的推荐用户交易佣金");
                    ((TextView) view.findViewById(R.id.tv12)).setText("使用微信分享推荐链接，发给您要推广的用户，通过该链接注册，即可成为您的二级合伙人，坐享他推荐用户的交易佣金。");
                }
                // Runs on every switch, so the QR code always encodes the link that the share
                // buttons will send.
                loadQrCode(shareUrl, qrImage);
            }
        };
        this.radioGroup.setOnCheckedChangeListener(listener);
        // Calling the listener directly fills shareUrl, isPartner, the texts and the QR code
        // before the first click; the listener never reads its group argument, so null is
        // accepted, and no button is checked by this call.
        listener.onCheckedChanged(null, R.id.rad1);

        view.findViewById(R.id.tv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tv2 passes false as isTimeLine and tv3 passes true; both take the current
                // isPartner field.
                share(false, isPartner);
            }
        });
        view.findViewById(R.id.tv3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(true, isPartner);
            }
        });
        // No title view is passed, and the title line is hidden below.
        RefreshLoadLayout layout = new RefreshLoadLayout(getContext(), null, view, null, null, null);
        layout.setTitleLineVisible(false);
        return layout;
    }

    @Override
    protected void onContentReady() {
    }

    /**
     * Only the title and summary depend on isPartner; the link always comes from the shareUrl
     * field that the radio listener set last.
     */
    private void share(boolean isTimeLine, boolean isPartner) {
        String summary = "老板，到上新进货这样的大事你以为我不会告诉你吗！注册上新，直达广州一手货源。";
        String title = "上新批发，省钱省力省心";
        if (isPartner) {
            summary = "空闲之余推广上新，让店主体验上新服务，每月获取最高可达购买金额10%的丰厚佣金。";
            title = "加入上新合伙人，顺路推广得佣金";
        }
        // The logo bitmap is decoded again on every share.
        WxApiManager.getInstance().shareWebpage(shareUrl, title, summary, BitmapFactory.decodeResource(getResources(), R.drawable.ic_shang_logo), isTimeLine);
    }

    private void loadQrCode(String url, ImageView imageView) {
        // An empty or null url leaves the current image untouched; otherwise a 180dp by 180dp code
        // is drawn, with null as the last argument to CodeUtils.createImage.
        if (!TextUtils.isEmpty(url)) {
            imageView.setImageBitmap(CodeUtils.createImage(url,
                    DisplayUtil.dpToPx(180.0F), DisplayUtil.dpToPx(180.0F), null));
        }
    }
}
