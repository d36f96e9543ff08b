/*
 * Applies or removes a downloaded dex patch at startup, using the newPatch, oldPatch and
 * patchNeedDelete keys that PatchDownload writes. A pending delete removes the current patch and
 * the dexopt cache, then stops. Otherwise a replaced old patch is deleted and the current one is
 * loaded by reflection. Loading builds a DexClassLoader for the file and places its dex elements
 * ahead of the app class loader's own, so classes in the patch are found first.
 */
package com.base.common.hotfix;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class PatchLoader {

    private Context context;
    private String patchDir;
    /**
     * Shared by deleteDirectory and deleteFile across recursive calls; every call overwrites it,
     * so it only reflects the latest deletion.
     */
    private static boolean deleteSuccess;

    public PatchLoader(Context context) {
        this.context = context;
        patchDir = context.getFilesDir().getAbsolutePath() + "/";
        applyPatch();
    }

    /**
     * Exceptions thrown while applying the patch are caught and printed here, so startup carries
     * on without the patch.
     */
    public static void startPatch(Context context) {
        try {
            new PatchLoader(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyPatch() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String newPatch = prefs.getString("newPatch", "");
        String oldPatch = prefs.getString("oldPatch", "");

        // Delete path: removes the patch file and the optimized dex cache, then returns without
        // loading anything.
        if (prefs.getBoolean("patchNeedDelete", false) && !TextUtils.isEmpty(newPatch)
                && new File(patchDir + newPatch).exists()) {
            new File(patchDir + newPatch).delete();
            prefs.edit().putBoolean("patchNeedDelete", false).commit();
            deleteDirectory(context.getDir("dexopt", Context.MODE_PRIVATE).getAbsolutePath());
            return;
        }
        // A different oldPatch is deleted, and its key is cleared only if deletion worked, so a
        // later start tries again; the dexopt cache is removed too.
        if (!TextUtils.isEmpty(oldPatch) && !oldPatch.equals(newPatch)) {
            File file = new File(patchDir, oldPatch);
            if (file.exists()) {
                if (file.delete()) {
                    prefs.edit().putString("oldPatch", "").commit();
                }
            }
            deleteDirectory(context.getDir("dexopt", Context.MODE_PRIVATE).getAbsolutePath());
        } else if (oldPatch.equals(newPatch)) {
            prefs.edit().putString("oldPatch", "").commit();
        }
        if (!TextUtils.isEmpty(newPatch) && new File(patchDir, newPatch).exists()) {
            loadDexPatch(patchDir + newPatch);
        }
    }

    private void loadDexPatch(String path) {
        try {
            // Reads the internal pathList and its dexElements array from the app class loader
            // through BaseDexClassLoader.
            Class<?> baseDexClassLoaderClass = Class.forName("dalvik.system.BaseDexClassLoader");
            Object oldPathList = getFieldValue(baseDexClassLoaderClass, "pathList", context.getClassLoader());
            Object oldElementArray = getFieldValue(oldPathList.getClass(), "dexElements", oldPathList);
            String optDir = context.getDir("dexopt", Context.MODE_PRIVATE).getAbsolutePath();
            // The patch loader uses the dexopt directory for both optimized output and the native
            // library search path, with the app loader as its parent.
            DexClassLoader dexLoader = new DexClassLoader(path, optDir, optDir, context.getClassLoader());
            Object newPathList = getFieldValue(baseDexClassLoaderClass, "pathList", dexLoader);
            Object newElementArray = getFieldValue(newPathList.getClass(), "dexElements", newPathList);
            // patch elements come first so their classes are found before the app's own
            Object combine = mergeArrays(newElementArray, oldElementArray);
            // Writes the merged array back into the app loader's pathList, so later class lookups
            // reach the patch first.
            setFieldValue(oldPathList.getClass(), "dexElements", oldPathList, combine);
            Log.e("BugFixApplication", "length = " + Array.getLength(getFieldValue(oldPathList.getClass(), "dexElements", oldPathList)));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses getDeclaredField, so the field must be declared on clazz itself rather than inherited.
     */
    private Object getFieldValue(Class<?> clazz, String fieldName, Object object) throws IllegalAccessException, NoSuchFieldException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }

    private void setFieldValue(Class<?> clazz, String fieldName, Object object, Object value) throws IllegalAccessException, NoSuchFieldException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(object, value);
    }

    /**
     * Example: lengths 1 and 3 give a length-4 array with the first array's element at index 0 and
     * the second array at indices 1 to 3. The element type is taken from firstArray.
     */
    private Object mergeArrays(Object firstArray, Object secondArray) {
        int firstLength = Array.getLength(firstArray);
        int secondLength = Array.getLength(secondArray);
        int len = firstLength + secondLength;
        Object combine = Array.newInstance(firstArray.getClass().getComponentType(), len);
        for (int i = 0; i < len; i++) {
            if (i < firstLength) {
                Array.set(combine, i, Array.get(firstArray, i));
            } else {
                Array.set(combine, i, Array.get(secondArray, i - firstLength));
            }
        }
        return combine;
    }

    /**
     * Recursively deletes the contents and then the directory itself, stopping at the first
     * failure; it returns true only if the directory itself was removed. A missing path, or a path
     * that is a plain file, returns false.
     */
    public static boolean deleteDirectory(String filePath) {
        boolean flag = false;
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        deleteSuccess = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                deleteSuccess = deleteFile(files[i].getAbsolutePath());
                if (!deleteSuccess) {
                    break;
                }
            } else {
                deleteSuccess = deleteDirectory(files[i].getAbsolutePath());
                if (!deleteSuccess) {
                    break;
                }
            }
        }
        if (deleteSuccess) {
            if (dirFile.delete()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Returns true whenever the path names an existing file, after calling delete on it. An empty
     * path returns false and leaves deleteSuccess untouched.
     */
    public static boolean deleteFile(String filePath) {
        boolean flag = false;
        if (!TextUtils.isEmpty(filePath)) {
            deleteSuccess = false;
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                file.delete();
                deleteSuccess = true;
            }
            flag = deleteSuccess;
        }
        return flag;
    }


}
