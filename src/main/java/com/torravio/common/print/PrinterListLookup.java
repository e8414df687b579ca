package com.torravio.common.print;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.print.PrintService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Esta clase se encarga de hacer cacheo de la lista de impresoras obtenida mediante
 * javax.print.PrintServiceLookup, cuya consulta puede ser lenta.<br/>
 * El metodo estático init() lanza la busqueda en un hilo aparte y getPrinters() espera a que esta termine antes de
 * devolver la lista.
 */
public final class PrinterListLookup {

    private static final Logger log = LoggerFactory.getLogger(PrinterListLookup.class);

    private static CountDownLatch cdl;

    private static PrinterListWorker plw;

    /**
     * Metodo encargado de invocar al Thread que realiza la busqueda de impresoras, si no se lo ha hecho antes;
     * el resultado queda en cache.
     */
    public static synchronized void init() {
        // Runs only once until cleanPrintersCache; later calls reuse the list found the first
        // time.
        if (plw == null) {
        	//Esto para forzar a Java a que ya no revise los puertos, y haga el trabajo basado en cache de CUPS.
    		System.setProperty("sun.java2d.print.polling", "false");
    		cdl = new CountDownLatch(1);
    		plw = new PrinterListWorker(cdl);
    		ExecutorService executor = Executors.newSingleThreadExecutor();
    		executor.execute(plw);
    		// shutdown lets the queued search finish and then frees the executor thread.
    		executor.shutdown();
        }
    }

    /**
     * Metodo encargado de retornar la lista de impresoras
     *
     * @return Lista de impresoras encontradas
     */
    public List<PrintService> getPrinters() {
    	try {
			// Blocks until the worker counts down; calling this before init throws
			// NullPointerException because cdl is null.
			cdl.await();
		} catch (InterruptedException e) {
			log.error("Problemas al obtener un hilo de proceso disponible", e);
			// Restores the interrupt flag; the list may then still be null.
			Thread.currentThread().interrupt();
		}
		return plw.getPrinterList();
    }

    /**
     * Metodo encargado de limpiar la cache de la impresora luego de la invocacion.
     */
    public static void cleanPrintersCache() {
        // Only the worker is reset; the next init starts a new search and a new latch.
        plw = null;
    }
}
