package com.torravio.common;

/**
 * Interfaz para leer archivos
 */
public interface FileReader {
    /**
     * Obtiene el siguiente registro
     * @return objeto a leer
     * @throws Exception
     */
    public Object nextRecord() throws Exception;

    /**
     * Cierra el archivo
     * @throws Exception
     */
    public void close() throws Exception;
}
