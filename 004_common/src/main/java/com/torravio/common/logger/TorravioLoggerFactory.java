package com.torravio.common.logger;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Fábrica de Logger que no crea instancias; siempre devuelve null.
 */
public class TorravioLoggerFactory implements LoggerFactory {

    /**
     * Every logger created through this factory is null.
     */
    @Override
    public Logger makeNewLoggerInstance(String name) {
        return null;
    }
}
