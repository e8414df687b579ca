package com.torravio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Copia profunda de objetos por serializacion.
 */
public final class Clonador {

    private Clonador() {
    }

    /**
     * Deep copy through a serialization round trip in memory. Null gives null. An object that is
     * not Serializable, or whose graph holds something that cannot be serialized, raises
     * IllegalArgumentException / IllegalStateException instead of returning a shared instance.
     *
     * @param objeto objeto a copiar
     * @return la copia
     */
    public static Object clonar(Object objeto) {
        if (objeto == null) {
            return null;
        }
        if (!(objeto instanceof Serializable)) {
            throw new IllegalArgumentException("No se puede clonar, no es Serializable: "
                    + objeto.getClass().getName());
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(objeto);
            }
            try (ObjectInputStream in = new ContextObjectInputStream(
                    new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("No se pudo clonar " + objeto.getClass().getName(), e);
        }
    }

    /**
     * Falls back to the thread's context class loader for classes that only it can see (e.g. jars
     * added by ClassPathUtils.addToClassLoader).
     */
    private static final class ContextObjectInputStream extends ObjectInputStream {

        ContextObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return super.resolveClass(desc);
            } catch (ClassNotFoundException e) {
                ClassLoader context = Thread.currentThread().getContextClassLoader();
                if (context == null) {
                    throw e;
                }
                return Class.forName(desc.getName(), false, context);
            }
        }
    }
}
