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
	  }catch (InterruptedException e){
		  // The manager interrupts the timer once the call has ended.
	  }catch (Exception e){
		  e.printStackTrace();
		  TorravioLogger.getLogger().warn(e,e);
	  }	finally {
		  try {
			  // Reports true even if the sleep was interrupted; the manager then ignores it, as the
			  // call has already ended.
			  tm.end(true);
		  } catch (Exception e1) {
			  TorravioLogger.getLogger().warn(e1,e1);
		  }
	  }
  }
}
