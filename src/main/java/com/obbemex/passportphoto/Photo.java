package com.obbemex.passportphoto;

/**
 * A saved photo: its file name, full path and size in kilobytes.
 */
public class Photo {

	private String mFilename;
	private String mFilePath;
	private double mFileSize;

	public void setFilename(String filename) {
		this.mFilename = filename;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}

	public double getFileSize() {
		return mFileSize;
	}

	public void setFileSize(double fileSize) {
		this.mFileSize = fileSize;
	}
}
