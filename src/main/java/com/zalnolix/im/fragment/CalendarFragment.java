/*
 * Displays one month as a grid of sign-in cells and marks the days already signed.
 * onActivityCreated reads year and month from the arguments and fills dayItems with seven weekday
 * headers, blank padding and one cell per day. It then shows marks cached in the local database
 * and asks SignPresenter for the server's list. getSignDataSuceess saves that list to the database
 * and marks it as well, and refreshToady marks today when a matching event arrives. All marking
 * edits the dayItems entries in place and then refreshes the adapter.
 */
package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.adapter.CalendarAdapter;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.entity.SignProtocol;
import com.zalnolix.im.iview.ISignView;
import com.zalnolix.im.presenter.SignPresenter;
import com.zalnolix.im.util.DateHelper;
import com.zalnolix.im.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Description ：日历Fragment
 */

public class CalendarFragment extends BaseFragment implements ISignView {
    /**
     * Header labels, Sunday first. They form the grid's first row, indices 0 to 6 of dayItems.
     */
    public String[] mWeekString={"日","一","二","三","四","五","六"};
    private GridView gridView = null;
    private CalendarAdapter adapter = null;
    private TextView monthText = null;

    /**
     * year and month stay 0 when no arguments were supplied, and a 0 stops setup.
     */
    private int year;
    private int month;
    private SignPresenter signPresenter;

    /**
     * Backs the adapter in this order: headers, then padding cells, then day cells. Marking code
     * edits its items in place and then calls notifyDataSetChanged.
     */
    private List<SignProtocol> dayItems = new ArrayList<SignProtocol>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_viewpage_item,container,false);
        gridView = (GridView) view.findViewById(R.id.gridview);
        monthText = (TextView) view.findViewById(R.id.tv_month);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getActivity()!=null&&getArguments()!=null){
            year = getArguments().getInt("year");
            month = getArguments().getInt("month");
        }
        // A missing argument leaves 0, so the page builds no grid and sends no request.
        if(year==0||month==0){
            LogUtils.d("没有获取到日期");
            return;
        }
        LogUtils.d(year+"----"+month);
        fillMonthDays(year,month);
        StringBuffer sb = new StringBuffer();
        sb.append(month).append("月");

        monthText.setText(sb.toString());
        // The adapter must exist before markSignedDays, which calls notifyDataSetChanged on it.
        // Cached marks show at once, and the network reply adds to them later.
        adapter = new CalendarAdapter(getActivity(),dayItems);
        markSignedDays();
        gridView.setAdapter(adapter);
        // The presenter is attached before the request so that its reply reaches this fragment's
        // ISignView methods. It is detached in onDestroy.
        signPresenter=new SignPresenter();
        signPresenter.attach(this);
        if(getActivity()!=null){
            LogUtils.d("签到状态请求开始时间"+System.currentTimeMillis());
            // The month key is built without zero padding, so month 3 gives a string ending in
            // "-3".
            signPresenter.getSignData(getActivity(),year+"-"+month);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(signPresenter!=null)signPresenter.dettach();
    }

    @Subscriber(mode = ThreadMode.MAIN,tag = "com.zalnolix.activity.refresh.today")
    public void refreshToady(int[] datas){
        //更新当天的签到状态为true
        if(datas!=null&&datas.length==2&&datas[0]==year&&datas[1]==month){
            // The event carries {year, month}, and only the page showing that month reacts. Only
            // the first cell flagged isToday is marked as signed.
            if(dayItems!=null){
                int size= dayItems.size();
                for (int i = 0; i <size; i++) {
                    SignProtocol p=dayItems.get(i);
                    if(p.isToday){
                        p.issign=true;
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     *  @param year
     * @param month
     * @Description:填充当前要显示的月份的天数
     */
    private void fillMonthDays(int year, int month) {
        dayItems.clear();
        // Today's year, month and day decide which cell gets isToday. The flag is set only when
        // the shown month is the current one.
        int currDay = DateHelper.getInstance().getCurrDayInt();
        int currentYear = DateHelper.getInstance().getCurrentYearInt();
        int currentMonth = DateHelper.getInstance().getCurrentMonthInt();
        int daysOfMonth = DateHelper.getInstance().getDaysOfMonth(year, month);
        LogUtils.d("月份共有天数" + daysOfMonth);
        // The weekday of the 1st decides the padding. The loop below adds dayOfWeek - 1 blank
        // cells, so a value of 4 gives three blanks and puts day 1 under the fourth header.
        int dayOfWeek = DateHelper.getInstance().getDateWeek(year, month, 1);
        LogUtils.d("是星期几" + dayOfWeek);
        int totalDays = daysOfMonth + dayOfWeek;
        monthText.setText(month + "月");
        for (int i = 0; i < mWeekString.length; i++) {
            SignProtocol dayItem=new SignProtocol();
            dayItem.day=mWeekString[i];
            dayItem.isShow=true;
            dayItem.issign=false;
            dayItems.add(dayItem);
        }
        for (int i = 1; i < dayOfWeek; i++) {
            SignProtocol dayItem=new SignProtocol();
            dayItem.day="";
            // Padding cells are hidden and hold an empty day string.
            dayItem.isShow=false;
            dayItem.issign=false;
            dayItems.add(dayItem);
        }

        for (int i = 0; i < daysOfMonth; i++) {
            SignProtocol dayItem=new SignProtocol();
            dayItem.isShow=true;
            dayItem.issign=false;
            dayItem.day=(i+1)+"";
            // Day cell i shows day i + 1, so if today is the 15th, i = 14 is flagged isToday.
            if ((currentYear == year) && (currentMonth) == month && ((currDay - 1) == i)) {
                dayItem.isToday=true;
            } else {
                dayItem.isToday=false;
            }
            dayItems.add(dayItem);
        }
    }

    private void markSignedDays(){
        //获取数据库里面存储的当前月份的签到数据
        String value= DbManagerHelper.getSignDays(year,month);
        // The cached value is the array text saved by getSignDataSuceess. Brackets are stripped
        // and the rest is split on commas, so "[3,5]" becomes "3" and "5".
        if(value!=null){
             value=value.replace("[", "").replace("]", "");
            String[] days=value.split(",");
            for (int i = 0; i <days.length ; i++) {
                int size= dayItems.size();
                // j starts at 6, past the first six header cells. Cells are matched by comparing
                // their day text with each value, so "5" marks the cell for day 5.
                for (int j = 6; j <size ; j++) {
                    SignProtocol p=dayItems.get(j);
                    if(p!=null&&p.day!=null&&p.day.equals(String.valueOf(days[i]))){
                        p.issign=true;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The sign and sign-status callbacks are left empty; this page only uses the month's
     * signed-days list.
     */
    @Override
    public void signSuccess(String content) {

    }

    @Override
    public void signFail(String msg) {

    }

    @Override
    public void getSignStatusSuccess(String jsonElement) {

    }

    @Override
    public void getSignStatusFail(String message) {

    }

    @Override
    public void getSignDataSuceess(String jsonElement) {
        LogUtils.d("签到状态请求结束时间"+System.currentTimeMillis());
        if(getActivity()!=null&&jsonElement!=null){
            try {
                JSONObject json=new JSONObject(jsonElement);
                // A reply without a days array throws here and is swallowed by the catch, which
                // leaves the cached marks as they were.
                JSONArray days =json.getJSONArray("days");
                // The array's text form is stored before marking, so that markSignedDays can
                // restore these marks on the next visit before the reply arrives.
                if(days!=null){
                    //保存获取到的签到信息到本地
                      DbManagerHelper.saveSignDays(year,month,days.toString());
                    //标记已签到的日期
                    for (int i = 0; i <days.length() ; i++) {
                        // Each value is compared through String.valueOf, so a number 5 and a
                        // string "5" both match the day cell "5".
                        int size= dayItems.size();
                        for (int j = 6; j <size ; j++) {
                            SignProtocol p=dayItems.get(j);
                            if(p!=null&&p.day!=null&&p.day.equals(String.valueOf(days.get(i)))){
                                p.issign=true;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getSignDataFail(String msg) {
        if(getActivity()!=null){
            LogUtils.d(msg);
            // A failed request calls progressDismiss and shows the message as a toast; marks from
            // the cache stay.
            progressDismiss();
            if(msg!=null)ToolUtils.toast(msg);
        }
    }

}
