/*
 * A Runnable that passes the receiver's download resumption to whichever thread or handler runs
 * it.
 */
package com.drararo.advideo;

/**
 * Posted by the receiver after a connectivity change: resumes the downloads.
 */
class ResumeTask implements Runnable {

	private final VideoReceiver receiver;

	ResumeTask(VideoReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.resumeDownloadTask();
	}
}
