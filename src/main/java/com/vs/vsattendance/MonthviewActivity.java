/*
 * Shows a summary for one month at a time: the total days, the days with an attendance entry, and
 * the remaining days counted as absent. Calendar c holds the selected month. The next and previous
 * arrows move it by one month, relabel it, recompute currentdatemonth, reset historyarraylist and
 * start getHistorycall, and onCreate does the same for the current month. The background task
 * appends one map per entry of that month's array, and onPostExecute turns the list size and the
 * month length of c into the three counts.
 */
package com.vs.vsattendance;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Appconstant;
import utils.ServiceHandler;
import utils.Utils;

public class MonthviewActivity extends AppCompatActivity {
/**
 * The selected month, kept as a full date from Calendar.getInstance; onPostExecute reads its month
 * length.
 */
Calendar c;
    Toolbar toolbar;
    /**
     * Dates of the selected month's entries; each caller replaces it with an empty list before
     * starting a fetch, since the background task only appends.
     */
    ArrayList<HashMap<String, String>> historyarraylist;
    HashMap<String, String> historymap;
    String gethistory_url;
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    ImageView img_history, btn_back,img_prev,img_next;
    TextView txt_monthname;

    TextView txt_total_days, txt_present_days, txt_adsent_days, txt_monthname_select;
    String currentdatemonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthview_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        img_history = (ImageView) findViewById(R.id.img_history);
        // The history icon is hidden and the header title is fixed to History, while the selected
        // month is shown in txt_monthname_select.
        img_history.setVisibility(View.INVISIBLE);

        txt_monthname = (TextView) findViewById(R.id.txt_monthname);
        txt_monthname.setText("History");


        txt_monthname_select = (TextView) findViewById(R.id.txt_monthname_select);

        txt_total_days = (TextView) findViewById(R.id.txt_total_days);
        txt_present_days = (TextView) findViewById(R.id.txt_present_days);
        txt_adsent_days = (TextView) findViewById(R.id.txt_adsent_days);
        txt_monthname = (TextView) findViewById(R.id.txt_monthname);
        img_prev=(ImageView)findViewById(R.id.img_prev);
        img_next=(ImageView)findViewById(R.id.img_next);

        btn_back = (ImageView) findViewById(R.id.btn_back);

        c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, with January as 0, which matches the index into
        // DateFormatSymbols.getMonths.
        String month_namr = getMonthForInt(month);
        Log.e("m name", "" + month_namr);
        txt_monthname_select.setText(month_namr + " " + c.get(Calendar.YEAR));
        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int month = c.get(Calendar.MONTH);
                if (month >=0 ) {
                    // Calendar.add rolls the year over, so moving forward from December shows
                    // January of the next year.
                    c.add(Calendar.MONTH, 1);
                    month = c.get(Calendar.MONTH);
                    String month_namr = getMonthForInt(month);
                    txt_monthname_select.setText(month_namr + " " + c.get(Calendar.YEAR));
                    Date date=c.getTime();
                    // Formatting the whole date gives the yyyy-MM key; the day of month carried in
                    // c does not affect it.
                    currentdatemonth=dateFormatForMonth.format(date);

                    if (Utils.isOnline(MonthviewActivity.this)) {
                        SharedPreferences Preference = getSharedPreferences(Appconstant.TAG_Preference, MODE_PRIVATE);
                        String emp_id = Preference.getString(Appconstant.TAG_Employee_ID, "0");
                        gethistory_url = Appconstant.TAG_BaseUrl + Appconstant.TAG_Method_Get_History + Appconstant.TAG_Method_employeeID + emp_id;
                        // The list is emptied before the task starts because doInBackground only
                        // appends; without this, the counts would add up across months.
                        historyarraylist = new ArrayList<HashMap<String, String>>();
                        new getHistorycall().execute(gethistory_url);
                    } else {
                        Utils.CheckInternet(MonthviewActivity.this);
                    }
                }

            }
        });


        img_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int month = c.get(Calendar.MONTH);
                if (month <=11 ) {
                    // Going back from January lands on December of the previous year through
                    // Calendar.add.
                    c.add(Calendar.MONTH, -1);
                    month = c.get(Calendar.MONTH);
                    String month_namr = getMonthForInt(month);
                    txt_monthname_select.setText(month_namr + " " + c.get(Calendar.YEAR));
                    Date date=c.getTime();
                    currentdatemonth=dateFormatForMonth.format(date);
                    if (Utils.isOnline(MonthviewActivity.this)) {
                        SharedPreferences Preference = getSharedPreferences(Appconstant.TAG_Preference, MODE_PRIVATE);
                        String emp_id = Preference.getString(Appconstant.TAG_Employee_ID, "0");
                        gethistory_url = Appconstant.TAG_BaseUrl + Appconstant.TAG_Method_Get_History + Appconstant.TAG_Method_employeeID + emp_id;
                        historyarraylist = new ArrayList<HashMap<String, String>>();
                        new getHistorycall().execute(gethistory_url);
                    } else {
                        Utils.CheckInternet(MonthviewActivity.this);
                    }
                }
            }
        });

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setElevation(0);
        }

        // The first fetch uses the current month and the same key format that the arrow handlers
        // compute.
        Date date=c.getTime();
        currentdatemonth=dateFormatForMonth.format(date);
        if (Utils.isOnline(MonthviewActivity.this)) {
            SharedPreferences Preference = getSharedPreferences(Appconstant.TAG_Preference, MODE_PRIVATE);
            String emp_id = Preference.getString(Appconstant.TAG_Employee_ID, "0");
            gethistory_url = Appconstant.TAG_BaseUrl + Appconstant.TAG_Method_Get_History + Appconstant.TAG_Method_employeeID + emp_id;
            historyarraylist = new ArrayList<HashMap<String, String>>();
            new getHistorycall().execute(gethistory_url);
        } else {
            Utils.CheckInternet(MonthviewActivity.this);
        }


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Looks up the full month name in the default locale for a zero-based month index; any index
     * outside 0 to 11 yields the text "wrong".
     */
    String getMonthForInt(int num) {
        String month = "wrong";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11) {
            month = months[num];
        }
        return month;
    }

    /**
     * Same request flow as the calendar screen's task, but only each entry's currentDate is kept,
     * and the counts are shown after the spinner is dismissed.
     */
    class getHistorycall extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MonthviewActivity.this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setCancelable(false);
            pd.setMessage("Please wait");

            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(params[0], 1);
            Log.e("login res:", "" + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // If the data object lacks the selected month, the JSONException is printed
                    // and the list stays empty, so the month shows zero present days.
                    result = jsonObject.getString("result");
                    String message = jsonObject.getString("message");
                    Log.e("user_id", "" + result);
                    JSONObject jsonObject_data = jsonObject.getJSONObject("data");

                    JSONArray jsonArray = jsonObject_data.getJSONArray("" + currentdatemonth);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        historymap = new HashMap<String, String>();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String currentDate = obj.getString("currentDate");

                        historymap.put("currentDate", currentDate);
                        historyarraylist.add(historymap);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd.isShowing()) {
                pd.dismiss();
            }


            // The actual length of the selected month, for example 28 or 29 for February and 30 or
            // 31 for the other months.
            int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);

            txt_total_days.setText("Total Days: " + daysInMonth);

            // The present count is the list size, so it counts parsed entries rather than distinct
            // dates.
            txt_present_days.setText("Present Days: " + historyarraylist.size());

            // Every day of the month without an entry counts as absent
            int absentday = daysInMonth - historyarraylist.size();
            // For a 30-day month with 22 entries this shows 8; with a null reply the list stays
            // empty, and all 30 days show as absent.
            txt_adsent_days.setText("Absent Days: " + absentday);


        }
    }
}
