package com.torravio.common.logger;

/**
 * Encuentra quien llamo al metodo que esta escribiendo en el log.
 */
public final class CallerFinder {

    private CallerFinder() {
    }

    /**
     * Salta los marcos de Thread y de esta clase, y el del metodo que llama a getCallerName.
     * @return "clase.metodo:linea" de quien llamo a ese metodo, o "desconocido"
     */
    public static String getCallerName() {
        // Frames run newest first; leading Thread and CallerFinder frames are skipped by class
        // name.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int i = 0;
        while (i < stack.length && (Thread.class.getName().equals(stack[i].getClassName())
                || CallerFinder.class.getName().equals(stack[i].getClassName()))) {
            i++;
        }
        // stack[i] es el metodo que pidio el nombre; el siguiente es quien lo llamo
        i++;
        // A stack that ends at the requesting method, or one the JVM trimmed, gives "desconocido".
        if (i >= stack.length) {
            return "desconocido";
        }
        StackTraceElement el = stack[i];
        return el.getClassName() + "." + el.getMethodName() + ":" + el.getLineNumber();
    }
}
