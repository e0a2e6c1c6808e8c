// Stand-in for update-app's file provider (com.vector.update_app): hands the downloaded apk to the installer.
package com.vector.update_app;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
