package com.torravio.processor.helper;

/**
 * Instancia única compartida por los procesadores de comandos
 */
public final class ProcessorHelper {

    /**
     * Created when the class initializes, which the JVM does once and thread-safely.
     */
    private static final ProcessorHelper INSTANCE = new ProcessorHelper();

    private ProcessorHelper() {
    }

    public static ProcessorHelper getInstance() {
        return INSTANCE;
    }
}
