/*
 * Builds the JSON replies sent back to callers. Every overload puts an integer "code" and a "msg",
 * and then, depending on the overload, a "param" holding an object, array, string, int, float or
 * boolean. All overloads share one fallback: if a put throws JSONException, the partly built
 * object gets its code and msg overwritten with ReponseCode.ERROR_JSON_OUTPUT and
 * MSG_ERROR_JSON_OUTPUT. That object is still returned, so callers always receive a non-null
 * reply.
 */
package com.solvodor.msg;

import com.solvodor.util.UtilString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReponseMsg {

    /**
     * 回调信息的封装
     * 
     * @param code 成功、失败或报错编码
     * @param msg 成功、失败或报错信息
     * @return JSONObject {code:code,msg:msg}
     */
    public static JSONObject reponseMsg(int code, String msg) {
        // A fresh object is built on every call, so replies never share state.
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            // The stored text is the result of UtilString.isNullReturnNoRemark, not the raw
            // argument.
            obj.put("msg", UtilString.isNullReturnNoRemark(msg));
        } catch (JSONException e) {
            try {
                // put replaces an existing mapping, so the code written above (for example 0)
                // becomes 201 and the msg becomes 输出数据错误. Any other fields already added stay in
                // place.
                obj.put("code", ReponseCode.ERROR_JSON_OUTPUT);
                obj.put("msg", ReponseCode.MSG_ERROR_JSON_OUTPUT);
            } catch (JSONException e1) {
                // If even the fallback puts fail, the exception is printed and the object is
                // returned as it stands.
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 回调信息的封装
     * 
     * @param code 成功、失败或报错编码
     * @param msg 成功、失败或报错信息
     * @param params 回调结果参数
     * @return JSONObject {code:code,msg:msg,param:params}
     */
    public static JSONObject reponseMsg(int code, String msg, JSONObject params) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);

            obj.put("msg", UtilString.isNullReturnNoRemark(msg));
            // A null params leaves the reply without a "param" key. For example, reponseMsg(0,
            // "ok", (JSONObject) null) gives {"code":0,"msg":"ok"}; the cast is needed because a
            // bare null matches several overloads.
            if (params != null) {
                obj.put("param", params);
            }
        } catch (JSONException e) {
            try {
                obj.put("code", ReponseCode.ERROR_JSON_OUTPUT);
                obj.put("msg", ReponseCode.MSG_ERROR_JSON_OUTPUT);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 回调信息的封装
     * 
     * @param code 成功、失败或报错编码
     * @param msg 成功、失败或报错信息
     * @param params 回调结果参数
     * @return JSONObject {code:code,msg:msg,param:params}
     */
    public static JSONObject reponseMsg(int code, String msg, JSONArray params) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("msg", UtilString.isNullReturnNoRemark(msg));
            if (params != null) {
                // The array is nested under "param" as a JSON array, not as text.
                obj.put("param", params);
            }
        } catch (JSONException e) {
            try {
                obj.put("code", ReponseCode.ERROR_JSON_OUTPUT);
                obj.put("msg", ReponseCode.MSG_ERROR_JSON_OUTPUT);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 回调信息的封装
     * 
     * @param code 成功、失败或报错编码
     * @param msg 成功、失败或报错信息
     * @param params 回调结果参数
     * @return JSONObject {code:code,msg:msg,param:params}
     */
    public static JSONObject reponseMsg(int code, String msg, String params) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);

            obj.put("msg", UtilString.isNullReturnNoRemark(msg));
            if (params != null) {
                // The string is stored as a JSON string and is not parsed, so "{}" stays the text
                // "{}".
                obj.put("param", params);
            }
        } catch (JSONException e) {
            try {
                obj.put("code", ReponseCode.ERROR_JSON_OUTPUT);
                obj.put("msg", ReponseCode.MSG_ERROR_JSON_OUTPUT);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 回调信息的封装
     * 
     * @param code 成功、失败或报错编码
     * @param msg 成功、失败或报错信息
     * @param params 回调结果参数
     * @return JSONObject {code:code,msg:msg,param:params}
     */
    public static JSONObject reponseMsg(int code, String msg, int params) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);

            obj.put("msg", UtilString.isNullReturnNoRemark(msg));
            // The primitive overloads have no null case, so "param" is always written unless a put
            // throws.
            obj.put("param", params);
        } catch (JSONException e) {
            try {
                obj.put("code", ReponseCode.ERROR_JSON_OUTPUT);
                obj.put("msg", ReponseCode.MSG_ERROR_JSON_OUTPUT);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 回调信息的封装
     * 
     * @param code 成功、失败或报错编码
     * @param msg 成功、失败或报错信息
     * @param params 回调结果参数
     * @return JSONObject {code:code,msg:msg,param:params}
     */
    public static JSONObject reponseMsg(int code, String msg, float params) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);

            obj.put("msg", UtilString.isNullReturnNoRemark(msg));
            // The float is widened to double, and org.json rejects NaN and infinite numbers with
            // JSONException. For example, Float.NaN sends the reply to the fallback with code 201
            // and no "param" key.
            obj.put("param", params);
        } catch (JSONException e) {
            try {
                obj.put("code", ReponseCode.ERROR_JSON_OUTPUT);
                obj.put("msg", ReponseCode.MSG_ERROR_JSON_OUTPUT);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 回调信息的封装
     * 
     * @param code 成功、失败或报错编码
     * @param msg 成功、失败或报错信息
     * @param params 回调结果参数
     * @return JSONObject {code:code,msg:msg,param:params}
     */
    public static JSONObject reponseMsg(int code, String msg, boolean params) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);

            obj.put("msg", UtilString.isNullReturnNoRemark(msg));
            obj.put("param", params);
        } catch (JSONException e) {
            try {
                obj.put("code", ReponseCode.ERROR_JSON_OUTPUT);
                obj.put("msg", ReponseCode.MSG_ERROR_JSON_OUTPUT);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return obj;
    }
}
