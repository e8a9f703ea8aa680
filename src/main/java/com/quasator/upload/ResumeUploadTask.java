/*
 * Runs resumeUpload on whichever worker the uploader holds when the pool starts this task.
 */
package com.quasator.upload;

final class ResumeUploadTask implements Runnable {
	final CCVideoUploader uploader;

	ResumeUploadTask(CCVideoUploader uploader) {
		this.uploader = uploader;
	}
	@Override
	public final void run() {
		this.uploader.uploader.resumeUpload();
	}
}
