/*
 * Accepts only prefixed cell files modified today, and deletes older prefixed files as a side
 * effect of listing the folder.
 */
package com.cynomex.push;

import android.text.format.DateUtils;

import java.io.File;
import java.io.FileFilter;

final class CellDbFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		if (file.getName().startsWith("alo_cell_push_cynomex_")) {
			if (DateUtils.isToday(file.lastModified())) {
				return true;
			} else {
				file.delete();
				return false;
			}
		} else {
			return false;
		}
	}

}
