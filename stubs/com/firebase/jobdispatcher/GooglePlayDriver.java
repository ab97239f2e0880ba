/*
 * Stand-in for the job dispatcher's Play services driver (the real library is not served): it only
 * carries the context the dispatcher starts the job services with.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

}
