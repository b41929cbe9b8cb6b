/*
 * Holds one search-parameter row: its kind, label and group, the stored value and the text being
 * typed, hints for validation and input length, date limits, drop-down options with the single or
 * multiple choices made, and the view that shows the value. It has no logic of its own. Each
 * getter and setter only reads or writes its field, so any rule about these values lives in the
 * code that uses them.
 */
package com.solvodor.param;

import android.view.View;

import java.util.Date;
import java.util.List;

/**
 * 查询参数条目
 */
public class ParamSearchEntity {

    /**
     * Boxed, so it stays null until setType is called, and unboxing that null into an int would
     * throw.
     */
    private Integer type;// 类型，见ParamStaticValue

    private String name;// 参数名称

    private String groupname;// 分组名称

    private String value;// 参数值

    private String editValue;// 输入框当前文本

    private String point;// 提示文字

    private String need;// 是否必填（"是"）

    private String pattern;// 校验正则

    /**
     * Also boxed, and null when no limit was set.
     */
    private Integer length;// 输入长度限制

    /**
     * Both date limits start null and are stored as given, with no check that minDate comes before
     * maxDate.
     */
    private Date maxDate;// 可选最大日期

    private Date minDate;// 可选最小日期

    /**
     * The lists are kept by the reference passed to the setters, so later changes the caller makes
     * to them show through here.
     */
    private List<ParamPullEntity> paramPull;// 下拉选项

    private ParamPullEntity applyStateEntity;// 单选已选项

    /**
     * Defaults to true, while every other field starts null.
     */
    private boolean isShowClear = true;// 单选是否显示不限

    private List<ParamPullEntity> mulitParams;// 复选已选项

    /**
     * Only a reference is stored, so the view stays reachable for as long as this entry does.
     */
    private View v;// 显示值的控件

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getEditValue() {
        return editValue;
    }

    public void setEditValue(String editValue) {
        this.editValue = editValue;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getNeed() {
        return need;
    }

    public void setNeed(String need) {
        this.need = need;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public List<ParamPullEntity> getParamPull() {
        return paramPull;
    }

    public void setParamPull(List<ParamPullEntity> paramPull) {
        this.paramPull = paramPull;
    }

    public ParamPullEntity getApplyStateEntity() {
        return applyStateEntity;
    }

    public void setApplyStateEntity(ParamPullEntity applyStateEntity) {
        this.applyStateEntity = applyStateEntity;
    }

    public boolean getIsShowClear() {
        return isShowClear;
    }

    public void setIsShowClear(boolean isShowClear) {
        this.isShowClear = isShowClear;
    }

    public List<ParamPullEntity> getMulitParams() {
        return mulitParams;
    }

    public void setMulitParams(List<ParamPullEntity> mulitParams) {
        this.mulitParams = mulitParams;
    }

    public View getV() {
        return v;
    }

    public void setV(View v) {
        this.v = v;
    }

}
