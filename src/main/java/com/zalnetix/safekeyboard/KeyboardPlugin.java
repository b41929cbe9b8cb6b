/*
 * Opens a SafeKeyboard from a JavaScript call and writes what the user types into a page input
 * element by running jQuery snippets in the web view. execute stores the callback and the target
 * element id, then showKeybord reads the flags and options and starts the keyboard with a Handler.
 * The keyboard's messages with what 1 or 2 reach insertJS or deleteJS. Each of those first reports
 * the typed data to JavaScript through the kept callback, then on the UI thread appends text to,
 * or trims the last character from, the element's value. Each new call replaces the stored
 * callback and element id that later messages use.
 */
package com.zalnetix.safekeyboard;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.solvodor.msg.ReponseCode;
import com.solvodor.msg.ReponseMsg;
import com.melmebex.safekeyboard.SafeKeyboard;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class KeyboardPlugin extends CordovaPlugin {

	//键盘显示指令
	private String ACTION_SHOW = "showKeyboard";

	private CallbackContext callbackContext;
	
	private Activity activity;
	private int length = 100;
	
	private String textId;
	private CordovaWebView webView;

	@Override
	public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		// Argument 3 is the element id, and without it the call fails whatever the action. With
		// it, any action other than showKeyboard does nothing but still returns true.
		if(!args.isNull(3)){
			textId = args.getString(3);
			if (action.equals(ACTION_SHOW)) {
				 showKeybord(args);
			}
		}else{
			callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT, "输入数据错误"));
		}
		
		return true;
	}
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		this.activity = cordova.getActivity();
		this.webView = webView;
	}
	public void insertJS(final String data){
		PluginResult pr = new PluginResult(PluginResult.Status.OK,ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "成功", data));
		// Kept open so every keystroke can be reported through the same callback.
		pr.setKeepCallback(true);
		callbackContext.sendPluginResult(pr);
		// escape for use inside a single-quoted JS string literal
		final String text = escapeJsString(data);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				String id = escapeJsString(textId);
				// For id "pwd" and data "a" this runs var
				// html=$('#pwd').val();$('#pwd').val(html+'a');
				String js = "var html=$('#"+id+"').val();$('#"+id+"').val(html+'"+text+"');";
				webView.loadUrl("javascript:"+js);
			}
		});
	} 
	public void deleteJS(final String data){
		PluginResult pr = new PluginResult(PluginResult.Status.OK,ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "成功", data));
		pr.setKeepCallback(true);
		callbackContext.sendPluginResult(pr);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				String id = escapeJsString(textId);
				// Removes one character, so a value "abc" becomes "ab"; an empty value stays
				// empty.
				String js = "var html=$(\"#"+id+"\").val();  $(\"#"+id+"\").val(html.substring(0,html.length-1));";
				webView.loadUrl("javascript:"+js);
			}
		});
		
		
	}

	// escape for use inside a single- or double-quoted JS string literal
	private static String escapeJsString(String s) {
		if (s == null) {
			return null;
		}
		// The backslash is replaced first so the backslashes added by later replacements are not
		// doubled again. The percent sign becomes \x25 so it is not read as a URL escape when the
		// script is passed to loadUrl as a javascript: URL.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
				.replace("%", "\\x25");
	}
	
	/**
	 * Built with the no-looper constructor, so it runs on the looper of the thread that creates
	 * the plugin. Returning false lets the Handler's own handleMessage also run, and other what
	 * values are ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String data = (String) msg.obj;
			switch (msg.what) {
			case 1: // insert
				insertJS(data);
				break;
			case 2: // delete
				deleteJS(data);
				break;
			}
			return false;
		}
	});

	private void showKeybord(JSONArray args) {
		boolean num, symbol, letter, isPrompt = false;
		JSONArray keyboardFlags;
		int type;
		try {
			keyboardFlags = args.getJSONArray(0);
			if (keyboardFlags != null) {
				// Argument 0 is an array of three 0/1 flags for letters, numbers and symbols; any
				// value other than 1 counts as off.
				letter = keyboardFlags.getInt(0) == 1 ? true : false;
				num = keyboardFlags.getInt(1) == 1 ? true : false;
				symbol = keyboardFlags.getInt(2) == 1 ? true : false;
			}else {
				letter = true;
				num = symbol = false;
			}
			isPrompt = args.getInt(1) == 1? true :false;
			// Argument 4 is the length, 5 when null. Argument 2 is the order type passed straight
			// to the keyboard, and argument 1 set to 1 turns prompting on.
			length = args.isNull(4) ? 5 : args.getInt(4);
			type = args.getInt(2);
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT, "输入数据错误"));
			return;
		}
		SafeKeyboard safeKeyboard = new SafeKeyboard(this.cordova.getActivity());
		safeKeyboard.isPrompt(isPrompt);
		safeKeyboard.setOrderType(type);
		safeKeyboard.setHasView(letter, num, symbol);
		safeKeyboard.setHandler(handler);
		safeKeyboard.show();
	}
}
