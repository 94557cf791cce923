/*
 * Bridges the plugin share interface to ShareSDK, turning a key-value request into either a share
 * on one chosen platform or the one-key share panel. The constructor stores the Activity and
 * itself in static fields, records its own method names for isSupportFunction, and initializes
 * MobSDK once per process. share reads the request, copies an image under "assets/" to external
 * storage as a JPEG, and then picks a path by platform id. Each outcome reaches
 * ShareWrapper.onShareResult with code 0 for success, 1 for error and 2 for cancel, always
 * reported against the static mSelf instance.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mob.MobSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;

public class MobShare implements InterfaceShare {
    private static final String LOG_TAG = "MobShare";
    /**
     * Static and overwritten by every constructor call, so all instances share the most recent
     * Activity.
     */
    private static Activity mContext = null;
    private static boolean bDebug = false;
    /**
     * Static guard so MobSDK.init runs once even if several instances are constructed.
     */
    private static boolean mDidInit = false;
    /**
     * The last constructed instance; both listeners report results against it rather than against
     * the instance that started the share.
     */
    private static MobShare mSelf = null;
    /**
     * Static LinkedHashSet, so repeated construction adds no duplicate names.
     */
    private static Set<String> mDeclaredMethods = new LinkedHashSet<>();

    private MyPlatformActionListener myPlatformActionListener = null;

    public MobShare(Context context) {
        // This cast sits outside the try, so a Context that is not an Activity makes the
        // constructor throw ClassCastException.
        mContext = (Activity) context;
        mSelf = this;
        myPlatformActionListener = new MyPlatformActionListener();

        LogD("MobShare constructor");
        try {
            // getDeclaredMethods also returns private methods such as initSDK and oneKeyshare, so
            // isSupportFunction answers true for those names as well.
            Method[] ms = getClass().getDeclaredMethods();
            for (Method m : ms) {
                mDeclaredMethods.add(m.getName());
            }
            // If init throws, the error is only printed and mDidInit stays false, so the next
            // construction tries again.
            initSDK();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        Log.d(LOG_TAG, msg);
    }

    private void initSDK() {
        if (!mDidInit) {
            String appKey = PluginWrapper.getMDString("Mob-AppKey");
            String appSecret = PluginWrapper.getMDString("Mob-AppSecret");
            MobSDK.init(mContext, appKey, appSecret);
            mDidInit = true;
        }
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("initDeveloperInfo invoked " + cpInfo.toString());
    }

    @Override
    public void setDebugMode(boolean debug) {
        bDebug = debug;
    }


    @Override
    public String getSDKVersion() {
        return "";
    }

    @Override
    public String getPluginVersion() {
        return "";
    }

    private void oneKeyshare(String sharedTitle, String sharedText, String sharedImagePath, String sharedUrl) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(sharedTitle);
        oks.setText(sharedText);
        oks.setImagePath(sharedImagePath);
        oks.setUrl(sharedUrl);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                // Only a completed share action reports success; onError and onCancel report for
                // any action.
                if (action == Platform.ACTION_SHARE) {
                    ShareWrapper.onShareResult(mSelf, 0, "Share succeed");
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                throwable.printStackTrace();
                String error = throwable.toString();
                ShareWrapper.onShareResult(mSelf, 1, error);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                ShareWrapper.onShareResult(mSelf, 2, "Share canceled");
            }
        });
        oks.show(mContext);
    }

    private void platformShare(Platform platform, String sharedTitle, String sharedText, String sharedImagePath, String sharedUrl) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setText(sharedText);
        shareParams.setTitle(sharedTitle);

        // A URL takes precedence over an image, and an image over plain text; for example, an
        // empty URL with image "/x.jpg" gives SHARE_IMAGE, while a URL with a null image still
        // gives SHARE_WEBPAGE.
        if (!TextUtils.isEmpty(sharedUrl)) {
            shareParams.setUrl(sharedUrl);
            shareParams.setImagePath(sharedImagePath);
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
        } else if (!TextUtils.isEmpty(sharedImagePath)) {
            shareParams.setImagePath(sharedImagePath);
            shareParams.setShareType(Platform.SHARE_IMAGE);
        } else {
            shareParams.setShareType(Platform.SHARE_TEXT);
        }
        // Unlike the one-key path, this listener reports success for every completed action.
        platform.setPlatformActionListener(myPlatformActionListener);
        platform.share(shareParams);
    }

    @Override
    public void share(Hashtable<String, String> cpInfo) {
        String sharedTitle = cpInfo.get("SharedTitle");
        String sharedText = cpInfo.get("SharedText");
        String sharedImagePath = cpInfo.get("SharedImagePath");
        String sharedUrl = cpInfo.get("SharedUrl");
        // 0 selects the one-key panel; a non-numeric "Platform" value makes parseInt throw out of
        // share before anything is logged.
        Integer platformId = 0;
        if (cpInfo.containsKey("Platform")) {
            platformId = Integer.parseInt(cpInfo.get("Platform"));
        }
        LogD("sharedTitle: " + sharedTitle);
        LogD("sharedText: " + sharedText);
        LogD("sharedImagePath: " + sharedImagePath);
        LogD("sharedUrl: " + sharedUrl);


        // Images bundled in assets are copied to external storage so the share SDK can read them
        if (sharedImagePath != null && sharedImagePath.startsWith("assets/")) {
            try {
                Context context = mContext;
                // Strips the 7-character "assets/" prefix, so "assets/img/a.png" opens
                // "img/a.png".
                String subPath = sharedImagePath.substring(7);
                LogD("sharedImagePath subPath:" + subPath);
                InputStream asset = context.getAssets().open(subPath);
                Bitmap bitmap = BitmapFactory.decodeStream(asset);
                asset.close();
                File sdCardRoot = Environment.getExternalStorageDirectory();
                ApplicationInfo appInfo = context.getApplicationInfo();
                String packagename = appInfo.packageName;
                int stringId = appInfo.labelRes;
                // The output directory is <external storage root>/<package name>/<app label>, with
                // the label taken from nonLocalizedLabel when labelRes is 0.
                String appName = stringId == 0 ? appInfo.nonLocalizedLabel.toString() : context.getString(stringId);
                File outDir = new File(sdCardRoot.getAbsolutePath() + File.separator +
                        packagename + File.separator + appName);
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }
                // A fixed name means each share overwrites the previous image, always re-encoded
                // as JPEG at quality 60.
                File outFile = new File(outDir, "shareImage.jpg");
                try (OutputStream fos = new FileOutputStream(outFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                    fos.flush();
                }
                sharedImagePath = outFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogD("sharedImagePath write to : " + sharedImagePath);
        }

        if (platformId > 0) {
            String name = ShareSDK.platformIdToName(platformId);
            Platform platform = ShareSDK.getPlatform(name);
            if (platform != null) {
                platformShare(platform, sharedTitle, sharedText,sharedImagePath,sharedUrl);
            } else {
                // An unknown platform is only logged, and no share result is reported.
                LogD("not support platform:" + platformId);
            }
        } else {
            oneKeyshare(sharedTitle, sharedText,sharedImagePath,sharedUrl);
        }
    }

    @Override
    public boolean isSupportFunction(String function) {
        // Exact, case-sensitive match against this class's declared method names.
        return mDeclaredMethods.contains(function);
    }

    /**
     * Registered for single-platform shares; it reports every completed action as success.
     */
    class MyPlatformActionListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            ShareWrapper.onShareResult(mSelf, 0, "Share succeed");
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            throwable.printStackTrace();
            String error = throwable.toString();
            ShareWrapper.onShareResult(mSelf, 1, error);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            ShareWrapper.onShareResult(mSelf, 2, "Share canceled");
        }
    }
}
