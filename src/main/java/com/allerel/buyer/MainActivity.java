/*
 * Dashboard screen that loads the user's commission, order, registration and withdrawal figures
 * each time it resumes and shows them in its text views. onAfterResume calls loadCounts. Its
 * callback parses the response into a Counts object and passes it to showCounts, which also keeps
 * it in the counts field for later clicks. Four text entries open fragment screens through
 * GeneralFragmentActivity; the invite entry needs a loaded Counts for its code. The fromMainEntry
 * flag, read from the intent's main extra, decides whether the top-left button and the back key
 * log out or exit, or just close this screen.
 */
package com.allerel.buyer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.hotfix.PatchDownload;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.allerel.buyer.api.ApiRequests;
import com.allerel.buyer.api.LoginRedirectCallback;
import com.allerel.buyer.base.BuyerBaseActivity;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.fragment.extend.ExtendDataDetail;
import com.allerel.buyer.fragment.extend.InviteExtendFragment;
import com.allerel.buyer.fragment.extend.MyExtend;
import com.allerel.buyer.fragment.extend.RequestCash;
import com.allerel.buyer.manager.UserManager;

public class MainActivity extends BuyerBaseActivity implements View.OnClickListener {

    /**
     * True when launched with the main extra. In that case the top-left button logs out and the
     * back key needs a double press.
     */
    boolean fromMainEntry;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        fromMainEntry = getIntent().getBooleanExtra("main", false);

        setContentView(R.layout.act_main);

        // All four text entries share this activity's onClick, which switches on the view id.
        findViewById(R.id.textView1).setOnClickListener(this);
        findViewById(R.id.textView2).setOnClickListener(this);
        findViewById(R.id.textView3).setOnClickListener(this);
        findViewById(R.id.textView4).setOnClickListener(this);

        findViewById(R.id.img1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MQConversationActivity.class));
            }
        });
        ImageView backButton = (ImageView) findViewById(R.id.img2);
        // The icon matches the action below: a close icon when the button logs out, a back arrow
        // when it only finishes.
        if (fromMainEntry) {
            backButton.setImageResource(R.drawable.ic_close);
        } else {
            backButton.setImageResource(R.drawable.ic_white_back);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromMainEntry) {
                    UserManager.getInstance().logout(MainActivity.this);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onAfterResume() {
        super.onAfterResume();

        // Figures are reloaded on every resume, so they refresh after returning from the screens
        // opened below.
        loadCounts();
    }

    private void loadCounts() {
        // The dialog is shown only when the inherited welcomeEnabled flag is set, while every
        // callback below dismisses it either way.
        if (welcomeEnabled)
            showLoadingDialog(false);
        ApiRequests.sendUserIndex(new LoginRedirectCallback() {
            @Override
            protected void onSuccess(ObjectContainer container) {
                dismissLoadingDialog();
                // The cast holds because getClassT below names Counts as the type the response is
                // parsed into.
                showCounts((Counts)container.getResult());
            }

            @Override
            protected void onResError(String resCode, String errorMsg) {
                super.onResError(resCode, errorMsg);
                dismissLoadingDialog();
            }

            @Override
            protected void onSessionFail(String errorMsg) {
                super.onSessionFail(errorMsg);
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                super.onFailure(exception, msg);
                dismissLoadingDialog();
            }

            @Override
            protected Class getClassT() {
                return Counts.class;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }
        });
    }

    private Counts counts;
    private void showCounts(Counts resData) {
        // The last result is kept so onClick can read dsmInviterId for the invite screen.
        counts = resData;
        TextView tv1 = (TextView) findViewById(R.id.tv1);
        // Money values get a yuan sign and two decimals, e.g. 1234.5 shows as ￥1234.50.
        // Registration counts are shown as plain integers.
        tv1.setText(String.format("￥%.2f", resData.totalCommission));

        TextView tv3 = (TextView) findViewById(R.id.tv3);
        tv3.setText(resData.totalAlleRelRegiste + "");

        TextView tv4 = (TextView) findViewById(R.id.tv4);
        tv4.setText(String.format("￥%.2f", resData.totalOrderAmount));

        TextView tv11 = (TextView) findViewById(R.id.tv11);
        tv11.setText(String.format("￥%.2f", resData.monthOrderAmount));

        TextView tv10 = (TextView) findViewById(R.id.tv10);
        tv10.setText(resData.monthAlleRelRegiste + "");

        TextView tv12 = (TextView) findViewById(R.id.tv12);
        tv12.setText(String.format("￥%.2f", resData.monthCommission));

        TextView tv7 = (TextView) findViewById(R.id.tv7);
        tv7.setText(String.format("￥%.2f", resData.withDraw));

        TextView tv8 = (TextView) findViewById(R.id.tv8);
        tv8.setText(String.format("￥%.2f", resData.notDraw));

        TextView tv9 = (TextView) findViewById(R.id.tv9);
        tv9.setText(String.format("￥%.2f", resData.waitDraw));
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.textView1:
                intent = GeneralFragmentActivity.createIntentWithAnim(this, ExtendDataDetail.class, false);
                break;
            case R.id.textView2:
                intent = GeneralFragmentActivity.createIntentWithAnim(this, RequestCash.class, false);
                break;
            case R.id.textView3:
                // Before the first successful load, counts is null, so a tap here leaves intent
                // null and does nothing.
                if (counts != null) {
                    intent = GeneralFragmentActivity.createIntentWithAnim(this, InviteExtendFragment.class, false);
                    intent.putExtra("code", counts.dsmInviterId);
                }
                break;
            case R.id.textView4:
                intent = GeneralFragmentActivity.createIntentWithAnim(this, MyExtend.class, false);
                break;
            default:
                break;
        }
        // An activity starts only when a case set an intent. Unknown ids and the unloaded invite
        // case end here with nothing started.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Response model filled by the JSON parsing set up in loadCounts. Its private fields are still
     * readable by MainActivity because Counts is nested inside it.
     */
    class Counts extends AbstractBaseObj {
        private String dsmInviterId;
        private double totalCommission;
        private double monthCommission;
        private double totalOrderAmount;
        private double monthOrderAmount;
        private double withDraw;
        private double notDraw;
        private double waitDraw;
        private int totalAlleRelRegiste;
        private int monthAlleRelRegiste;

        private Counts() {}
    }

    /**
     * Time of the previous back press in milliseconds, used for the double-press exit.
     */
    private long lastBackPressTime;

    @Override
    public void onBackPressed() {
        if (fromMainEntry) {
            // A second press within 1000 ms of the previous one closes the screen. For example,
            // presses at 5000 and 5600 exit, while 5000 and 6200 only show the toast. The first
            // press after launch compares against 0, so it only shows the toast.
            if (System.currentTimeMillis() - lastBackPressTime < 1000) {
                super.onBackPressed();
                PatchDownload.exitIfNeeded(this);
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
            // The time is updated on every press, so each toast starts a new one-second window.
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }
}
