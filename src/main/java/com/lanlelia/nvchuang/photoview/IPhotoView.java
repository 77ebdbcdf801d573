/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package com.lanlelia.nvchuang.photoview;

public interface IPhotoView {
}
