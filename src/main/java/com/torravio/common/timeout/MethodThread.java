/*
 * Runs one reflective call on its own thread for TimeoutManager, keeping the result for getResp
 * and always calling end(false) afterwards so the waiting manager can wake.
 */
package com.torravio.common.timeout;

import com.torravio.common.logger.TorravioLogger;

import java.lang.reflect.Method;

public class MethodThread extends Thread {
  private Object	object;
  private Method	method;
  private Object[]	parameters;
  private Object	resp;
  private TimeoutManager	tm;
  
  public MethodThread(Object pObject, Method pMethod, Object[] pParam,TimeoutManager pTM) throws Exception {
	  object		= pObject;
	  method		= pMethod;
	  parameters	= pParam;
	  tm				= pTM;
  }
  
  public void run() {
	  try{
		  // Exceptions from the target arrive wrapped in InvocationTargetException, and that
		  // wrapper is what the manager rethrows.
		  resp	= this.method.invoke(object, parameters);
	  }catch (Exception e){
		  tm.setError(e);
	  }	finally {
		  try {
			  tm.end(false);
		  } catch (Exception e1) {
			  TorravioLogger.getLogger().warn(e1,e1);
		  }
	  }
  }
  
  public Object getResp(){
	  return resp;
  }
  
}
