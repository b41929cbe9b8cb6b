/*
 * Builds a search form inside a given ViewGroup from an ordered map of ParamSearchEntity items,
 * adding one row per visible item and a group title row whenever the group name changes.
 * Picker-style rows show a tappable text that opens a date, month, year, time, single-choice or
 * multi-choice dialog, or hands the tap to the host. Edit rows bind an input field whose text is
 * copied back to its entity on every change. The entity last tapped is held in a shared field. The
 * picker listeners write the chosen value into it and then notify the OnParamCallBack.
 */
package com.solvodor.param;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvodor.param.dialog.MultiSelectionDialog;
import com.solvodor.param.dialog.SingleSelectionDialog;
import com.solvodor.param.dialog.date.MonPickerDialog;
import com.solvodor.param.dialog.date.YearPickerDialog;
import com.solvodor.tjjzyy.R;
import com.solvodor.util.UtilDate;
import com.solvodor.util.UtilString;
import com.solvodor.view.ClearEditText;
import com.solvodor.view.TextViewPlus;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import static com.solvodor.param.ParamStaticValue.EDIT_TXT_BIG;
import static com.solvodor.param.ParamStaticValue.EDIT_TXT_LITTLE_NUM;
import static com.solvodor.param.ParamStaticValue.EDIT_TXT_NUM;
import static com.solvodor.param.ParamStaticValue.EDIT_TXT_PASSWORD;
import static com.solvodor.param.ParamStaticValue.HIDEN_PARAM;
import static com.solvodor.param.ParamStaticValue.PULL_MULTI_TXT;
import static com.solvodor.param.ParamStaticValue.PULL_TXT;
import static com.solvodor.param.ParamStaticValue.PULL_TXT_CUSTOM;
import static com.solvodor.param.ParamStaticValue.PULL_TXT_DATE;
import static com.solvodor.param.ParamStaticValue.PULL_TXT_DATE_MONTH;
import static com.solvodor.param.ParamStaticValue.PULL_TXT_DATE_YEAR;
import static com.solvodor.param.ParamStaticValue.PULL_TXT_NOPARAM;
import static com.solvodor.param.ParamStaticValue.PULL_TXT_TIME;

public class ParamSearchFactory {
    private Context m_context;
    private LinkedHashMap<String, ParamSearchEntity> paramItems;
    private LayoutInflater inflater;
    /**
     * Captured once in the constructor, so every date, month, year and time picker opens on the
     * instant the factory was built, not on the entity's current value or the current time.
     */
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    private MonPickerDialog monPickerDialog;
    private YearPickerDialog yearPickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Entity of the most recently tapped picker row. The click listener sets it, and the date,
     * month, year and time listeners write into it later, when the user confirms a value.
     */
    private ParamSearchEntity paramSearch;
    private OnParamCallBack onParamCallBack;

    /**
     * onEditCallBack fires on every text change in an edit row. onTxtCallBack fires when a picker
     * row receives a value, or right away when a custom or no-param row is tapped.
     */
    public interface OnParamCallBack {
        void onEditCallBack(ParamSearchEntity paramSearch);
        void onTxtCallBack(ParamSearchEntity paramSearch);
    }

    public ParamSearchFactory(Context context) {
        this.m_context = context;
        inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        calendar = Calendar.getInstance();
    }

    /**
     * A null argument is ignored, so once a listener is set it stays until it is replaced by
     * another non-null one.
     */
    public void setOnParamCallBack(OnParamCallBack onParamCallBack) {
        if (onParamCallBack != null) {
            this.onParamCallBack = onParamCallBack;
        }
    }

    /**
     * Appends rows to root in the map's iteration order, which for a LinkedHashMap is insertion
     * order, then stores the same map and returns it. HIDEN_PARAM items produce no row and take no
     * part in grouping. Calling this twice on the same root appends a second set of rows.
     */
    public LinkedHashMap<String, ParamSearchEntity> setAddView(ViewGroup root, LinkedHashMap<String, ParamSearchEntity> items) {
        View view = null;
        int index = 0;
        ParamSearchEntity preEntity = null;
        Set<String> keys = items.keySet();
        for (String key : keys) {
            final ParamSearchEntity paramSearch = items.get(key);
            if (paramSearch.getType() != HIDEN_PARAM) {//参数非隐藏
                //分组名变化时添加组标题
                if (UtilString.isNotNull(paramSearch.getGroupname())
                        && (index == 0 || preEntity != null && !paramSearch.getGroupname().equals(preEntity.getGroupname()))) {
                    // Reached for the first visible item that has a group name, or when the name
                    // differs from the previous visible item's. For groups A, A, B, titles go
                    // before the first and third rows only. After an item with a blank group, a
                    // following item in group A gets a new title, because it is compared against
                    // the blank name.
                    RelativeLayout groupLayout = (RelativeLayout) inflater.inflate(R.layout.param_group_txt, null, true);
                    TextView groupTxt = (TextView) groupLayout.findViewById(R.id.param_group_txt);
                    groupTxt.setText(paramSearch.getGroupname());
                    root.addView(groupLayout);
                }
                // These eight types share the pull layout: a label plus a TextViewPlus that is
                // never typed into. Tapping it opens a dialog or forwards to the callback.
                if (paramSearch.getType() == PULL_TXT || paramSearch.getType() == PULL_TXT_DATE
                        || paramSearch.getType() == PULL_TXT_CUSTOM || paramSearch.getType() == PULL_TXT_TIME
                        || paramSearch.getType() == PULL_TXT_NOPARAM || paramSearch.getType() == PULL_MULTI_TXT
                        || paramSearch.getType() == PULL_TXT_DATE_YEAR
                        || paramSearch.getType() == PULL_TXT_DATE_MONTH) {
                    view = inflater.inflate(R.layout.param_search_pull, null, true);
                    TextView left = (TextView) view.findViewById(R.id.param_left);
                    left.setText(paramSearch.getName());
                    final TextViewPlus right = (TextViewPlus) view.findViewById(R.id.param_right);
                    // An empty point falls back to a fixed default hint, and an empty value shows
                    // as blank text.
                    right.setHint(UtilString.isNull(paramSearch.getPoint()) ? "不限" : paramSearch.getPoint());
                    right.setText(UtilString.isNull(paramSearch.getValue()) ? "" : paramSearch.getValue());
                    // The row view is handed to setV, and the view is tagged with its entity so
                    // the click listener can recover the entity from the tapped view alone.
                    paramSearch.setV(right);
                    right.setTag(paramSearch);

                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stored in the shared field because the picker listeners run later
                            // and read the entity from there, not from this closure.
                            ParamSearchFactory.this.paramSearch = (ParamSearchEntity) v.getTag();
                            if (ParamSearchFactory.this.paramSearch.getType() == PULL_TXT) {//下拉框
                                openPullDown(ParamSearchFactory.this.paramSearch);
                            } else if (ParamSearchFactory.this.paramSearch.getType() == PULL_TXT_DATE) {//日历
                                openDate(ParamSearchFactory.this.paramSearch);
                            } else if (ParamSearchFactory.this.paramSearch.getType() == PULL_TXT_TIME) {//时间
                                openTime(ParamSearchFactory.this.paramSearch);
                            } else if (ParamSearchFactory.this.paramSearch.getType() == PULL_TXT_DATE_MONTH) {//月份
                                openMonth(ParamSearchFactory.this.paramSearch);
                            } else if (ParamSearchFactory.this.paramSearch.getType() == PULL_TXT_DATE_YEAR) {//年
                                openYear(ParamSearchFactory.this.paramSearch);
                            } else if (ParamSearchFactory.this.paramSearch.getType() == PULL_TXT_CUSTOM || ParamSearchFactory.this.paramSearch.getType() == PULL_TXT_NOPARAM) {
                                if (onParamCallBack != null) {//自定义点击方法，回调到activity
                                    onParamCallBack.onTxtCallBack(ParamSearchFactory.this.paramSearch);
                                }
                            } else if (ParamSearchFactory.this.paramSearch.getType() == PULL_MULTI_TXT) {//复选框
                                openMultiPullDown(ParamSearchFactory.this.paramSearch);
                            }
                        }
                    });

                } else {
                    // Every non-pull, non-hidden type reaches this branch, including EDIT_TXT and
                    // any unlisted code. Only EDIT_TXT_BIG uses the larger layout.
                    if (paramSearch.getType() == EDIT_TXT_BIG) {
                        view = inflater.inflate(R.layout.param_search_big_edittext, null, true);
                    } else {
                        view = inflater.inflate(R.layout.param_search_edittext, null, true);
                    }
                    TextView left = (TextView) view.findViewById(R.id.param_left);
                    left.setText(paramSearch.getName());
                    final ClearEditText right = (ClearEditText) view.findViewById(R.id.param_right);
                    right.setHint(UtilString.isNull(paramSearch.getPoint()) ? "不限" : paramSearch.getPoint());
                    right.setText(UtilString.isNull(paramSearch.getValue()) ? "" : paramSearch.getValue());
                    paramSearch.setV(right);
                    right.setTag(paramSearch);
                    // Each edit row gets its own watcher bound to its own entity, so typing never
                    // touches the shared paramSearch field.
                    right.addTextChangedListener(new ParamTextWatcher(paramSearch));//监听改变值
                    // A null or non-positive length leaves the field without a length limit.
                    if (paramSearch.getLength() != null && paramSearch.getLength() > 0) {//限制输入长度
                        right.setFilters(new InputFilter[]{new InputFilter.LengthFilter(paramSearch.getLength())});
                    }
                    if (paramSearch.getType() == EDIT_TXT_NUM) {//4.数字
                        right.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else if (paramSearch.getType() == EDIT_TXT_PASSWORD) {//5.密码
                        right.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else if (paramSearch.getType() == EDIT_TXT_LITTLE_NUM) {//7.小数
                        right.setInputType(InputType.TYPE_CLASS_PHONE);
                        // setFilters replaces the whole filter array. For EDIT_TXT_LITTLE_NUM, the
                        // length filter set above is therefore swapped for the filters from
                        // ParamRequestParameter.getFilterNumber.
                        right.setFilters(ParamRequestParameter.getFilterNumber());
                    }
                }

                // index and preEntity advance only for visible items, and these are the values the
                // group title test compares against.
                index++;
                preEntity = paramSearch;//用于对比是否需要添加组名
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // LayoutParams margins are raw pixels, so this gap does not scale with screen
                // density.
                layoutParams.topMargin = 3;
                root.addView(view, layoutParams);
            }


        }
        this.paramItems = items;
        return this.paramItems;
    }

    //日期选择
    private void openDate(final ParamSearchEntity paramSearch) {
        // Starts on the stored calendar date. The entity's max and min dates, when set, limit the
        // picker before it is shown.
        datePickerDialog = new DatePickerDialog(m_context,
                DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so it is raised by one. The string is then parsed and
                // re-formatted with the same yyyy-MM-dd pattern to give the stored value.
                String day = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                day = UtilDate.getStringByFormat(UtilDate.getDateByFormat(day, "yyyy-MM-dd"), "yyyy-MM-dd");
                // Writes into the shared field, not the parameter. When opened from the click
                // listener, both refer to the tapped entity.
                ParamSearchFactory.this.paramSearch.setValue(day);
                if (onParamCallBack != null) {//自定义点击方法，回调到activity
                    onParamCallBack.onTxtCallBack(ParamSearchFactory.this.paramSearch);
                }
            }
        }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        // getTime gives epoch milliseconds, which is the unit DatePicker's min and max limits
        // take.
        if (paramSearch.getMaxDate() != null) datePickerDialog.getDatePicker().setMaxDate(paramSearch.getMaxDate().getTime());
        if (paramSearch.getMinDate() != null) datePickerDialog.getDatePicker().setMinDate(paramSearch.getMinDate().getTime());
        datePickerDialog.show();
    }

    //月份选择
    private void openMonth(final ParamSearchEntity paramSearch) {
        // Same flow as the date picker but through the month dialog. The listener ignores the day
        // and stores a yyyy-MM value built the same way, with the zero-based month raised by one.
        monPickerDialog = new MonPickerDialog(m_context,
                DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                String month = year + "-" + (monthOfYear + 1);
                month = UtilDate.getStringByFormat(UtilDate.getDateByFormat(month, "yyyy-MM"), "yyyy-MM");
                ParamSearchFactory.this.paramSearch.setValue(month);
                if (onParamCallBack != null) {//自定义点击方法，回调到activity
                    onParamCallBack.onTxtCallBack(ParamSearchFactory.this.paramSearch);
                }
            }
        }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));

        // The month and year dialogs take the Date objects directly, unlike DatePicker, which
        // takes milliseconds.
        if (paramSearch.getMaxDate() != null) monPickerDialog.setMaxDate(paramSearch.getMaxDate());
        if (paramSearch.getMinDate() != null) monPickerDialog.setMinDate(paramSearch.getMinDate());
        monPickerDialog.show();

    }

    //年选择
    private void openYear(final ParamSearchEntity paramSearch) {
        yearPickerDialog = new YearPickerDialog(m_context,
                DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Only the chosen year number is kept, turned into a decimal string. The month and
                // day passed to the listener are dropped.
                ParamSearchFactory.this.paramSearch.setValue("" + year);
                if (onParamCallBack != null) {//自定义点击方法，回调到activity
                    onParamCallBack.onTxtCallBack(ParamSearchFactory.this.paramSearch);
                }
            }
        }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));

        if (paramSearch.getMaxDate() != null) yearPickerDialog.setMaxDate(paramSearch.getMaxDate());
        if (paramSearch.getMinDate() != null) yearPickerDialog.setMinDate(paramSearch.getMinDate());
        yearPickerDialog.show();
    }

    //时间选择
    private void openTime(final ParamSearchEntity paramSearch) {
        // Opens in 24-hour mode at the hour and minute held in the stored calendar.
        timePickerDialog = new TimePickerDialog(m_context,
                DatePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // hourOfDay 9 and minute 5 first give 9:5:00. Parsing and re-formatting that with
                // HH:mm:ss produces the stored value.
                String time = hourOfDay + ":" + minute + ":00";
                time = UtilDate.getStringByFormat(UtilDate.getDateByFormat(time, "HH:mm:ss"), "HH:mm:ss");
                ParamSearchFactory.this.paramSearch.setValue(time);
                if (onParamCallBack != null) {//自定义点击方法，回调到activity
                    onParamCallBack.onTxtCallBack(ParamSearchFactory.this.paramSearch);
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    //下拉框
    private void openPullDown(final ParamSearchEntity paramSearch) {
        // The dialog title prefixes the entity name. It also receives the current choice's name,
        // or an empty string when nothing is chosen yet, and the getIsShowClear flag.
        new SingleSelectionDialog(m_context, paramSearch.getParamPull(), "选择" + paramSearch.getName()
                , paramSearch.getApplyStateEntity() == null ? "" : paramSearch.getApplyStateEntity().getFs_name()
                , paramSearch.getIsShowClear(), new SingleSelectionDialog.OnCellCallBack() {
            @Override
            public void onCellData(ParamPullEntity pullEntity, int position) {
                // Both the chosen object and its display name are kept. The object feeds the name
                // passed in on the next opening, and the name becomes the row's value.
                paramSearch.setApplyStateEntity(pullEntity);
                paramSearch.setValue(pullEntity.getFs_name());
                if (onParamCallBack != null) {//自定义点击方法，回调到activity
                    // Notifies with the shared field, which the click listener set to this same
                    // entity before opening the dialog.
                    onParamCallBack.onTxtCallBack(ParamSearchFactory.this.paramSearch);
                }
            }
        });
    }

    //复选框
    private void openMultiPullDown(final ParamSearchEntity paramSearch) {
        // The previous selection list from getMulitParams is passed in, and the list returned by
        // the dialog replaces it whole.
        new MultiSelectionDialog(m_context, paramSearch.getParamPull(), "选择" + paramSearch.getName()
                , paramSearch.getMulitParams(), new MultiSelectionDialog.OnCellCallBack() {

            @Override
            public void onCellData(List<ParamPullEntity> dataList) {
                paramSearch.setMulitParams(dataList);
                StringBuffer values = new StringBuffer();
                // Only entries marked selected go into the value, each followed by a comma.
                // Selecting A and B gives "A,B,", and selecting none gives an empty string.
                for (ParamPullEntity selectEntity : dataList) {
                    if (selectEntity.isSelect()) {
                        values.append(selectEntity.getFs_name()+",");
                    }
                }
                paramSearch.setValue(values.toString());
                if (onParamCallBack != null) {//自定义点击方法，回调到activity
                    onParamCallBack.onTxtCallBack(ParamSearchFactory.this.paramSearch);
                }
            }
        });
    }

    /**
     * 参数查询输入框绑定
     */
    public class ParamTextWatcher implements TextWatcher {

        /**
         * Entity this watcher writes into, fixed at construction. There is one watcher per edit
         * row.
         */
        ParamSearchEntity paramSearch;

        public ParamTextWatcher(ParamSearchEntity paramSearch) {
            this.paramSearch = paramSearch;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after onTextChanged with the same text, so each change sets editValue twice
            // with equal content.
            paramSearch.setEditValue(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Android calls onTextChanged before afterTextChanged, so editValue is set here too before
         * the callback reads it.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            paramSearch.setEditValue(s.toString());
            if (onParamCallBack != null) {//自定义点击方法，回调到activity
                onParamCallBack.onEditCallBack(paramSearch);
            }
        }
    }
}
