/*
 * Makes the Robolectric host look like the phone this app runs on, for runs and tests; never
 * shipped in the app: Wi-Fi connected (as on the cam's network), the MediaStore Downloads
 * stand-in registered, and http URL connections served by Android's own handler rather than the
 * JDK's (which refuses a streaming mode on a GET, as HttpDown sets it).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.okhttp.HttpHandler;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URL;

public class Phone {

    public static void setUp(Application app) {
        try {
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new HttpHandler() : null);
        } catch (Error alreadySet) {
            // Set once per JVM, by the first run or test here.
        }
        Robolectric.setupContentProvider(MediaStoreDownloads.class, "media");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }
}
