/*
 * Stand-in for the job dispatcher's job parameters (the real library is not served): the tag of
 * the job that started the service.
 */
package com.firebase.jobdispatcher;

public class JobParameters {

    private final String tag;

    public JobParameters(String tag) {
        this.tag = tag;
    }

}
