package com.belsanex.arcore.utils;

import android.os.Handler;

import com.belsanex.arcore.VisionCore;

/**
 * Posts a task to a Handler repeatedly from a background thread, so the task itself runs on the
 * handler's thread.
 */
public class VisionProgrammer implements Runnable {
	
	/**
	* The task execution delay in milliseconds, by default the configured status message time 
	*/
	
	public static int DEFAULT_DELAY = VisionCore.core.configuration.getStatusMessageTime();
	
	private Thread thread;
	private boolean stopped = false;
	private Handler handler;
	private Runnable task;
	private int delay = DEFAULT_DELAY;
	private int startDelay = 0;
	
	/**
	 * Initializes a task to run with a given handler
	 * @param handler The handler that will run the task
	 * @param task The code we want to be runned
	 */
	
	public VisionProgrammer( Handler handler, Runnable task ) {  
        this.handler = handler; 
        this.task = task;
	} 
	
	/**
	 * Initializes a task to run with a given handler
	 * @param handler The handler that will run the task
	 * @param delay Delay between task calls in milliseconds
	 * @param task The code we want to be runned
	 */
	
	public VisionProgrammer( Handler handler, Runnable task, int delay ) {  
        this.handler = handler;        
        this.task = task;
        // A zero or negative delay keeps the default.
        if( delay>0 ) this.delay = delay;
	} 
	
	/**
	 * Starts a new thread and runs the task
	 */
	
	public void start() {		
		
		// Calling start again while a thread is set does nothing.
		if( thread==null ) {			
			stopped = false;
			thread = new Thread(this);			
			thread.start();
		}
		
	}
	
	/**
	 * Stops the thread execution
	 */
	
	public void stop() {		
		// Posting ends after the current sleep. A later start runs a new thread; this one still
		// ends, as the thread field no longer holds it.
		stopped = true;	
		thread=null;
	}
	
	@Override
	public void run() {
		
		try {
			Thread.sleep(startDelay);
		} catch( InterruptedException e ) {
			e.printStackTrace();
		}
		
		while( !stopped && thread==Thread.currentThread() ) {
			// The first post follows startDelay, which is always 0 here.
			handler.post(task);
			try {
				Thread.sleep(delay);
			} catch( InterruptedException e ) {
				e.printStackTrace();
			}
		}		
		
		if( thread==Thread.currentThread() ) thread = null;
		
	}

}
