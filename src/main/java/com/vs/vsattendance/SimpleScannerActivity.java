/*
 * Turns a QR scan into an attendance mark. The ZBarScannerView fills the screen, runs the camera
 * between onResume and onPause, and passes each decoded text to handleResult. When the device is
 * online, handleResult starts the addAttendancecall task, which calls the service's verify and
 * add-attendance methods in the background and records the ID in the shared preferences. Offline,
 * it toasts and resumes scanning instead. The task's onPostExecute then either finishes the screen
 * or hands the preview back to the scanner.
 */
package com.vs.vsattendance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import utils.Appconstant;
import utils.ServiceHandler;
import utils.Utils;

/**
 * Scans an employee's QR code: the code holds the employee ID, which is verified, stored for the
 * calendar screens and used to add an attendance record.
 */
public class SimpleScannerActivity extends Activity implements ZBarScannerView.ResultHandler {
    ZBarScannerView mScannerView;
    String emp_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is registered again on every resume, ahead of startCamera, so frames decoded
        // after returning to the screen still reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the screen is hidden; onResume opens it again.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // The decoded text is used as the employee ID as is.
        emp_id = rawResult.getContents();
        Log.e("scanned", "" + emp_id);
        if (Utils.isOnline(SimpleScannerActivity.this)) {
            new addAttendancecall().execute(emp_id);
        } else {
            Utils.CheckInternet(SimpleScannerActivity.this);
            // Scanning resumes here because no task will run to do it.
            mScannerView.resumeCameraPreview(this);
        }
    }

    /**
     * Verifies the employee and, when the service knows them, stores the ID and adds attendance.
     * Returns the service's last message, empty when a request fails; verified tells
     * onPostExecute which way it went.
     */
    class addAttendancecall extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean verified;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SimpleScannerActivity.this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setCancelable(false);
            pd.setMessage("Please wait");

            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ServiceHandler sh = new ServiceHandler();
            String message = "";
            try {
                String jsonStr = sh.makeServiceCall(Appconstant.TAG_BaseUrl + Appconstant.TAG_Method_Varify + Appconstant.TAG_Method_employeeID + params[0], 1);
                Log.e("verify res:", "" + jsonStr);
                // A failed request gives null, so this throws; the catch then leaves message empty
                // and verified false, and nothing is stored.
                JSONObject jsonObject = new JSONObject(jsonStr);
                message = jsonObject.getString("message");
                verified = jsonObject.getString("result").equals("success");
                if (verified) {
                    // The ID is stored before attendance is added, so if the add request fails,
                    // the stored ID stays, the toast shows the verify message, and the screen
                    // still finishes.
                    SharedPreferences.Editor editor = getSharedPreferences(Appconstant.TAG_Preference, MODE_PRIVATE).edit();
                    editor.putString(Appconstant.TAG_Employee_ID, params[0]);
                    editor.commit();

                    jsonStr = sh.makeServiceCall(Appconstant.TAG_BaseUrl + Appconstant.TAG_Method_Add_Attendence + Appconstant.TAG_Method_employeeID + params[0], 1);
                    Log.e("attendance res:", "" + jsonStr);
                    message = new JSONObject(jsonStr).getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return message;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // On failure the message is empty, so the toast is blank.
            Toast.makeText(SimpleScannerActivity.this, message, Toast.LENGTH_LONG).show();
            if (verified) {
                finish();
            } else {
                mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
            }
        }
    }
}
