/*
 * Asks a remote version service over HTTP whether the app needs updating and reports the parsed
 * JSON reply to a listener. It can also read the installed version name and tell whether the SIM
 * country is China. getInstance makes an instance that holds an app id for check, and newInstance
 * makes one that holds only the Context needed by getCurrentVersion. The listener sits in a static
 * field, and OkHttp calls back on its own background thread.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.utils.IVersionCheck;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VersionCheck {

    private Context context;
    private String appId;
    private static VersionCheck instance;
    /**
     * The system property version.url overrides this default, and check appends its query string
     * to the result.
     */
    private final String versionUrl = System.getProperty("version.url", "http://versions.example:8000/app/version");

    // query and response keys
    private final String opKey = "op";
    private final String statusKey = "st";
    private final String versionKey = "ver";
    private final String appIdKey = "apid";
    private final String codeKey = "code";
    private final String appNameKey = "apn";
    private final String iconKey = "ic";
    private final String needUpdateKey = "needUpdate";
    private final String descKey = "desc";
    private final String updatePathKey = "updatePath";
    private final String newestVersionKey = "newestVersion";
    private final String errCodeKey = "ErrCode";

    /**
     * Because this is static, each reply goes to the listener stored most recently, not
     * necessarily the one passed with this instance.
     */
    private static IVersionCheck versionListener;

    private VersionCheck(Context context){
        this.context = context;
    }

    private VersionCheck(String appId, IVersionCheck listener){
        this.appId = appId;
        this.versionListener = listener;
    }

    public static VersionCheck newInstance(Context context){
        return new VersionCheck(context);
    }

    /**
     * A listener different from the stored one always replaces the cached instance. The same
     * listener reuses it, creating it under the lock only if it is absent, and the appId argument
     * is then ignored. A first call with a null listener takes that second path.
     */
    public static VersionCheck getInstance(String appId, IVersionCheck listener){
        if(listener != versionListener){
            instance = new VersionCheck(appId, listener);
        }else{
            if(instance == null){
                synchronized (VersionCheck.class){
                    if(instance == null){
                        instance = new VersionCheck(appId, listener);
                    }
                }
            }
        }

        return instance;
    }

    /**
     * Returns at once, and results reach only the listener. For example, currVer 1.2.0, appName
     * Mesh and icon 5 append ?op=0&st=1&ver=1.2.0&apid=<appId>&apn=Mesh&ic=5. On an instance from
     * newInstance, appId is null.
     */
    public void check(String currVer, String appName, int icon){
        String currAppId = appId;
        Log.i("VersionCheck", "appid: " + currAppId);
        int country = 0;
        int upType = 1;
        String url = versionUrl + "?" + opKey + "=" + country + "&" + statusKey + "=" + upType + "&"
        +versionKey + "=" + currVer + "&" + appIdKey + "=" + currAppId + "&" + appNameKey + "=" + appName + "&"
        + iconKey + "=" + icon;
        Log.i("VersionCheck", "url: " + url);
        Request request = new Request.Builder().url(url).build();
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, IOException e) {
                e.printStackTrace();
                Log.i("VersionCheck", "version check failed");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                // A null body, a missing code, needUpdate or ErrCode field unboxed from null, or a
                // null listener each throw NullPointerException, which is caught below, so the
                // listener gets no call.
                try {
                    String responseBody = Objects.requireNonNull(response.body()).string();
                    int resCode = response.code();
                    if(resCode == 200){
                        Log.i("VersionCheck", "version check success " + responseBody);
                        JSONObject jsonObject = JSONObject.parseObject(responseBody);
                        int code = jsonObject.getInteger(codeKey);
                        // Code 0 carries the update details, and any other code passes the reply's
                        // ErrCode on.
                        if(code == 0){
                            boolean needUpdate = jsonObject.getBoolean(needUpdateKey);
                            String desc = jsonObject.getString(descKey);
                            String newestVersion = jsonObject.getString(newestVersionKey);
                            String updatePath = jsonObject.getString(updatePathKey);
                            versionListener.versionCheck(needUpdate, desc, newestVersion, updatePath);

                        }else{
                            int errCode = jsonObject.getInteger(errCodeKey);
                            versionListener.checkError(errCode);
                            Log.i("VersionCheck", "errorCode " + errCode);
                        }

                    }else{
                        // Every non-200 status is reported as 500, whatever it actually was.
                        versionListener.checkError(500);
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

            }
        });
    }

 
    /**
     * Requires the Context, which only newInstance sets. The text from the first parenthesis on is
     * cut off, so 2.3.1(45) becomes 2.3.1. A failed package lookup yields 1.0.0.
     */
    public String getCurrentVersion(){
        String currVersion;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            currVersion = pi.versionName.split("\\(")[0];
            Log.i("VersionCheck", "currVersion: " + currVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            currVersion = "1.0.0";
        }
        return currVersion;
    }


    /**
     * Returns 1 when the uppercased SIM country code contains CN (so cn gives 1), and 0 otherwise,
     * including for a null or empty code.
     */
    public static int isChinaSim(Context context) {
        boolean isCn = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sim = telephonyManager.getSimCountryIso();
        if (!TextUtils.isEmpty(sim) && sim.toUpperCase(Locale.US).contains("CN")) {
            isCn = true;
        }
        return isCn ? 1 : 0;
    }
}
