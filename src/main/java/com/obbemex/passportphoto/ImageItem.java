/*
 * Mutable holder for one image's path, its date-taken value as a long and a boolean state flag,
 * with plain getters and setters and no logic of its own.
 */
package com.obbemex.passportphoto;

public class ImageItem {
	
	private String mPath;
	private long mDateTaken;
	private boolean mState;
	
	public ImageItem(String path, long dateTaken, boolean state){
		this.mPath = path;
		this.mDateTaken = dateTaken;
		this.mState = state;
	}

	public String getPath() {
		return mPath;
	}
	
	public void setPath(String path) {
		this.mPath = path;
	}

	public long getDateTaken() {
		return mDateTaken;
	}
	
	public void setDateTaken(long dateTaken) {
		this.mDateTaken = dateTaken;
	}

	public boolean getState() {
		return mState;
	}
	
	public void setState(boolean state) {
		this.mState = state;
	}

}
