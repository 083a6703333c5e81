/*
 * Holds an ETA duration in seconds, fixed when the object is built, and a distance in metres that
 * stays 0 until setDistanceM is called.
 */
package com.caldalio.umabase.geo.eta;

public class ETAResult {
	
	private long durationS;
	private long distancetM;

	public ETAResult(long durationS) {
		this.durationS = durationS;		
	}
	
	public void setDistanceM(long distancetM){
		this.distancetM = distancetM;
	}
	
	public long getDistancetM() {
		return distancetM;
	}
	
	public long getDurationS(){
		return this.durationS;
	}
	
	
	@Override
	public String toString() {
		return "["+"durationS="+this.durationS+", distancetM="+this.distancetM+"]";
	}
}
