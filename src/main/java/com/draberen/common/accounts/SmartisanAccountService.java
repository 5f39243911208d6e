/*
 * A bound service that builds a new authenticator around itself on each bind and returns that
 * authenticator's binder.
 */
package com.draberen.common.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SmartisanAccountService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        SmartisanAccountAuthenticator authenticator = new SmartisanAccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
