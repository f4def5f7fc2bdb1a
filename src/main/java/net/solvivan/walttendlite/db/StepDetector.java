/*
 * A step detector with hysteresis, fed one difference value at a time. When armed, a value of at
 * least threshold counts a step and disarms, provided minInterval ms have passed since the last
 * step. When disarmed, a value at or below -threshold re-arms once half of minInterval has passed.
 * update returns a SensorType code for the outcome.
 */
package net.solvivan.walttendlite.db;

public final class StepDetector {
	private boolean armed = true;
	private long lastStepTime = 0;
	private int stepCount = 0;
	private float threshold = 0.1f;
	private long minInterval = 100;

	public final float getThreshold() {
		return threshold;
	}

	public final int update(long time, float diff) {
		int result = 0;
		if (armed) {
			if (diff >= threshold) {
				if (lastStepTime + minInterval <= time) {
					this.armed = false;
					this.lastStepTime = time;
					this.stepCount++;
					result = SensorType.STEP;
				} else {
					result = SensorType.ARMED;
				}
			} else {
				result = SensorType.ARMED;
			}
		} else {
			if (diff <= -threshold) {
				// With the defaults, a step at 1000 ms can re-arm from 1050 ms and count the next
				// step from 1100 ms.
				if (lastStepTime + minInterval / 2 <= time) {
					this.armed = true;
					result = SensorType.REARMED;
				} else {
					result = SensorType.DISARMED;
				}
			} else {
				result = SensorType.DISARMED;
			}
		}
		return result;
	}

	public final void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	public final void setMinInterval(long minInterval) {
		this.minInterval = minInterval;
	}

	public final long getMinInterval() {
		return minInterval;
	}
}
