package com.torravio.processor;

import com.torravio.dto.management.Detail;

/**
 * Comando que el servidor ejecuta sobre el Detail recibido
 */
public abstract class AbstractCommand {

    /**
     * Ejecuta el comando
     * @param pDetail El detail de la solicitud
     * @return El detail resultante
     * @throws Exception Cuando ocurre algún error
     */
    public abstract Detail executeCommand(Detail pDetail) throws Exception;
}
