/*
 * Stand-in for the job dispatcher's trigger (the real library is not served): the one trigger,
 * "now".
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    public static final Trigger NOW = new Trigger();

    private Trigger() {
    }

}
