package com.torravio.common.financial.acco;

/**
 * Esta interface es para abstraer la codificaci&oacute;n
 */
public interface Product {
}
