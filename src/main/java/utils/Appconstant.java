/*
 * Shared string constants for building service request URLs from a base address plus method query
 * fragments, along with a preference store name and a key.
 */
package utils;

public class Appconstant {
    public static String TAG_BaseUrl = "https://attendance-service.example/attendance/servicenew.php?";
    public static String TAG_Preference = "pref";
    public static String TAG_Method_Varify = "method=employeeVerify";
    /**
     * This begins with an ampersand so it can be appended after a method fragment in the same
     * query string.
     */
    public static String TAG_Method_employeeID = "&employeeID=";
    public static String TAG_Employee_ID = "emp_id";
    public static String TAG_Method_Add_Attendence = "method=attendanceAdd";
    public static String TAG_Method_Get_History = "method=getHistory";
}
