package com.torravio.common;

/**
 * Interface para la ejecucion externa
 */
public interface MethodRunner {
    /**
     * Ejecuta el codigo
     * @throws Exception
     */
    public void execute() throws Exception;
}
