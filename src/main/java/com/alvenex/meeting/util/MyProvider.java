/*
 * Extends FileProvider without adding or overriding anything, so it behaves exactly as
 * FileProvider.
 */
package com.alvenex.meeting.util;

import androidx.core.content.FileProvider;

public class MyProvider extends FileProvider {
}
