package com.torravio.common.print;

import com.torravio.common.exception.TorravioException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Sides;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.awt.AppContext;

/**
 * Clase de impresion de recibos en la impresoras tipo ticket
 * 
 */
public class Print {

	public Print(String pName) throws TorravioException {
		this.name = pName;
		// The equals check is first, so null still reaches the second test and is rejected.
		if ("".equals(this.name) || this.name == null)
			throw new TorravioException("REP007", "NO SE HA ENVIADO UN NOMBRE DE IMPRESORA");
		findPrintService();
	}

	/**
	 * Retorna la lista de impresoras instaladas en el sistema
	 * 
	 * @return Nombres de las impresoras
	 */
	public static List<String> getPrintServices() {
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		List<String> data = new ArrayList<String>();
		for (PrintService printService : services)
			data.add(printService.getName());
		return data;
	}

	/**
	 * Nombre de la impresora
	 */
	private String name;

	/**
	 * Servicio impresion de java
	 */
	private PrintService service = null;

	private static final Logger log = LoggerFactory.getLogger(Print.class);

	/**
	 * Busca el nombre del dispositivo de impresion donde se va a procesar los datos
	 */
	private void findPrintService() throws TorravioException {
		// Clears the lookup cache so that newly installed printers are found, but the list used
		// next comes from PrinterListLookup, which is filled only once.
		refreshSystemPrinterList();
		PrinterListLookup.init();
		List<PrintService> printers = new PrinterListLookup().getPrinters();
		for (PrintService printService : printers) {
			String printerName = printService.getName();
			if (StringUtils.isNotEmpty(printerName)) {
				printerName = printerName.trim();
				log.debug("Impresora encontrada : " + printerName);
			} else {
				printerName = "";
			}
			// Names are compared without case and after trimming; the first match wins.
			if (this.name.equalsIgnoreCase(printerName)) {
				this.service = printService;
				break;
			}
		}
		if (service == null) {
			throw new com.torravio.common.exception.TorravioException("REP006", "LA IMPRESORA {0} NO SE HA ENCONTRADO",
					this.name);
		}
	}

	/**
	 * Inicializa la impresora
	 * 
	 * @throws Exception
	 */
	public void initPrint() throws Exception {
		String cierre = "";
		cierre += (char) 27;
		cierre += (char) 99;
		cierre += (char) 48;
		cierre += (char) 0;
		cierre += (char) 27;
		cierre += (char) 64;
		printString(cierre, 1);
	}

	private String manageFont(String pData) throws Exception {
		try {
			// Text up to ')' must be a decimal number; for "33)Hola" this gives ESC ! 33 followed
			// by "Hola". If there is no ')' or no number, the text is returned unchanged.
			String sFont = pData.substring(0, pData.indexOf(')'));
			int font = Integer.parseInt(sFont);
			pData = (char) 27 + "!" + (char) font + pData.substring(pData.indexOf(')') + 1);
			return pData;
		} catch (Exception e) {
			return pData;
		}
	}

	private String prapareReciptFont(String pData) throws Exception {
		String data = "";
		if (pData.indexOf("f(") > -1) {
			// Splitting removes each "f(" marker, so every piece after the first begins with its
			// font number.
			String[] subData = pData.split("f\\(");
			for (String string : subData)
				data += manageFont(string);
		} else
			data = pData;
		return data;
	}

	private String preparePrintData(String pData) throws Exception {
		//Solucion temporal: Tilde doble
		pData = pData.replaceAll("Ã¡", "á");
		pData = pData.replaceAll("Ã©", "é");
		pData = pData.replaceAll("\u00c3\u00ad", "í");
		pData = pData.replaceAll("Ã³", "ó");
		pData = pData.replaceAll("Ãº", "ú");
		pData = pData.replaceAll("Ã¼", "ü");

		//Solucion temporal: Tilde mayuscula
		pData = pData.replaceAll("\u00c3\u0081", "Á");
		pData = pData.replaceAll("Ã‰", "É");
		pData = pData.replaceAll("\u00c3\u008d", "Í");
		pData = pData.replaceAll("Ã“", "Ó");
		pData = pData.replaceAll("Ãš", "Ú");
		pData = pData.replaceAll("Ãœ", "Ü");

		//Solucion temporal: Ñ
		pData = pData.replaceAll("Ã±", "ñ");
		pData = pData.replaceAll("Ã‘", "Ñ");
		// Cambio los caracteres especiales por su codigo en la impresora
		pData = pData.replace('á', (char) 160);
		pData = pData.replace('é', (char) 130);
		pData = pData.replace('í', (char) 161);
		pData = pData.replace('ó', (char) 162);
		pData = pData.replace('ú', (char) 163);
		pData = pData.replace('ü', (char) 129);
		pData = pData.replace('ñ', (char) 164);
		// Caracteres Mayúsculas 
		pData = pData.replace('Á', (char) 160);
		pData = pData.replace('É', (char) 144);
		pData = pData.replace('Í', (char) 161);
		pData = pData.replace('Ó', (char) 162);
		pData = pData.replace('Ú', (char) 163);
		pData = pData.replace('Ü', (char) 154);
		pData = pData.replace('Ñ', (char) 165);
		return pData;
	}

	/**
	 * Imprime el contenido de un archivo en la impresora direccionada.
	 * 
	 * @param pIn
	 *            File a imprimir.
	 */
	public void printData(InputStream pIn) throws Exception {
		Doc myDoc;
		try {
			myDoc =
					new SimpleDoc(pIn, DocFlavor.INPUT_STREAM.AUTOSENSE, null);
			PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
			// service is always set here, since the constructor throws when no printer matches.
			DocPrintJob job = service.createPrintJob();
			job.print(myDoc, aset);
		} finally {
			// The caller's stream is closed even if printing fails.
			pIn.close();
		}
	}

	/**
	 * Muestra los tipos de fuente de una impresora
	 * 
	 * @param pSlip
	 *            Determina si es una boleta o recibo
	 * @param copies
	 *            Numero de copias
	 * @throws Exception
	 *             Posible excepcion
	 */
	public void printFontTest(boolean pSlip, int copies) throws Exception {
		String data = "";
		// Tries print-mode values 0 to 99, one line each, so the output shows which font each
		// value gives.
		for (int i = 0; i < 100; i++)
			data += (char) 27 + "!" + (char) i + "Prueba " + i + "\n";
		if (pSlip)
			printSlip(data, copies);
		else
			printReceipt(data, copies);
	}

	/**
	 * Metodo encargado de imprimir un HTML
	 * 
	 * @param pData
	 *            Lista de datos que se desea imprimir de un reporte
	 */
	public void printHTML(String pData) throws Exception {
		pData = preparePrintData(pData);
		Doc myDoc =
				new SimpleDoc(pData.getBytes(), DocFlavor.BYTE_ARRAY.TEXT_HTML_HOST, null);
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		DocPrintJob job = service.createPrintJob();
		job.print(myDoc, aset);
	}

	/**
	 * Metodo encargado de imprimir un recibo en la impresora
	 * 
	 * @param pData
	 *            Lista de datos que se desea imprimir de un recibo XML
	 */
	public void printReceipt(String pData, int copies) throws Exception {
		pData = receiptCorrect(pData);
		pData = prapareReciptFont(pData);
		// Corte
		byte[] command = { 0x1b, 0x3d, 0x01, 0x1d, 0x56, 0x00 };
		String cut = new String(command);
		pData = pData + cut;
		printString(pData, copies);
	}

	/**
	 * Metodo encargado de imprimir un recibo en la impresora
	 * 
	 * @param pData
	 *            Lista de datos que se desea imprimir de un recibo XML
	 */
	public void printSlip(String pData, int copies) throws Exception {
		pData = prapareReciptFont(pData);
		String data = "";
		data += (char) 27;
		data += (char) 102;
		data += (char) 0;
		data += (char) 30;
		data += (char) 27;
		data += (char) 99;
		data += (char) 48;
		data += (char) 4;
		data += pData + "\n";
		String cierre = "";
		cierre += (char) 27;
		cierre += (char) 99;
		cierre += (char) 48;
		cierre += (char) 0;
		cierre += (char) 27;
		cierre += (char) 64;
		printString(data + cierre, copies);
	}

	/**
	 * Metodo encargado de imprimir una cadena de Strings
	 * 
	 * @param pData
	 *            Cadena de datos que se desea imprimir
	 */
	public void printString(String pData, int copies) throws Exception {
		DocFlavor myFormat = DocFlavor.STRING.TEXT_PLAIN;
		// Runs again on text that already holds the printer codes; those codes are not in the
		// replaced sets, so they stay unchanged.
		pData = preparePrintData(pData);
		Doc myDoc = new SimpleDoc(pData, myFormat, null);
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(new Copies(copies));
		aset.add(Chromaticity.MONOCHROME);
		// Duplex is requested on every job, whatever the printer supports.
		aset.add(Sides.DUPLEX);
		DocPrintJob job = service.createPrintJob();
		job.print(myDoc, aset);
	}

	/**
	 * Agrega un salto de linea al inicio y ocho al final del recibo
	 * 
	 * @param pData
	 *            Datos a ser impresos
	 */
	private String receiptCorrect(String pData) throws Exception {
		pData = "\n" + pData;
		// Adds eight trailing newlines, feeding paper past the cutter before the cut command.
		for (int i = 0; i < 8; i++)
			pData = pData + "\n";
		return pData;
	}

	/**
	 * Elimina del AppContext la cache de servicios de impresion para refrescar la lista de impresoras
	 */
	private void refreshSystemPrinterList() {
		try {
			Class[] classes = PrintServiceLookup.class.getDeclaredClasses();
			for (Class classe : classes)
				if ("javax.print.PrintServiceLookup$Services".equals(classe.getName())) {
					// Uses an internal JDK class; on runtimes that forbid the access the error is
					// only logged.
					AppContext.getAppContext().remove(classe);
					break;
				}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

}
