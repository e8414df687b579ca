package com.torravio.common.timeout;

import com.torravio.common.logger.TorravioLogger;

public class TimeoutThread extends Thread {
  private long timeout  = 0;
  private TimeoutManager tm;
  
  public TimeoutThread(long pSeconds, TimeoutManager pTM) throws Exception {
	  // The value is in seconds; 30 becomes 30000 ms.
	  timeout = pSeconds * 1000;
	  tm			= pTM;
  }
  
  public void run() {
	  try{
		  Thread.sleep(timeout);
	  }catch (Exception e){
		  e.printStackTrace();
		  TorravioLogger.getLogger().warn(e,e);
	  }	finally {
		  try {
			  // Reports true even if the sleep was interrupted, so an interrupt counts as a
			  // timeout.
			  tm.end(true);
		  } catch (Exception e1) {
			  TorravioLogger.getLogger().warn(e1,e1);
		  }
	  }
  }
}
