/*
 * Runs one printer lookup off the calling thread and reports completion through a latch;
 * PrinterListLookup.init starts it on a single-thread executor, and getPrinters waits on the latch
 * before reading the stored list.
 */
package com.torravio.common.print;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encargada de hacer la invocacion hacia javax.print.PrintServiceLookup.lookupPrintServices.
 * Esta clase se ejecuta en un Thread aparte y avisa por medio del CountDownLatch cuando termina la busqueda.
 */
final class PrinterListWorker implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(PrinterListWorker.class);

	private final CountDownLatch fLatch;

	private List<PrintService> fPrintServices;

	PrinterListWorker( CountDownLatch aLatch ) {
	    fLatch = aLatch;
	}

	@Override
	public void run() {
	    log.info("Iniciado el proceso de busqueda y registro de impresoras...");
	    final long start = System.currentTimeMillis();
	    PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
	    // Only services that accept byte-array input of an autosensed type are listed; the empty
	    // attribute set adds no further filter.
	    fPrintServices = Arrays.asList(PrintServiceLookup.lookupPrintServices(DocFlavor.BYTE_ARRAY.AUTOSENSE, aset));
	    final long end = System.currentTimeMillis();
	    log.info("Finalizado el proceso de busqueda de impresoras. Milisegundos: " + (end-start));
	    log.info("Numero de impresoras encontradas:" + fPrintServices.size());
	    for(PrintService ps : fPrintServices){
	        log.info("Impresora: "+ ps.getName());
	    }
	    // Counting down last makes the list assigned above visible to threads waiting on the
	    // latch.
	    fLatch.countDown();
	}

	/**
	 * Call only after the latch is released: before run assigns the list, the field is null and
	 * wrapping it fails.
	 */
	public List<PrintService> getPrinterList(){
	    return Collections.unmodifiableList(fPrintServices);
	}
}
