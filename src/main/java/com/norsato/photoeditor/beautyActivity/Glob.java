/*
 * Keeps process-wide static values shared between screens: bitmaps and file references passed
 * along an editing flow, fixed service and ad unit strings, and a network check. The fields have
 * no synchronization or lifecycle handling; any screen can overwrite them, and holders of bitmaps
 * keep them in memory until cleared.
 */
package com.norsato.photoeditor.beautyActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;

public class Glob {

    public static Bitmap originalBmp;
    public static String path;
    public static File file;
    public static Bitmap bmp2;
    public static Uri uri_path;
    public static Bitmap resultBitmap;
    public static Bitmap sourceBitmap;
    public static Bitmap bitmap;
    public static boolean edit;


    public static String app_data_service="http://apps.example/json_data/common_11.php";
    public static String app_name="Beauty Makeup Plus";
    public static String privacy_policy="https://policy.example/privacy";

    public static String Banner="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String Interstitial_Splash="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String Interstitial1="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String Native="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String Native_banner="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Returns true when the active network is connected or still connecting; with no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    public static String savedImagePath;
    public static String mNew_Status_Count;
}
