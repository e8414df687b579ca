package com.torravio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Copia profunda de objetos por serializacion.
 */
public final class Clonador {

    private Clonador() {
    }

    /**
     * Deep copy through a serialization round trip in memory. Null gives null. An object whose
     * graph holds something that cannot be serialized raises IllegalStateException.
     *
     * @param objeto objeto a copiar
     * @return la copia
     */
    public static Object clonar(Object objeto) {
        if (objeto == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the ObjectOutputStream flushes it, so the byte array is read only after the
            // whole graph has been written.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(objeto);
            }
            try (ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(bytes.toByteArray()))) {
                // The result is a new graph built from the bytes, so it shares no mutable objects
                // with the argument.
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // Also covers NotSerializableException, which is an IOException thrown by writeObject.
            throw new IllegalStateException("No se pudo clonar " + objeto.getClass().getName(), e);
        }
    }
}
