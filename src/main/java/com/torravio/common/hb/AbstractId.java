package com.torravio.common.hb;

/**
 * Esta clase se utiliza como marca, identificar todos los helpers que
 * manejan en el hibernate, ayuda de mapa del mapeo y la conversion de la estructura de datos
 */
public interface AbstractId {

}
