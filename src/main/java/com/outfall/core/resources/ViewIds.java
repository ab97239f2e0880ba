/*
 * Holds, as constants, the view ids that framework code looks up in the app's layouts; each one is
 * the R.id field with the same name.
 */
package com.outfall.core.resources;

/**
 * Ids das views que o framework procura nos layouts.
 */
public class ViewIds {

    public static final int coreViewGroupRoot = R.id.coreViewGroupRoot;

    public static final int coreViewGroupSignature = R.id.coreViewGroupSignature;

    /**
     * The tests wait for this container to exist as the sign that loading has finished.
     */
    public static final int coreViewGroupAd = R.id.coreViewGroupAd;

    public static final int imageView1 = R.id.imageView1;

    public static final int textView1 = R.id.textView1;

    public static final int textView2 = R.id.textView2;

    public static final int button1 = R.id.button1;

    public static final int button2 = R.id.button2;

    public static final int button3 = R.id.button3;

}
