package com.pmgn.qwhtu;

import android.content.Context;
import android.content.Intent;

import org.litepal.LitePalApplication;

/**
 * Stand-in for the outside SDK's service starter: starts the service with the application context.
 */
public final class ServiceStarter {
    private ServiceStarter() {
    }

    public static void start(Class<?> service) {
        Context context = LitePalApplication.getContext();
        context.startService(new Intent(context, service));
    }
}
