package com.solvodor.param;

import java.io.Serializable;

/**
 * 下啦选择类型
 */
public class ParamPullEntity implements Serializable {

    private String fs_name;// 下啦名称

    private String fi_no;// 下啦ID

    /**
     * Only set through setFi_grade; no constructor fills it.
     */
    private String fi_grade;// 下啦扩展值

    /**
     * Stays null unless a constructor or setter sets it; isSelect() reports null as false.
     */
    private Boolean isSelect;// 是否回显

    /**
     * 构造方法
     */
    public ParamPullEntity() {
        super();
    }

    /**
     * Leaves isSelect null, so the item reads as not selected.
     */
    public ParamPullEntity(String fi_no, String fs_name) {
        this.fi_no = fi_no;
        this.fs_name = fs_name;
    }

    public ParamPullEntity(String fi_no, String fs_name, boolean isSelect) {
        this.fi_no = fi_no;
        this.fs_name = fs_name;
        this.isSelect = isSelect;
    }

    /**
     * @return Returns the fs_name.
     */
    public String getFs_name() {
        return fs_name;
    }

    /**
     * @param fsName The fs_name to set.
     */
    public void setFs_name(String fsName) {
        fs_name = fsName;
    }

    /**
     * @return Returns the fi_no.
     */
    public String getFi_no() {
        return fi_no;
    }

    /**
     * @param fiNo The fi_no to set.
     */
    public void setFi_no(String fiNo) {
        fi_no = fiNo;
    }

    /**
     * @return Returns the fi_grade.
     */
    public String getFi_grade() {
        return fi_grade;
    }

    /**
     * @param fiGrade The fi_grade to set.
     */
    public void setFi_grade(String fiGrade) {
        fi_grade = fiGrade;
    }

    /**
     * @return Returns the isSelect.
     */
    public Boolean isSelect() {
        return isSelect == null ? false : isSelect;
    }

    /**
     * @param isSelect The isSelect to set.
     */
    public void setSelect(Boolean isSelect) {
        this.isSelect = isSelect;
    }

}
