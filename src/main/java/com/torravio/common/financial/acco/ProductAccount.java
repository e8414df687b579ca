/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package com.torravio.common.financial.acco;

public interface ProductAccount {

}
