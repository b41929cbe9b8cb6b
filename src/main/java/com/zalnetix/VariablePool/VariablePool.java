/*
 * Exposes to JavaScript a key-value store backed by ACache, holding SampleVariate objects under
 * keys the caller chooses and grouping those keys by level. putValue saves an object and appends
 * its key to a JSONArray stored under the level name. getListValue and clearLevel read that array
 * back to fetch or remove every key of a level, while getValue and clearValue work on one key.
 * Writes need the external storage permission: when it is missing, execute requests it and
 * onRequestPermissionResult later runs putValue with the arguments and callback kept in fields.
 */
package com.zalnetix.VariablePool;

import android.Manifest;
import android.content.pm.PackageManager;

import com.solvodor.msg.ReponseCode;
import com.solvodor.msg.ReponseMsg;
import com.melmebex.sample.SampleVariate;
import com.melmebex.variablePool.ACache;


import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VariablePool extends CordovaPlugin {
    public static String TAG = "com.solvodor.cordova.VariablePool";
    /**
     * Request code for the storage permission prompt; onRequestPermissionResult matches on it to
     * resume putValue.
     */
    public static final int SAVE_TO_ALBUM_SEC = 1;

    protected static final String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private CallbackContext callbackContext;
    /**
     * Kept so putValue can run after the permission prompt, which delivers no arguments; a later
     * execute call overwrites both this and callbackContext, so a pending prompt would resume with
     * the newer arguments.
     */
    private JSONArray args;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        this.args = args;
        if (action.equals("putValue")) {
            if (!PermissionHelper.hasPermission(this, permissions[0])) {
                // No reply is sent here; the callback is answered only once the permission result
                // arrives.
                PermissionHelper.requestPermission(this, SAVE_TO_ALBUM_SEC, permissions[0]);
            } else { //如果已经拥有读写权限则直接执行存储操作
                putValue();
            }
        } else if (action.equals("getValue")) {
            getValue(args);
        } else if (action.equals("clearLevel")) {
            clearLevel(args);
        } else if (action.equals("clearValue")) {
            clearValue(args);
        } else if (action.equals("clearAll")){
            clearAll(args);
        } else if(action.equals("getListValue")){
            getListValue(args);
        }
        // True is returned for every action, so unknown names get no reply.
        return true;
    }

    // 获取集合
    private void getListValue(JSONArray args){
        // A missing first argument makes getString throw, which lands in the catch and replies
        // with ERROR_FAILURE.
        try {
            if(args.getString(0) == null){
                callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT, "获取数据级别不能为空"));
                return;
            }

            String level = args.getString(0);
            JSONArray valueName = ACache.get(this.cordova.getActivity()).getAsJSONArray(level);
            JSONArray jsonArray = new JSONArray();
            // An absent or empty level list yields success with an empty array rather than an
            // error.
            if(valueName != null && valueName.length() > 0){
                for(int i = 0; i < valueName.length(); i ++){
                    String value = valueName.getString(i);
                    SampleVariate sampleVariate = (SampleVariate)ACache.get(this.cordova.getActivity()).getAsObject(value);
                    // Keys whose object is no longer in the cache, for example after clearValue,
                    // are skipped, so the result can be shorter than the level list; a key listed
                    // twice yields two entries.
                    if(sampleVariate == null){
                        continue;
                    }
                    JSONObject temp = new JSONObject();
                    temp.put("name", sampleVariate.getName());
                    temp.put("level", sampleVariate.getLevel());
                    temp.put("value", sampleVariate.getValue());
                    temp.put("valueFun", sampleVariate.getValueFun());
                    temp.put("ntproperties", sampleVariate.getNtproperties());
                    temp.put("data", sampleVariate.getData());
                    temp.put("json", sampleVariate.getJson());
                    jsonArray.put(temp);
                }
            }
            callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "成功", jsonArray));
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, "获取变量失败"));
        }
    }

    // 获取数据
    private void getValue(JSONArray args){
        try {
            if(args.getString(0) == null){
                callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT, "获取数据变量不能为空"));
                return;
            }

            String name = args.getString(0);
            SampleVariate sampleVariate = (SampleVariate)ACache.get(this.cordova.getActivity()).getAsObject(name);
            // A missing key is a retrieval error here, unlike getListValue, which skips it without
            // a reply.
            if(sampleVariate == null){
                callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_RETRIEVAL, "检索失败"));
                return;
            }

            // Same seven fields as each getListValue entry, returned as a single object rather
            // than an array.
            JSONObject temp = new JSONObject();
            temp.put("name", sampleVariate.getName());
            temp.put("level", sampleVariate.getLevel());
            temp.put("value", sampleVariate.getValue());
            temp.put("valueFun", sampleVariate.getValueFun());
            temp.put("ntproperties", sampleVariate.getNtproperties());
            temp.put("data", sampleVariate.getData());
            temp.put("json", sampleVariate.getJson());

            callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "成功", temp));
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, "获取变量失败"));
        }
    }

    // 删除级别
    private void clearLevel(JSONArray args){
        try {
            if(args.getString(0) == null){
                callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT, "清空数据级别不能为空"));
                return;
            }

            String level = args.getString(0);
            JSONArray valueName = ACache.get(this.cordova.getActivity()).getAsJSONArray(level);
            // Only the keys named in the level list are removed; the list stored under the level
            // name is left in place.
            if(valueName != null && valueName.length() > 0){
                for(int i = 0; i < valueName.length(); i ++){
                    ACache.get(this.cordova.getActivity()).remove(valueName.getString(i));
                }
            }
            callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "清空变量成功"));
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, "清空变量失败"));
        }
    }

    // 删除数据
    private void clearValue(JSONArray args) {
        try {
            if(args.getString(0) == null){
                callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT, "清空数据变量不能为空"));
                return;
            }

            String name = args.getString(0);
            // Looks the object up first so a missing key gets its own error instead of a blind
            // remove.
            SampleVariate sampleVariate = (SampleVariate)ACache.get(this.cordova.getActivity()).getAsObject(name);
            if(sampleVariate == null){
                callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_OUTPUT, "不存在变量"));
                return;
            } else {
                // The key stays in its level list; getListValue then skips it because the object
                // is gone.
                ACache.get(this.cordova.getActivity()).remove(name);
            }

            callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "清空变量成功"));
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, "清空变量失败"));
        }
    }

    //清空
    private void clearAll(JSONArray args) {
        // Ignores args and empties the whole cache, level lists included.
        ACache.get(this.cordova.getActivity()).clear();
        callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "清空变量成功"));
    }

    /**存储到变量池
     * 参数: 存储键|存储级别|存储名称|存储数值|数值方法|ntproperties|data|json|存储时间(秒, -1 表示不设置存储时间)
     */
    private void putValue(){
        try {
            if(args.getString(0) == null){
                callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT, "添加数据不能为空"));
            } else if(args.getString(1) == null){
                callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT, "添加数据级别不能为空"));
            } else {
                SampleVariate sampleVariate = new SampleVariate();
                // 存储键
                String value = args.getString(0);
                sampleVariate.setLevel(args.getString(1));
                sampleVariate.setName(args.getString(2));
                sampleVariate.setValue(args.getString(3));
                sampleVariate.setValueFun(args.getString(4));
                sampleVariate.setNtproperties(args.getString(5));
                sampleVariate.setData(args.getString(6));
                sampleVariate.setJson(args.getString(7));
                // getInt throws if the ninth argument is missing or not numeric, so nothing
                // reaches ACache; any value other than -1 goes to the timed put.
                int time = args.getInt(8);
                if(time == -1){
                    ACache.get(this.cordova.getActivity()).put(value, sampleVariate);
                } else {
                    ACache.get(this.cordova.getActivity()).put(value, sampleVariate, time);
                }

                // 将存储键加入所属级别的列表
                JSONArray valueName = ACache.get(this.cordova.getActivity()).getAsJSONArray(sampleVariate.getLevel());
                // The key is appended without checking for it, so storing the same key twice lists
                // it twice; the whole array is then written back under the level name. Example:
                // putting a then b under level L leaves [a, b] stored at L.
                if(valueName != null){
                    valueName.put(value);
                    ACache.get(this.cordova.getActivity()).put(sampleVariate.getLevel(), valueName);
                } else {
                    valueName = new JSONArray();
                    valueName.put(value);
                    ACache.get(this.cordova.getActivity()).put(sampleVariate.getLevel(), valueName);
                }
            }
            callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "插入变量成功"));
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, "添加变量池数据失败 解析失败"));
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        // Any denied result answers with ERROR_PERMISSION_DENIED and skips the write; an empty
        // grantResults array passes straight through to putValue.
        for (int r : grantResults)
        {
            if (r == PackageManager.PERMISSION_DENIED)
            {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ReponseMsg.reponseMsg(ReponseCode.ERROR_PERMISSION_DENIED,"权限未获取")));
                return;
            }
        }
        switch (requestCode) {
            // Runs with the args and callbackContext saved by the execute call that asked for the
            // permission.
            case SAVE_TO_ALBUM_SEC:
                putValue();
                break;
        }
    }
}
