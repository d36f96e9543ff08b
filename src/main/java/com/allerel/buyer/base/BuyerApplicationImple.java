/*
 * Sets up app-wide services at application start: network, toasts, an access-token helper,
 * fragment back handling, push, the local database and image loading. initToken decrypts salt in
 * place before anything reads it, and both the token callback and the patch signature check use
 * that decrypted value. Each token obtained posts message 1 to the handler a second later, which
 * starts a patch download whose signature is checked.
 */
package com.allerel.buyer.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.base.common.CodeTimeStore;
import com.base.common.hotfix.PatchDownload;
import com.base.common.hotfix.PatchInitializer;
import com.base.common.tools.CommonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.TokenHelper;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.crypto.TripleDesCipher;
import com.base.framework.AppUtils;
import com.base.framework.db.DbHelper;
import com.base.framework.gui.activity.BaseActivity;
import com.base.framework.gui.fragment.FragmentManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.allerel.buyer.api.ApiEndpoints;
import com.allerel.buyer.bean.UserEntity;

import java.util.List;

public class BuyerApplicationImple extends PatchInitializer {
    Context context;
    /**
     * Holds encrypted text until initToken decrypts it in place; if decryption fails it stays as
     * shown here.
     */
    String salt = "c796e49104e28dd065f1ddad840ec1f84d18d8035ec79ee7b11ad419d5a8631bae148d3e5622bd6b";
    private TokenHelper tokenHelper;

    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        NetUtils.setFormEncoded(true);
        ToastUtils.init(context);
        initToken(context);
        // Lets the fragment manager close the topmost activity on back; that activity is finished,
        // and true returned, only when it is a BuyerBaseActivity.
        FragmentManager.getInstance().setOnBackListener(new FragmentManager.OnBackListener() {
            @Override
            public boolean back() {
                BaseActivity top = (BaseActivity) BuyerBaseActivity.getTopActivity();
                boolean finished = false;
                if (top instanceof BuyerBaseActivity) {
                    top.finish();
                    finished = true;
                }
                return finished;
            }
        });

        JPushInterface.setDebugMode(AppUtils.isDebuggable(context));
        JPushInterface.init(context);
        TripleDesCipher.getInstance().setKey(AppUtils.getMetaData(context, "UMENG_APPKEY"));
        CodeTimeStore.getInstance().setApplication(BuyerBaseApplication.getInstance());
        DbHelper.getInstance().init(context, "allerel_buyer",
                CodeTimeStore.getInstance().getDbDir(), 1, new DbUtils.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
                        // On a version change, only the first stored user is kept: all users are
                        // read, the whole database is dropped, and if any were found the user
                        // table is recreated with that one row. With no users the database is
                        // simply left dropped; a DbException at any step is printed and the
                        // remaining steps skipped.
                        try {
                            List<UserEntity> users = dbUtils.findAll(UserEntity.class);
                            dbUtils.dropDb();
                            if (users != null && users.size() > 0) {
                                UserEntity user = users.get(0);
                                dbUtils.dropTable(UserEntity.class);
                                dbUtils.saveOrUpdate(user);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Fresco.initialize(context);
    }

    // Message 1 starts the patch download once a token has been obtained
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                new PatchDownload(context, ApiEndpoints.androidPatchUrl) {
                    @Override
                    public boolean isValid(String sign, String url) {
                        // A patch is accepted only when its sign equals the MD5 of the decrypted
                        // salt followed by the patch URL; an empty or null sign is rejected first.
                        return !TextUtils.isEmpty(sign) && sign.equals(CommonUtils.md5(salt + url));
                    }
                };
            }
        }
    };

    private void initToken(Context context) {
        NetUtils.setAppKey("YOUR_APP_KEY");
        TripleDesCipher des = new TripleDesCipher();
        // The key is the package name followed by the application's toString()
        des.setKey(context.getPackageName() + context);
        try {
            // The decrypted value replaces the field, so a failure here leaves salt encrypted and
            // tokenHelper null, and the toast below is shown.
            salt = des.decrypt(salt);
            tokenHelper = TokenHelper.getInstance(context, ApiEndpoints.tokenUrl,
                    new TokenHelper.GetTokeComplete() {
                        @Override
                        public String complete(String token) {
                            // The access token is the MD5 of token plus salt, followed by the raw
                            // token; for token "abc" it is md5("abc" + salt) + "abc".
                            String accessToken = CommonUtils.md5(token + salt) + token;
                            handler.sendEmptyMessageDelayed(1, 1000);
                            return accessToken;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showText("初始化Token失败，请联系管理员");
        }
    }
}
