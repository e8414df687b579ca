package com.torravio.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * J19: full names split into surnames (the first two, with their particles) and given names.
 */
public class PadronTest {

    /**
     * Padron.execute returns its results through the one-element arrays.
     */
    private static String split(String full) {
        String[] nombre = new String[1];
        String[] apellido = new String[1];
        Padron.execute(full, nombre, apellido);
        return apellido[0] + "|" + nombre[0];
    }

    @Test
    public void namesAreSplit() {
        assertEquals("PEREZ DE LA TORRE|JUAN CARLOS", split("PEREZ DE LA TORRE JUAN CARLOS"));
        assertEquals("PEREZ|JUAN", split("PEREZ JUAN"));
        // A single word gives a blank given name, a single space.
        assertEquals("PEREZ| ", split("PEREZ"));
    }
}
