/*
 * Runs the app's screens under Robolectric against an AttendanceService started on a local port
 * with a temporary data file, to which every test points Appconstant.TAG_BaseUrl. Each test
 * launches screens through their real intents and clicks their views. It then waits with await for
 * the background requests and their main-thread results before asserting on toasts, started
 * intents, stored preferences and view text. The scanner test feeds a generated QR frame to the
 * scanner view through scan, and the calendar checks read the CompactCalendarView's private state
 * by reflection via field and markedDays.
 */
package com.vs.vsattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.CalendarDayEvent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import attendance.AttendanceService;
import utils.Appconstant;

/** The app's jobs, each run as the app runs it, against the attendance service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {
    Context context = RuntimeEnvironment.getApplication();
    LocalDate today = LocalDate.now();
    /**
     * Always a different day of this month than today: day 1, or day 2 when today is the 1st;
     * third likewise picks day 3 or 4, so the three days never coincide.
     */
    LocalDate other = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
    LocalDate third = today.withDayOfMonth(today.getDayOfMonth() == 3 ? 4 : 3);
    /**
     * Day 10 of the month before, so it never shows in this month's calendar or summary.
     */
    LocalDate lastMonth = today.minusMonths(1).withDayOfMonth(10);
    AttendanceService service;

    @Before
    public void startService() throws Exception {
        Path data = Files.createTempFile("attendance", ".txt");
        // Employee 101 gets records on today, other and lastMonth; 102 only on third, so 102 has
        // no record today and 101 has two days this month.
        Files.write(data, List.of(
                "employee|101|Asha Rao|1",
                "employee|102|Ravi Kumar|1",
                "attendance|101|" + today + "|09:00:00|17:30:00",
                "attendance|101|" + other + "|10:00:00|12:00:00",
                "attendance|101|" + lastMonth + "|08:00:00|16:00:00",
                "attendance|102|" + third + "|09:00:00|10:00:00"));
        service = new AttendanceService(data);
        // The screens build every request from this static field, so pointing it at the local
        // server redirects the whole app.
        Appconstant.TAG_BaseUrl = service.start();
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void homeOpensScannerAndCalendarAndLinks() {
        Activity home = launch();
        home.findViewById(R.id.lay_scan_btn).performClick();
        assertEquals(SimpleScannerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.lay_history_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        TextView txt1 = home.findViewById(R.id.txt1);
        // Touching the last character, near the top of the view, is expected to open a link as a
        // view intent.
        float x = txt1.getLayout().getPrimaryHorizontal(txt1.getText().length() - 1);
        long now = SystemClock.uptimeMillis();
        txt1.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        txt1.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://attendance-service.example/", link.getDataString());
    }

    @Test
    public void offlineEveryScreenShowsTheMessageAndLoadsNothing() {
        // With no active network Utils.isOnline returns false on every screen.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity home = launch();
        home.findViewById(R.id.lay_scan_btn).performClick();
        home.findViewById(R.id.lay_history_btn).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // One toast per button and no started activity, so both buttons check the network first.
        assertEquals(2, ShadowToast.shownToastCount());

        Robolectric.setupActivity(MainActivity.class);
        Robolectric.setupActivity(MonthviewActivity.class);
        // Each of the two screens adds one toast on start, two more in all.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("No internet connection available!", ShadowToast.getTextOfLatestToast());
        // No progress dialog was ever shown, so no request started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void scanningAKnownCodeStoresTheEmployeeAndMarksAttendance() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.lay_scan_btn).performClick();
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        SharedPreferences preference = context.getSharedPreferences(Appconstant.TAG_Preference, Context.MODE_PRIVATE);

        String service = Appconstant.TAG_BaseUrl;
        // makeServiceCall returns null here, so the task stores nothing and toasts an empty
        // message.
        Appconstant.TAG_BaseUrl = "http://127.0.0.1:1/servicenew.php?"; // nothing listens: the request fails
        scan(scanner, "102");
        assertNull(preference.getString(Appconstant.TAG_Employee_ID, null));
        Appconstant.TAG_BaseUrl = service;

        scan(scanner, "999");
        assertEquals("Employee not found", ShadowToast.getTextOfLatestToast());
        assertNull(preference.getString(Appconstant.TAG_Employee_ID, null));
        // An unknown ID leaves the scanner open for another scan.
        assertFalse(scanner.isFinishing());

        scan(scanner, "102");
        // 102's only record is on third, never today, so the service adds an in time rather than
        // an out time.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("In time marked at "));
        assertEquals("102", preference.getString(Appconstant.TAG_Employee_ID, null));
        assertTrue(scanner.isFinishing());

        MainActivity calendar = Robolectric.setupActivity(MainActivity.class);
        await();
        // The calendar shows 102's new record for today; the in time must equal the time in the
        // scanner's toast, with no out time yet.
        assertEquals(ShadowToast.getTextOfLatestToast(), "In time marked at " + calendar.txt_intime.getText());
        assertEquals("-", calendar.txt_outtime.getText().toString());
    }

    @Test
    public void calendarMarksTheEmployeesDaysAndShowsATappedDay() throws Exception {
        storeEmployee("101");
        Activity home = launch();
        home.findViewById(R.id.lay_history_btn).performClick();
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> awaitQuietly(hold)); // the fetch queues behind this
        MainActivity calendar = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        hold.countDown();
        CountDownLatch fetched = new CountDownLatch(1);
        // This runs only after the queued fetch has finished, so the latch tells the test the
        // background work is done while its onPostExecute still waits on the main looper.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        fetched.await();
        // The fetch is done in the background, but the calendar view is only the main thread's to change.
        assertEquals(new TreeSet<>(), markedDays(calendar.compactCalendarView, today));
        await();
        // Only 101's days of this month are marked: today and other, not lastMonth or 102's third.
        assertEquals(new TreeSet<>(List.of(today.toString(), other.toString())), markedDays(calendar.compactCalendarView, today));
        // Today's record, 09:00 to 17:30, gives 8.5 hours, shown as 8.50.
        assertDay(calendar, "09:00:00", "17:30:00", "8.50 HOURS");

        // The listener is held by the view's controller, so it is reached by reflection to
        // simulate taps and scrolls.
        CompactCalendarView.CompactCalendarViewListener listener = (CompactCalendarView.CompactCalendarViewListener)
                field(field(calendar.compactCalendarView, "compactCalendarController"), "listener");
        listener.onDayClick(date(other));
        // 10:00 to 12:00 gives 2.00 hours.
        assertDay(calendar, "10:00:00", "12:00:00", "2.00 HOURS");
        listener.onDayClick(date(third));
        // third has a record only for 102, so the day shows dashes.
        assertDay(calendar, "- : -", "- : -", "-");

        // Scrolling to last month's first day renames the month and starts a new fetch for it.
        listener.onMonthScroll(date(lastMonth.withDayOfMonth(1)));
        // The calendar's header uses two spaces between month and year, unlike the summary screen.
        assertEquals(new SimpleDateFormat("MMMM  yyyy").format(date(lastMonth)), calendar.txt_monthname.getText().toString());
        await();
        assertEquals(new TreeSet<>(List.of(lastMonth.toString())), markedDays(calendar.compactCalendarView, lastMonth));
        listener.onDayClick(date(lastMonth));
        // 08:00 to 16:00 gives 8.00 hours.
        assertDay(calendar, "08:00:00", "16:00:00", "8.00 HOURS");

        calendar.img_history.performClick();
        assertEquals(MonthviewActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
        calendar.btn_back.performClick();
        assertTrue(calendar.isFinishing());
    }

    @Test
    public void monthlySummaryCountsPresentAndAbsentDaysAndSteps() throws Exception {
        storeEmployee("101");
        MonthviewActivity summary = Robolectric.setupActivity(MonthviewActivity.class);
        await();
        // This month 101 is present on today and other, two days.
        assertSummary(summary, today, 2);
        summary.img_prev.performClick();
        await();
        // Previous month: only lastMonth's record, one day.
        assertSummary(summary, lastMonth, 1);

        summary.c.set(2030, 11, 1);
        // Stepping forward from the month set above crosses into the next year, where the data
        // holds no records, so every day counts as absent.
        summary.img_next.performClick();
        await();
        assertSummary(summary, LocalDate.of(2031, 1, 1), 0);

        summary.btn_back.performClick();
        assertTrue(summary.isFinishing());
    }

    /** Starts the manifest's launcher activity, as the device's launcher does. */
    private Activity launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest's launcher is not HomeActivity.
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    private void storeEmployee(String id) {
        // commit writes at once, so the screen started next reads the ID.
        context.getSharedPreferences(Appconstant.TAG_Preference, Context.MODE_PRIVATE).edit()
                .putString(Appconstant.TAG_Employee_ID, id).commit();
    }

    /** Lets the screen's requests finish and their results reach the main thread. */
    private static void await() throws InterruptedException {
        // Running the main looper first delivers any pending task results; a dialog still showing
        // means a request is in flight.
        shadowOf(Looper.getMainLooper()).idle();
        // Up to 500 rounds 10 ms apart, about five seconds, before giving up.
        for (int i = 0; i < 500; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("the request did not finish");
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** Hands the scanner view a preview frame of its camera that shows a QR code of text. */
    private static void scan(SimpleScannerActivity scanner, String text) throws Exception {
        Camera camera;
        while ((camera = (Camera) field(scanner.mScannerView, "mCamera")) == null) {
            Thread.sleep(10); // the scanner view opens the camera on a thread of its own
            shadowOf(Looper.getMainLooper()).idle();
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // One grey byte per pixel, row after row: dark modules 0 and light ones 255, e.g.
                // pixel (x, y) at index y times width plus x.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Delivering the frame directly runs the view's decode and, on success, handleResult,
        // whose request await then waits for.
        scanner.mScannerView.onPreviewFrame(frame, camera);
        await();
    }

    private static void assertDay(MainActivity calendar, String in, String out, String hours) {
        assertEquals(in, calendar.txt_intime.getText().toString());
        assertEquals(out, calendar.txt_outtime.getText().toString());
        assertEquals(hours, calendar.txt_hours.getText().toString());
    }

    private static void assertSummary(MonthviewActivity summary, LocalDate month, int present) {
        // Absent days are the month's length minus present, e.g. 31 minus 2 gives 29.
        int days = month.lengthOfMonth();
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(date(month)), summary.txt_monthname_select.getText().toString());
        assertEquals("Total Days: " + days, summary.txt_total_days.getText().toString());
        assertEquals("Present Days: " + present, summary.txt_present_days.getText().toString());
        assertEquals("Absent Days: " + (days - present), summary.txt_adsent_days.getText().toString());
    }

    /** The days of month that the calendar marks. */
    @SuppressWarnings("unchecked")
    private static TreeSet<String> markedDays(CompactCalendarView view, LocalDate month) throws Exception {
        Object controller = field(view, "compactCalendarController");
        // Looked up on the controller's class and opened with setAccessible before it is invoked.
        Method getEvents = controller.getClass().getDeclaredMethod("getEvents", Date.class);
        getEvents.setAccessible(true);
        TreeSet<String> days = new TreeSet<>();
        for (CalendarDayEvent event : (List<CalendarDayEvent>) getEvents.invoke(controller, date(month))) {
            // Each event's time is formatted as a day in the default zone; the set sorts the days
            // and drops repeats.
            days.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date(event.getTimeInMillis())));
        }
        return days;
    }

    private static Date date(LocalDate day) {
        // Midnight in the system zone, the same zone markedDays formats in, so a day round-trips
        // to its own date string.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static Object field(Object object, String name) throws Exception {
        // The loop climbs from the object's class to its superclasses; a name no class declares
        // ends in a NullPointerException once it passes Object.
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
    }
}
