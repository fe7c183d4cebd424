/*
 * Empty subclass; all file-sharing behavior comes from the support-library FileProvider.
 */
package com.evnetix.cg;

import android.support.v4.content.FileProvider;

public class MsMyFileProvider extends FileProvider {

}
