/*
 * Holds one fixed thread pool, shared within the package, sized to the processor count when the
 * class loads.
 */
package com.nortafen.util.screen;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

	static final int THREAD_COUNT = Runtime.getRuntime().availableProcessors();

	static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(THREAD_COUNT);
	
	private static volatile boolean enabled = true;

}
