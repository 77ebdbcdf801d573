/*
 * Declares an empty public class with no fields or methods.
 */
package com.onegravity.rteditor.effects;

public class ImageEffect {
}
