/*
 * Measures a pausable countdown in wall-clock milliseconds: each pause pushes startTime forward by
 * the paused span, so the time left is startTime plus the length minus now, held at zero or above.
 */
package dalbeto;

class CountdownTimer {
	private long startTime;
	private long pauseTime;
	private long millisecond;
	
	private boolean paused;
	
	
	
	public CountdownTimer(long millis) {
		setMillis(millis);
		
		paused = true;
		startTime = System.currentTimeMillis();
		pauseTime = startTime;
	}
	public void reset() {
		paused = true;
		startTime = System.currentTimeMillis();
		pauseTime = startTime;
	}
	/**
	 * A startTime of 0 puts the deadline far in the past, so getSurplusMillis returns 0 until
	 * reset is called.
	 */
	public void timeout() {
		startTime = 0;
	}
	
	
	
	public void setMillis(long millis) {
		millisecond = millis;
	}
	public long getMillis() {
		return millisecond;
	}
	public void setSurplusMillis(long millis) {
		pauseTime = System.currentTimeMillis();
		startTime = pauseTime + millis - millisecond;
	}
	public long getSurplusMillis() {
		long curTime = System.currentTimeMillis();
		long surplusMillis = startTime + millisecond - curTime;
		if(paused) {
			// While paused, the time since the pause is added back, so the remaining time stays
			// frozen.
			surplusMillis += curTime - pauseTime;
		}
		if(surplusMillis <= 0) {
			surplusMillis = 0;
		}
		return surplusMillis;
	}
	public void start() {
		if(paused) {
			paused = false;
			startTime += System.currentTimeMillis() - pauseTime;
		}
	}
	public void pause() {
		if(!paused) {
			paused = true;
			pauseTime = System.currentTimeMillis();
		}
	}
	public boolean paused() {
		return paused;
	}
}
