/*
 * Subclasses the support library's FileProvider without adding any behaviour.
 */
package com.garrevik.app.forest.wallpapers;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
