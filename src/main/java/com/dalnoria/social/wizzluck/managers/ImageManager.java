/*
 * Declares an empty class with no fields or methods.
 */
package com.dalnoria.social.wizzluck.managers;

public class ImageManager {
}
