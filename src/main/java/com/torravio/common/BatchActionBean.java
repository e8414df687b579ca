/*
 * Marker subtype of TransportBean that adds no methods of its own.
 */
package com.torravio.common;

public interface BatchActionBean extends TransportBean {
   
}
