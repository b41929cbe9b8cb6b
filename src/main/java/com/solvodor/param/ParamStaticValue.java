/*
 * Holds the integer type codes that ParamSearchFactory compares with ParamSearchEntity.getType to
 * pick a row layout and tap behaviour, plus a small colour enum.
 */
package com.solvodor.param;

public class ParamStaticValue {
    public static enum ParamTypeEnum {
        red, green, yellow, blue
    }

    /**
     * The fourteen codes cover 0 through 13 with each used once, so a new type needs a fresh
     * number.
     */
    public final static int PULL_TXT = 2;//下拉设置文本框
    public final static int PULL_TXT_CUSTOM = 0;//自定义下拉框
    public final static int PULL_TXT_DATE = 3;//日期
    public final static int PULL_TXT_DATE_MONTH = 13;//月份
    public final static int PULL_TXT_DATE_YEAR = 12;//年
    public final static int PULL_TXT_TIME = 8;//时间
    public final static int PULL_TXT_NOPARAM = 9;//没有参数
    public final static int PULL_MULTI_TXT = 11;//复选框
    public final static int EDIT_TXT = 1;//编辑框
    public final static int EDIT_TXT_NUM = 4;//数字
    public final static int EDIT_TXT_LITTLE_NUM = 7;//小数
    public final static int EDIT_TXT_PASSWORD = 5;//密码
    public final static int EDIT_TXT_BIG = 6;//大
    public final static int HIDEN_PARAM = 10;//隐藏字段
}
