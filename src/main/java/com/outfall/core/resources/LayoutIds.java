package com.outfall.core.resources;

/**
 * Ids dos layouts do framework.
 */
public class LayoutIds {

    public static final int core_screen_about = R.layout.core_screen_about;

    public static final int core_fragment_signature = R.layout.core_fragment_signature;

}
