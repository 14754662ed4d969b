/*
 * Empty subclass of the support-library FileProvider that inherits all of its behaviour unchanged.
 */
package com.h916904335.mvh.helper;

import android.support.v4.content.FileProvider;

public class UpdateApkFileProvider extends FileProvider {
}
