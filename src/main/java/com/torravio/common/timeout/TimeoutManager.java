package com.torravio.common.timeout;

import com.torravio.common.exception.TorravioException;

import java.lang.reflect.Method;

/**
 * Runs a method with a deadline in seconds; the first of the method and a timer thread to finish
 * decrements count.
 */
public class TimeoutManager {
	private boolean 		timeout = false; 
	private long 			sTimeout = 0;
	private int 			count = 0;
	private boolean 		monitor = false;
	private String 			message;
	private String 			code;
	private Exception 	error = null;
	private MethodThread 	mt;
	private TimeoutThread 	t;

	
	public TimeoutManager(long pTimeoutSegundos, String pCode, String pMessage) throws Exception{
		sTimeout	= pTimeoutSegundos;
		message		= pMessage;
		code			= pCode;
	}
	
	public Object invoke(Object pObject, Method m, Object[] pParameters) throws Exception {
		create(pObject, m, pParameters);
		finish();
		// The method's error is rethrown only when finish returned without a timeout.
		if(error != null)
			throw error;
		return mt.getResp();
	}
	
	
	private synchronized void create(Object pObject, Method m, Object[] pParameters) throws Exception {
		while(monitor)
			wait();
		monitor	= true;
		error	= null;
		mt = new MethodThread(pObject, m, pParameters, this);
		mt.start();
		t = new TimeoutThread(sTimeout, this);
		t.start();
		// count rises by one per create; end counts only the first of the two threads to finish.
		count++;
		monitor	= false;
		notifyAll();
	}

	public synchronized void end(boolean pTimeout) throws Exception {
		// The second end of a call, or one from a thread of an earlier call, is ignored.
		if(count == 0 || (Thread.currentThread() != mt && Thread.currentThread() != t))
			return;
		while(monitor)
			wait();
		monitor	= true;
		timeout	= pTimeout;
		count--;
		monitor	= false;
		notifyAll();
	}

	private synchronized void finish() throws Exception {
		// Wakes on the first end, which decides the timeout flag; the timer is then stopped.
		while(count > 0 || monitor)
			wait();
		t.interrupt();
		
		if(timeout)
			throw new TorravioException(code, message);
	}

	public synchronized void setError(Exception error){
		if(Thread.currentThread() == mt)
			this.error = error;
	}
	
	public Exception getError(){
		return this.error;
	}
	
	
}
