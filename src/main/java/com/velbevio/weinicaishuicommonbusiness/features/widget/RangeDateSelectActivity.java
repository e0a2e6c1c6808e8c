/*
 * Lets the user pick one day, or a span of days, on a calendar, then posts the choice over
 * EventBus and closes. initVariable reads the mode, title, same-day flag and limit flag from the
 * Intent, and initView depends on those values to configure the CalendarView. In single mode the
 * confirm button posts the Calendar last stored by onCalendarSelect. In range mode it posts a
 * List<Calendar>. The listener callbacks other than selection and year change do nothing.
 */
package com.velbevio.weinicaishuicommonbusiness.features.widget;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.cydavio.library.mvp.BaseMvpActivity;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.jakewharton.rxbinding2.view.RxView;
import com.velbevio.weinicaishuicommonbusiness.R;
import com.velbevio.weinicaishuicommonbusiness.features.widget.contract.RangeDateSelectContract;
import com.velbevio.weinicaishuicommonbusiness.features.widget.presenter.DateSelectPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择范围的时间日期
 */
public class RangeDateSelectActivity extends BaseMvpActivity<RangeDateSelectContract.View, DateSelectPresenter> implements RangeDateSelectContract.View,
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener, CalendarView.OnCalendarInterceptListener,
        CalendarView.OnCalendarRangeSelectListener {

    /**
     * Mode values are read from the "extra:mode" extra; any other value leaves the confirm button
     * doing nothing.
     */
    public static int MODE_SINGLE = 0;
    public static int MODEL_RANGE = 1;
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六",};

    Toolbar common_toolbar;
    TextView toolbar_title_tv;
    TextView tv_month_day;
    TextView tv_year;
    TextView tv_lunar;
    TextView tv_current_day;
    CalendarView calendarView;

    private int mYear;
    private String mTitle;
    /**
     * Last day reported by onCalendarSelect, and the value single mode posts; it stays null until
     * that callback fires.
     */
    Calendar mCalendar;
    /**
     * Defaults to true and is overwritten by the "CAN_LIMIT" extra.
     */
    public boolean mShouldLimit=true;

    @Override
    public int getLayoutId() {
        return R.layout.range_date_select;
    }

    private int mMode = MODE_SINGLE;
    /**
     * When true, range mode accepts a confirm with no range and sends the single selected day
     * instead.
     */
    private boolean mCanTheSameDay = false;

    @Override
    public void initVariable() {
        mMode = getIntent().getIntExtra("extra:mode", MODE_SINGLE);
        mTitle = getIntent().getStringExtra("extra:title");
        mCanTheSameDay = getIntent().getBooleanExtra("canSelectedTheSameDay", false);
        mShouldLimit=getIntent().getBooleanExtra("CAN_LIMIT",true);

    }

    @Override
    public void initView() {
        common_toolbar = findViewById(R.id.common_toolbar);
        common_toolbar.setNavigationOnClickListener((view) -> finish());
        toolbar_title_tv = findViewById(R.id.toolbar_title_tv);
        toolbar_title_tv.setText(mTitle);
        tv_month_day = findViewById(R.id.tv_month_day);
        tv_year = findViewById(R.id.tv_year);
        tv_lunar = findViewById(R.id.tv_lunar);
        tv_current_day = findViewById(R.id.tv_current_day);
        calendarView = findViewById(R.id.calendarView);
        tv_year.setText(String.valueOf(calendarView.getCurYear()));
        // The header shows today until a day is selected.
        tv_month_day.setText(calendarView.getCurMonth() + "月" + calendarView.getCurDay() + "日");
        tv_lunar.setText("今日");
        tv_current_day.setText(String.valueOf(calendarView.getCurDay()));
        calendarView.setOnCalendarRangeSelectListener(this);
        calendarView.setOnCalendarInterceptListener(this);
        calendarView.setOnYearChangeListener(this);
        calendarView.setOnCalendarSelectListener(this);
        // The range-only settings apply only when the mode is MODEL_RANGE; single mode keeps the
        // calendar's default selection.
        if(mMode==MODEL_RANGE){
            calendarView.setSelectRangeMode();
            calendarView.setMonthView(CustomRangeMonthView.class);
            calendarView.setWeekView(CustomRangeWeekView.class);
            // In this calendar library the first argument is the minimum range length, two days,
            // and -1 means no maximum.
            calendarView.setSelectRange(2, -1);
            if(mShouldLimit){
                // The selectable window runs from today to December 31 of next year; for example,
                // a day in year Y can be chosen up to Y+1-12-31, and earlier days are out of
                // range.
                calendarView.setRange(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay(),
                        calendarView.getCurYear() + 1, 12, 31);
            }

        }

        // throttleFirst drops further taps within one second, so a quick double tap does not post
        // or finish twice.
        RxView.clicks(findViewById(R.id.btn_confirm))
                .throttleFirst(1, TimeUnit.SECONDS)
                .doOnNext(clicked -> {
                    if (mMode == MODE_SINGLE) {
                        EventBus.getDefault().post(mCalendar);
                        finish();
                    } else if (mMode == MODEL_RANGE) {
                        List<Calendar> ranges = calendarView.getSelectCalendarRange();
                        // A null or empty range is rejected with a toast unless same-day selection
                        // is allowed; in that case the selected day is wrapped in a list, so
                        // subscribers always receive a List.
                        if (ranges == null || ranges.size() == 0) {
                            if (!mCanTheSameDay) {
                                ToastUtils.showShort("请选择日期范围");
                                return;
                            }
                            if (ranges == null) {
                                ranges = new ArrayList<>();
                            }
                            ranges.add(calendarView.getSelectedCalendar());
                        }
                        EventBus.getDefault().post(ranges);
                        finish();
                    }
                }).subscribe();
    }

    @Override
    public void initData() {
    }

    @Override
    protected boolean isHideStatusBar() {
        return false;
    }

    @Override
    public DateSelectPresenter createPresenter() {
        return new DateSelectPresenter();
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
    }

    @Override
    public void onCalendarSelectOutOfRange(Calendar calendar) {

    }

    @Override
    public void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange) {
    }

    /**
     * Updates the header with the picked day's month, day, year and lunar text, and stores it for
     * the single-mode confirm.
     */
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        mCalendar = calendar;
        tv_lunar.setVisibility(View.VISIBLE);
        tv_year.setVisibility(View.VISIBLE);
        tv_month_day.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
        tv_year.setText(String.valueOf(calendar.getYear()));
        tv_lunar.setText(calendar.getLunar());
        mYear = calendar.getYear();
    }

    @Override
    public void onYearChange(int year) {
        // Writes only the year into the month-day text until the next selection replaces it.
        tv_month_day.setText(String.valueOf(year));
    }

    /**
     * Returning false means no day is ever blocked from selection.
     */
    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {

    }
}
