/*
 * Shows one employee's attendance on a month calendar. Each fetch downloads the history for the
 * employee ID stored in shared preferences and keeps only the array listed under the key of the
 * month on screen. It marks each of those dates on the calendar and fills the in, out and hours
 * labels when one entry is dated today. Tapping a day looks that date up in the stored list, and
 * scrolling to another month clears the labels, updates currentdatemonth and fetches again.
 * currentdatemonth must be set before getHistorycall runs, because the background task reads it to
 * pick the month's array from the response.
 */
package com.vs.vsattendance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.CalendarDayEvent;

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

public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;

    CompactCalendarView compactCalendarView;

    /**
     * Produces the month key as a four-digit year, a dash and a two-digit month, which must match
     * the key under which the response's data object groups that month's entries.
     */
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    /**
     * Header format: the full month name, two spaces, then the year.
     */
    private SimpleDateFormat dateFormatForMonth2 = new SimpleDateFormat("MMMM  yyyy", Locale.getDefault());
    private Calendar currentCalender = Calendar.getInstance(Locale.getDefault());


    ImageView img_history, btn_back;


    TextView txt_intime, txt_outtime, txt_hours, txt_monthname;

    String gethistory_url;
    /**
     * Records of the month last fetched, one map per record holding the eight string fields copied
     * from the response; it is null until the first fetch reaches its month array, and each later
     * fetch replaces it.
     */
    ArrayList<HashMap<String, String>> historyarraylist;
    HashMap<String, String> historymap;
    /**
     * Records matching the tapped day, rebuilt on every tap; only its first element is shown.
     */
    ArrayList<HashMap<String, String>> historyarraylist2;
    HashMap<String, String> historymap2;

    /**
     * Key of the month on screen in yyyy-MM form; getHistorycall reads it to choose which array of
     * the response to parse.
     */
    String currentdatemonth = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        img_history = (ImageView) findViewById(R.id.img_history);
        txt_intime = (TextView) findViewById(R.id.txt_intime);
        txt_outtime = (TextView) findViewById(R.id.txt_outtime);
        txt_hours = (TextView) findViewById(R.id.txt_hours);
        txt_monthname = (TextView) findViewById(R.id.txt_monthname);
        btn_back = (ImageView) findViewById(R.id.btn_back);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setElevation(0);
        }

        img_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MonthviewActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.open_next, R.anim.close_next);
            }
        });


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Small indicators draw a mark under each day that has an event, and Sunday stays the
        // first column because Monday-first is turned off.
        compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
        compactCalendarView.drawSmallIndicatorForEvents(true);
        compactCalendarView.invalidate();
        compactCalendarView.setShouldShowMondayAsFirstDay(false);

        // Both the header and the month key come from the first day of the month the calendar
        // opens on, so the first fetch targets that month.
        txt_monthname.setText(dateFormatForMonth2.format(compactCalendarView.getFirstDayOfCurrentMonth()));
        currentdatemonth = dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth());

        if (Utils.isOnline(MainActivity.this)) {
            SharedPreferences Preference = getSharedPreferences(Appconstant.TAG_Preference, MODE_PRIVATE);
            // When no employee ID has been saved, the value "0" is used and the request is still
            // sent.
            String emp_id = Preference.getString(Appconstant.TAG_Employee_ID, "0");
            // The URL carries only the employee ID, not the month; the month is picked afterward
            // from the response's data object using currentdatemonth.
            gethistory_url = Appconstant.TAG_BaseUrl + Appconstant.TAG_Method_Get_History + Appconstant.TAG_Method_employeeID + emp_id;
            new getHistorycall().execute(gethistory_url);
        } else {
            Utils.CheckInternet(MainActivity.this);
        }


        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {

                Log.e("day click:", "" + "click");
                try {
                    // The tapped date is formatted like the response's currentDate strings, so a
                    // plain string comparison can find it.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String reportDate = sdf.format(dateClicked);
                    Log.e("reorted date", "" + reportDate);


                    Log.e("arraay size", "" + historyarraylist.size());

                    historyarraylist.contains("" + reportDate);
                    historyarraylist2 = new ArrayList<HashMap<String, String>>();

                    // Linear scan: every record whose currentDate equals the tapped day is copied,
                    // so several records for one day all land in historyarraylist2.
                    for (int i = 0; i < historyarraylist.size(); i++) {
                        if ((historyarraylist.get(i).get("currentDate")).equals(reportDate)) {
                            Log.e("selectdate date", "" + historyarraylist.get(i).get("currentDate"));


                            historymap2 = new HashMap<String, String>();

                            historymap2.put("attendanceID", historyarraylist.get(i).get("attendanceID"));
                            historymap2.put("userID", historyarraylist.get(i).get("userID"));
                            historymap2.put("name", historyarraylist.get(i).get("name"));
                            historymap2.put("currentDate", historyarraylist.get(i).get("currentDate"));
                            historymap2.put("inTime", historyarraylist.get(i).get("inTime"));
                            historymap2.put("outTime", historyarraylist.get(i).get("outTime"));
                            historymap2.put("totalHours", historyarraylist.get(i).get("totalHours"));
                            historymap2.put("companyNo", historyarraylist.get(i).get("companyNo"));

                            historyarraylist2.add(historymap2);
                        }
                    }
                    // With at least one match, the first record's times are shown; with none, the
                    // same placeholders used on month scroll are restored.
                    if (historyarraylist2.size() != 0) {
                        txt_intime.setText("" + historyarraylist2.get(0).get("inTime"));

                        txt_outtime.setText("" + historyarraylist2.get(0).get("outTime"));
                        txt_hours.setText(historyarraylist2.get(0).get("totalHours") + " HOURS");
                    } else {
                        txt_intime.setText("- : -");

                        txt_outtime.setText("- : -");
                        txt_hours.setText("-");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // The labels are cleared on every scroll and fill again only when the new fetch
                // finds today in the new month, or when a day is tapped.
                txt_intime.setText("- : -");

                txt_outtime.setText("- : -");
                txt_hours.setText("-");

                txt_monthname.setText("" + dateFormatForMonth2.format(firstDayOfNewMonth));


                Log.e("date", "" + dateFormatForMonth.format(firstDayOfNewMonth));
                // This must be updated before the fetch below starts, since doInBackground reads
                // the field to select the month's array.
                currentdatemonth = dateFormatForMonth.format(firstDayOfNewMonth);

                if (Utils.isOnline(MainActivity.this)) {
                    SharedPreferences Preference = getSharedPreferences(Appconstant.TAG_Preference, MODE_PRIVATE);
                    String emp_id = Preference.getString(Appconstant.TAG_Employee_ID, "0");
                    gethistory_url = Appconstant.TAG_BaseUrl + Appconstant.TAG_Method_Get_History + Appconstant.TAG_Method_employeeID + emp_id;
                    new getHistorycall().execute(gethistory_url);
                } else {
                    Utils.CheckInternet(MainActivity.this);
                }
            }
        });
    }

    /**
     * Marks one day on the calendar. currentCalender is a shared field, so calls must stay on the
     * UI thread.
     */
    private void addEvents(CompactCalendarView compactCalendarView, Date date) {
        Log.e("date val", "" + date);
        currentCalender.setTime(date);

        // The event uses the day's millisecond time and a fixed opaque green; onPostExecute
        // invalidates the view once after all events of a fetch are added.
        compactCalendarView.addEvent(new CalendarDayEvent(currentCalender.getTimeInMillis(), Color.argb(255, 128, 255, 0)), false);
    }


    /**
     * Runs one history request. It shows a spinner that cannot be cancelled, downloads and parses
     * on a background thread, and posts calendar marks and today's times to the UI thread as it
     * goes. It then dismisses the spinner and redraws the calendar.
     */
    class getHistorycall extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setCancelable(false);
            pd.setMessage("Please wait");

            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            ServiceHandler sh = new ServiceHandler();
            // The second argument to makeServiceCall is 1; a null reply skips parsing, and the
            // task returns an empty result.
            String jsonStr = sh.makeServiceCall(params[0], 1);
            Log.e("login res:", "" + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // A missing key makes getString, getJSONObject or getJSONArray throw a
                    // JSONException, and the catch below abandons the rest of the parse. If the
                    // month's array is missing, this happens before historyarraylist is replaced,
                    // so the previous list stays.
                    result = jsonObject.getString("result");
                    String message = jsonObject.getString("message");
                    Log.e("user_id", "" + result);
                    JSONObject jsonObject_data = jsonObject.getJSONObject("data");

                    JSONArray jsonArray = jsonObject_data.getJSONArray("" + currentdatemonth);
                    // A fresh list is made per fetch, so the previous month's records are dropped
                    // once this month's array has been found.
                    historyarraylist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        historymap = new HashMap<String, String>();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String attendanceID = obj.getString("attendanceID");
                        String userID = obj.getString("userID");
                        String name = obj.getString("name");
                        final String currentDate = obj.getString("currentDate");
                        final String inTime = obj.getString("inTime");
                        final String outTime = obj.getString("outTime");
                        final String totalHours = obj.getString("totalHours");
                        String companyNo = obj.getString("companyNo");

                        historymap.put("attendanceID", attendanceID);
                        historymap.put("userID", userID);
                        historymap.put("name", name);
                        historymap.put("currentDate", currentDate);
                        historymap.put("inTime", inTime);
                        historymap.put("outTime", outTime);
                        historymap.put("totalHours", totalHours);
                        historymap.put("companyNo", companyNo);

                        historyarraylist.add(historymap);

                        Date dateval = null;
                        try {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            dateval = dateFormat.parse(currentDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Copied into a final local so the anonymous Runnable can capture it,
                        // letting each iteration post its own date.
                        final Date eventDate = dateval;
                        // The calendar view may only be changed on the UI thread, like the
                        // TextViews below.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addEvents(compactCalendarView, eventDate);
                            }
                        });

                        // Today is recomputed for every record and formatted like currentDate, so
                        // only a record dated today fills the labels; when the visible month is
                        // not the current one, no record matches.
                        Date date1 = new Date();
                        Log.e("dt", "" + date1);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String reportDate = sdf.format(date1);
                        // Show today's entry right away
                        if (currentDate.equals(reportDate)) {
                            runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      txt_intime.setText("" + inTime);
                                      txt_outtime.setText("" + outTime);
                                      txt_hours.setText(totalHours + " HOURS");
                                  }
                              }
                            );

                        }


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
            // The dialog is dismissed even when parsing failed, because onPostExecute runs with
            // whatever doInBackground returned.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The runnables posted during doInBackground were queued on the main thread before
            // this callback, so this single redraw shows every event added by the fetch.
            compactCalendarView.invalidate();

        }
    }
}
