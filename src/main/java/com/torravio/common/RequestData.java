package com.torravio.common;

import com.torravio.dto.management.Detail;

/**
 * Clase que interel objeto Detail esta habilitado para ser utilizado en los
 * threads que son procesados
 * 
 */
public class RequestData {

	/** Detail del thread actual. */
	private static final ThreadLocal<Detail> threadDetail = new ThreadLocal<Detail>();

	/**
	 * Each thread sees only the values it set itself; get returns null until set is called on that
	 * thread.
	 */
	private static final ThreadLocal<Detail> threadOrigin = new ThreadLocal<Detail>();

	private static final ThreadLocal<String> threadEnd = new ThreadLocal<String>();

    /**
     * Gets the detail.
     *
     * @return the detail
     */
    public static Detail getDetail() {
        return threadDetail.get();
    }
	
	/**
	 * Returns null unless setOrigin was called earlier on the same thread.
	 */
	public static Detail getOrigin() {
		return threadOrigin.get();
	}
	
	public static String getEnd() {
		return threadEnd.get();
	}
	

	/**
	 * Sets the session.
	 * 
	 * @param pDetail
	 *            the new session
	 */
	public static void setSession(Detail pDetail) {
		// The value stays attached to the thread until it is replaced, so a pooled thread keeps it
		// across requests.
		threadDetail.set(pDetail);

	}
	
	public static void setOrigin(Detail pDetail) {
		threadOrigin.set(pDetail);
	}
	
	public static void setEnd(String pEnd) {
		threadEnd.set(pEnd);
	}
	

}
