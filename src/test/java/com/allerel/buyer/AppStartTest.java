/*
 * Robolectric tests of application start-up and patch handling. Start-up is checked for its token
 * error toast, push and Fresco initialisation, and a saved user kept across a database version
 * change. AppUtils is checked against a package without meta-data. The patch tests cover deleting
 * a patch marked for deletion at start, and downloading a patch from addresses with and without a
 * query string.
 */
package com.allerel.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.allerel.buyer.bean.UserEntity;
import com.base.common.CodeTimeStore;
import com.base.common.hotfix.PatchDownload;
import com.base.framework.AppUtils;
import com.base.framework.db.DbHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lidroid.xutils.DbUtils;
import com.qiniu.android.storage.UploadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(BuyerTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsUpToastsPushImagesAndDatabase() throws Exception {
        RuntimeEnvironment.getApplication();
        // the salt does not decrypt under this package: the start says so through the app's toast
        assertEquals("初始化Token失败，请联系管理员", Ui.toast());
        assertTrue(JPushInterface.initialized);
        assertNotNull(Fresco.getImagePipeline());
        // User 42 is written before reinitialising so that the version-2 init has existing data to
        // carry over.
        DbUtils db = DbHelper.getInstance().getDbUtils();
        UserEntity user = new UserEntity();
        user.setUserId(42);
        user.setPhone("13800000042");
        db.saveOrUpdate(user);
        // a new database version runs the app's upgrade listener, which keeps the stored user
        DbHelper.getInstance().init(RuntimeEnvironment.getApplication(), "allerel_buyer",
                CodeTimeStore.getInstance().getDbDir(), 2, null);
        List<UserEntity> users = DbHelper.getInstance().getDbUtils().findAll(UserEntity.class);
        assertEquals(1, users.size());
        assertEquals("13800000042", users.get(0).getPhone());
    }

    @Test
    public void aManifestWithoutMetaDataGivesNoMetaDataAndAnEmptyChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A package with no meta-data is installed under its own name, and the wrapper context
        // reports that name, so AppUtils reads this package instead of the app's.
        PackageInfo plain = new PackageInfo();
        plain.packageName = "com.example.plain";
        plain.applicationInfo = new ApplicationInfo();
        plain.applicationInfo.packageName = plain.packageName;
        shadowOf(app.getPackageManager()).installPackage(plain);
        Context context = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.plain";
            }
        };
        assertNull(AppUtils.getMetaData(context, "UMENG_APPKEY"));
        Field channel = AppUtils.class.getDeclaredField("channel"); // the cached channel is dropped before and after
        channel.setAccessible(true);
        channel.set(null, null);
        try {
            // With no channel found, the expected text ends in "channel " with nothing after it.
            assertEquals("version " + AppUtils.getVersionName(app) + " channel ", AppUtils.getChannel(context));
        } finally {
            // Resetting again in finally keeps this empty channel from leaking into later calls in
            // the same process, even when the assertion fails.
            channel.set(null, null);
        }
    }

    @Test
    public void startDeletesAPatchMarkedForDeletion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File patch = new File(app.getFilesDir(), "fix.jar");
        assertTrue(patch.createNewFile());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The stored name matches the file created above, and the flag asks the next start to
        // delete it.
        prefs.edit().putString("newPatch", "fix.jar").putBoolean("patchNeedDelete", true).commit();
        // onCreate is called by hand to run start-up a second time with these prefs.
        app.onCreate();
        assertFalse(patch.exists());
        // Because the default here is true, the assertion passes only if start-up stored false,
        // not if it merely removed the key.
        assertFalse(prefs.getBoolean("patchNeedDelete", true));
    }

    /** Downloads the patch the stand-in serves at the address (as a server-sent patch address); returns the prefs. */
    private static SharedPreferences downloadPatch(Application app, String query) throws Exception {
        File served = new File(UploadManager.getBucketDir(), "patch/fix.jar");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), new byte[] {1});
        // downLoad is invoked reflectively by name with one String argument: the patch address
        // plus the query.
        ReflectionHelpers.callInstanceMethod(new PatchDownload(app, null), "downLoad",
                ClassParameter.from(String.class, Ui.server().apiUrl() + "/bucket/patch/fix.jar" + query));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The download finishes asynchronously, and its end is detected by newPatch being set to
        // fix.jar.
        Ui.waitUntil("the patch", () -> "fix.jar".equals(prefs.getString("newPatch", "")));
        return prefs;
    }

    @Test
    public void aPatchAddressWithoutQueryIsDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        downloadPatch(app, "");
        assertTrue(new File(app.getFilesDir(), "fix.jar").exists());
    }

    @Test
    public void aPatchDownloadedAfterADeletionRequestIsKeptAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the server asked for deletion while no patch was present
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("patchNeedDelete", true).commit();
        // Since downloadPatch waits for newPatch to equal fix.jar, the "?sign=1" query must not
        // end up in the saved name.
        downloadPatch(app, "?sign=1");
        app.onCreate();
        assertTrue(new File(app.getFilesDir(), "fix.jar").exists());
    }
}
