/*
 * Stand-in for the job dispatcher's trigger (the real library is not served): the one trigger,
 * "now".
 */
package com.firebase.jobdispatcher;

public final class y {

    public static final y a = new y();

    private y() {
    }

}
