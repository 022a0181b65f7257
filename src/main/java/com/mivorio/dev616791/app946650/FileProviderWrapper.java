/*
 * Subclasses the support FileProvider unchanged, adding no behavior of its own.
 */
package com.mivorio.dev616791.app946650;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
