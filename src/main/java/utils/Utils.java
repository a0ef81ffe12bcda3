/*
 * Network helpers the screens call before a request: isOnline asks ConnectivityManager for the
 * active network, and CheckInternet shows the fixed no-connection toast.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Utils {

    /**
     * True when the device has a connected network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return netInfo != null && netInfo.isConnected();
    }

    public static void CheckInternet(Context context) {
        Toast.makeText(context, "No internet connection available!", Toast.LENGTH_SHORT).show();
    }
}
