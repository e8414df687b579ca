package com.torravio.common.logger;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Fábrica de Logger que crea instancias de TorravioLogger.
 */
public class TorravioLoggerFactory implements LoggerFactory {

    @Override
    public Logger makeNewLoggerInstance(String name) {
        return new TorravioLogger(name);
    }
}
