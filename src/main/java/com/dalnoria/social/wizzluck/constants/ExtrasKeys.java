/*
 * Key strings under which an image array and an image position are stored.
 */
package com.dalnoria.social.wizzluck.constants;

public final class ExtrasKeys {

    public static final String IMAGES = "images_array";
    public static final String IMAGE_POSITION = "image_pos";
}
