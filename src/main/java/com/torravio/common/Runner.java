package com.torravio.common;

/**
 * Interfaz para las clases que implementan correr un proceso en paralelo (Tienen que bajar la bandera de Running)
 */
public interface Runner extends Runnable {
    /**
     * Especifica el running
     * @param pRunning true si esta en ejecucion o no.
     */
    public void setRunning(boolean pRunning);

    /**
     * Retorna el running (si la clase esta en ejecucion o no)
     * @return boolean
     */
    public boolean isRunning();
}
