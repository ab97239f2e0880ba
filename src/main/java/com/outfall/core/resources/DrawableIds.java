package com.outfall.core.resources;

/**
 * Ids das imagens usadas pelo framework.
 */
public class DrawableIds {

    public static final int ic_launcher = R.drawable.ic_launcher;

}
