/*
 * Stand-in for the Bluetooth taxi meter library's application class (a device library that is
 * not served): the app's Application, through which screens ask for the meter. No meter is ever
 * connected here.
 */
package ca.centrodyne.meter;

import android.app.Application;

public class BtMeterApplication extends Application {
    private static BtMeterApplication appInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
    }

    public static BtMeterApplication getAppInstance() {
        return appInstance;
    }

    public boolean isMeterConnected() {
        return false;
    }
}
