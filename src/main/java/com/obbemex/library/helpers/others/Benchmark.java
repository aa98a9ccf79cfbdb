/*
 * Times a span of work by wall clock, using static fields shared across the whole process. Call
 * start() and then end() before toDelta() or toDeltaString(). Reading the delta before the first
 * end() gives 0.
 */
package com.obbemex.library.helpers.others;

public class Benchmark {
	private static long startTime, endTime;
	private static long deltaTime;
	@SuppressWarnings("unused")
	private static final long SECOND = 1000L;

	public static void start() {
		startTime = System.currentTimeMillis();
	}

	public static void end() {
		endTime = System.currentTimeMillis();
		deltaTime = (endTime - startTime);
	}

	public static long toDelta() {
		return deltaTime;
	}

	public static String toDeltaString() {
		return ("Delta Time: " + String.valueOf(deltaTime) + " miliseconds");
	}
}
