/*
 * Starts the Fresco pipeline with the application context, a FrescoEngineFactory configuration and
 * a package interface that hands app services to the library: the debug flag, the cache root path,
 * and directory and file creation. Both static objects are created when the class loads and are
 * passed in on each call to initialize.
 */
package com.velbedex.jinri.job.image;

import android.content.Context;

import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.jinri.job.fetch.FrescoEngineFactory;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class FrescoInitializer {

	private static FrescoEngineFactory cacheConfig = new FrescoEngineFactory();

	private static Fresco.IPackageInterface packageInterface = new Fresco.IPackageInterface() {
		@Override
		public Context getApplication() {
			return Application.getInstance();
		}

		@Override
		public boolean isDebugable() {
			return DisplayUtils.isDebug();
		}

		@Override
		public boolean isOpenLog() {
			// Library logging stays off whatever the debug flag says.
			return false;
		}

		@Override
		public void uploadLog(String TAG, String _msg, Throwable tr) {

		}

		@Override
		public String getCacheRootPath() {
			return StorageUtils.getCachePath();
		}

		@Override
		public boolean mkDirs(File dir) {
			boolean isDirCreate = false;
			// A thrown exception is printed and reported as false, not propagated.
			try {
				isDirCreate = FileUtils.mkDirs(dir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isDirCreate;
		}

		@Override
		public File mkDisAndCreateFile(String path) {
			File imgFile = null;
			// On IOException the trace is printed and null is returned, so callers receive a null
			// File.
			try {
				imgFile = FileUtils.createFile(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return imgFile;
		}

	};

	public static void initialize() {
		Fresco.initialize(Application.getInstance(), packageInterface, cacheConfig);
	}

}
