/*
 * An unchanged FileProvider subclass under this app's own class name.
 */
package com.jalvilix.tikloader;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
