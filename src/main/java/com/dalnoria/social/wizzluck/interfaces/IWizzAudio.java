/*
 * Declares recording and playback controls; only stopRecording returns a value, a boolean.
 */
package com.dalnoria.social.wizzluck.interfaces;

public interface IWizzAudio {
	public boolean stopRecording();
	public void startRecording();
	public void play();
	public void stop();
	public void pause();
	public void cancel();
}
