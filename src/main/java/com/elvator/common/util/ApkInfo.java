package com.elvator.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Facts of a downloaded package file: the package it declares and its size.
 */
public class ApkInfo {
	private final File file;
	private final String packageName;

	private ApkInfo(File file, String packageName) {
		this.file = file;
		this.packageName = packageName;
	}

	/**
	 * Never returns null; a file that is no package gives a null package name.
	 */
	public static ApkInfo parse(Context context, String path) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		return new ApkInfo(new File(path), info == null ? null : info.packageName);
	}

	public String getPackageName() {
		return packageName;
	}

	public long getSize() {
		return file.length();
	}

	public void delete() {
		file.delete();
	}
}
