package com.torravio.common.timeout;

import com.torravio.common.exception.TorravioException;

import java.lang.reflect.Method;

/**
 * Runs a method with a deadline in seconds; the method and a timer thread each decrement count
 * when they finish.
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
		mt = new MethodThread(pObject, m, pParameters, this);
		mt.start();
		TimeoutThread t = new TimeoutThread(sTimeout, this);
		t.start();
		// count rises by one per create, yet end runs twice, once from each thread, so count can
		// go negative.
		count++;
		monitor	= false;
		notifyAll();
	}

	public synchronized void end(boolean pTimeout) throws Exception {
		while(monitor)
			wait();
		monitor	= true;
		timeout	= pTimeout;
		count--;
		monitor	= false;
		notifyAll();
	}

	private synchronized void finish() throws Exception {
		// Wakes on the first end to bring count to zero; the last caller of end decides the
		// timeout flag.
		while(count > 0 || monitor)
			wait();
		
		if(timeout)
			throw new TorravioException(code, message);
	}

	public void setError(Exception error){
		this.error = error;
	}
	
	public Exception getError(){
		return this.error;
	}
	
	
}
