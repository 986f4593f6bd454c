package com.lorbeza.gameengine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Application {
	
	static Handler s_uiHandler = new Handler(Looper.getMainLooper());
	
	static public Handler getHandler() {
		return s_uiHandler;
	}
	
	static public void trace(String fmt, Object... args) {
		boolean debug;
		
		try {
			debug = isDebug();
		} catch(UnsatisfiedLinkError e) {
			debug = false;
		}

		if(debug) {
			// Index 1 skips this method, so the element is the caller of trace(); a Throwable's
			// trace has no frames of its own on any VM, unlike Thread.getStackTrace's.
			StackTraceElement caller = new Throwable().getStackTrace()[1];
			String sourceFile = caller.getFileName();
			if(sourceFile == null) {
				String className = caller.getClassName();
				int lastPoint = className.lastIndexOf('.');
				if(lastPoint != -1)
					className = className.substring(lastPoint + 1);
				sourceFile = String.format("%s.java", className);
			}
			int sourceLine = caller.getLineNumber();

			String tag;
			// A negative line number means the frame has no line info, so the tag carries the file
			// name alone.
			if(sourceLine < 0) {
				tag = String.format("LorbezaSDK/%s", sourceFile);
			} else {
				tag = String.format("LorbezaSDK/%s:%d", sourceFile, sourceLine);
			}

			Log.d(tag, String.format(fmt, args));
		}
	}

	static public void runInUiThread(Runnable r) {
		s_uiHandler.post(r);
	}
	
	// Implemented natively.
	static native public boolean isDebug();
	static native public void runInGameThread(Runnable r);
}
