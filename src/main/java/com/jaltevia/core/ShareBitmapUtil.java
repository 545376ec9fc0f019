/*
 * Declares an empty class with no fields or methods.
 */
package com.jaltevia.core;

public class ShareBitmapUtil {
}
