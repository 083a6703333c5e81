/*
 * Holds one sound resource with its playback priority, relative volume, loop count and rate, plus
 * a mutable id that the constructors leave at 0.
 */
package com.caldalio.umabase.sound;

public class SoundTrack{

	public int id;
	public float rate;
	public float relativeVolume;
	public final int rawResId;
	public final int priority;
	public int loop;

	public SoundTrack(int rawResId, int priority){
		// Defaults to relative volume 1, loop 0 and rate 1.
		this(rawResId, priority, 1, 0, 1);
	}

	public SoundTrack(int rawResId, int priority, float relativeVolume, int loop, float rate){
		this.rawResId=rawResId;
		this.relativeVolume=relativeVolume;
		this.priority=priority;
		this.loop=loop;
		this.rate=rate;
	}

}
