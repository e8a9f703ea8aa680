/*
 * Runs startUpload on whichever worker the uploader holds when the pool starts this task.
 */
package com.quasator.upload;

final class StartUploadTask implements Runnable {
	final CCVideoUploader uploader;

	StartUploadTask(CCVideoUploader uploader) {
		this.uploader = uploader;
	}
	@Override
	public final void run() {
		this.uploader.uploader.startUpload();
	}
}
