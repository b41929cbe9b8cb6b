/*
 * Validates form entries before submission and supplies an input filter for numeric text fields.
 * checkParam walks the map in its iteration order and stops at the first failing entry. It then
 * shows a long Toast naming that entry and returns false, and it returns true only when every
 * required entry passes.
 */
package com.solvodor.param;

import android.content.Context;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.widget.Toast;

import com.solvodor.util.UtilString;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据的校验。
 * 
 */
public class ParamRequestParameter {

    /**
     * 校验里面是否有空值
     * 
     * @param map
     * @return
     */
    public static boolean checkParam(Context m_context,
                                     Map<String, ParamSearchEntity> map) {

        Iterator<String> mapKey = map.keySet().iterator();// key值

        while (mapKey.hasNext()) {
            String key = mapKey.next();
            // PULL_TXT_NOPARAM entries are never checked, even when marked as required.
            if (map.get(key).getType() == ParamStaticValue.PULL_TXT_NOPARAM) {
                continue;
            }

            // Only entries whose need is exactly "是" are validated; all others pass whatever their
            // value.
            if (UtilString.isNotNull(map.get(key).getNeed())
                && map.get(key).getNeed().equals("是")) {
                // Picker-type entries only need a non-empty value; no pattern is applied to them.
                if (map.get(key).getType() == ParamStaticValue.PULL_TXT
                    || map.get(key).getType() == ParamStaticValue.PULL_TXT_DATE
                    || map.get(key).getType() == ParamStaticValue.PULL_TXT_CUSTOM
                    || map.get(key).getType() == ParamStaticValue.PULL_TXT_TIME) {
                    if (UtilString.isNull(map.get(key).getValue())) {
                        Toast.makeText(m_context, map.get(key).getName() + "不能为空",
                                        Toast.LENGTH_LONG).show();
                        return false;
                    }
                } else {
                    if (UtilString.isNull(map.get(key).getValue())) {
                        Toast.makeText(m_context, map.get(key).getName() + "不能为空",
                                        Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // A typed entry that is not empty must match the whole pattern when one is
                    // set. For example, "\\d+" accepts "123" but rejects "12a". An invalid pattern
                    // makes Pattern.compile throw PatternSyntaxException out of this method.
                    if (map.get(key).getPattern() != null) {
                        Pattern p = Pattern.compile(map.get(key).getPattern());
                        Matcher m = p.matcher(map.get(key).getValue());
                        if (!m.matches()) {
                            Toast.makeText(m_context, map.get(key).getName() + "格式不正确",
                                            Toast.LENGTH_LONG).show();
                            // matches() evaluates to false again here, so the method reports
                            // failure.
                            return m.matches();
                        }
                    }
                }
            }
        }

        return true;

    }

    /**
     * 只允许输入数字
     * 
     * @return
     */
    public static InputFilter[] getFilterNumber() {
        // Only digits and '.' get through. Each character is checked on its own, so the filter
        // does not limit how many dots appear.
        InputFilter[] input = new InputFilter[] {new MyInputFilter("0123456789.")};
        return input;
    }

    /***
     * 只接受给定字符的输入过滤器
     */
    public static class MyInputFilter extends LoginFilter.UsernameFilterGeneric {
        private String mAllowedDigits;

        public MyInputFilter(String allowedDigits) {
            super();
            mAllowedDigits = allowedDigits;
        }

        @Override
        public boolean isAllowed(char c) {
            // LoginFilter asks isAllowed about each typed character and drops the ones it rejects.
            // A null allowed set rejects every character.
            return mAllowedDigits != null && mAllowedDigits.indexOf(c) != -1;
        }

    }

}
