/*
 * Asks the version server whether the app or its resource package has an update. doInBackground
 * builds a GET URL from the stored app and resource versions, and onPostExecute turns the reply
 * into a call to onSuccess with the response data or onError with a localized message. onSuccess
 * and onError are empty here, so results reach a caller only if it overrides them.
 */
package com.melmebex.upgrade;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.melmebex.common.AppConfig;
import com.solvodor.tjjzyy.R;
import com.melmebex.network.NetUtils;
import com.melmebex.network.ResponseEntity;
import com.melmebex.upgrade.utils.VersionSPUtil;

/**
 * 请求app信息
 * versionMajor=(主版本号)&versionMinor=(资源包版本号)
 */
public class AppVersionsInfoTask extends AsyncTask<String, Integer, String> {

    private Context mContext;

    public AppVersionsInfoTask(Context context) {
        this.mContext = context;
    }


    @Override
    protected String doInBackground(String... strings) {
        String url = null;
        // 获取之前版本
        VersionSPUtil sp = new VersionSPUtil(mContext);
        // Both values come from what AppInit and UpgradeResoureUtil saved; before either has run,
        // the AppConfig defaults are sent.
        String apkVersion = sp.getString("apkVersion", AppConfig.DEFAULT_APK_VERSION);
        String wwwVersion = sp.getString("wwwVersion", AppConfig.DEFAULT_WWW_VERSION);

        String sendUrl = AppConfig.URL_CHECK_TEST + "?";
        // Example: stored versions "1.0" and "2" give URL_CHECK_TEST +
        // "?platform=1&versionMajor=1.0&versionMinor=2"; the values are appended without URL
        // encoding.
        url = sendUrl + "platform=" + 1 + "&versionMajor=" + apkVersion + "&versionMinor=" + wwwVersion;
        String result = NetUtils.httpGetUtil(mContext, url);
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String data) {
        super.onPostExecute(data);
        // Failures map to three messages: a null reply gives the network error, JSON that does not
        // parse gives the response error, and success false gives the interface exception.
        if (data == null) {
            onError(mContext.getResources().getString(R.string.network_error));
        } else {
            ResponseEntity entity = null;
            try {
                entity = new Gson().fromJson(data, ResponseEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (entity == null) {
                onError(mContext.getResources().getString(R.string.response_error));
            } else {
                if (entity.success == false) {
                    onError(mContext.getResources().getString(R.string.call_interface_exception));
                } else {
                    onSuccess(entity.data.toString());
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

    }

    public void onSuccess(String data) {
    }

    public void onError(String errorMessage) {
    }
}
