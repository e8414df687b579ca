package com.torravio.common.xls;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Para leer un XLS ( excel )
 * 
 */
public class XLSReader
{
    private File file;

    private Workbook wb;

    private Sheet sheet;

    private Row header;

    private int cursor = 1;

    /**
     * Cuando le mandamos un path absoluto
     * 
     * @param pPath
     *            Ruta del archivo
     * @throws Exception
     *             Cuando no se encuentra el archivo o es un archivo de excel
     *             invalido
     */
    public XLSReader(String pPath) throws Exception {
        this(new File(pPath));
    }

    /**
     * Cuando le pasamos un objeto con ruta absoluta al archivo
     * 
     * @param pFile
     *            Archivo
     * @throws Exception
     *             Cuando no se encuentra el archivo o es un archivo de excel
     *             invalido
     */
    public XLSReader(File pFile) throws Exception {
        file = pFile;
        InputStream in = new FileInputStream(file);
        // The XLSX format is tried first; if it fails, the file is reopened and parsed as legacy
        // XLS.
        try {
            wb = new XSSFWorkbook(in);
        } catch (Exception e) {
            // El intento anterior consume el flujo; se reabre el archivo
            in.close();
            in = new FileInputStream(file);
            try {
                wb = new HSSFWorkbook(in);
            } catch (Exception e2) {
                in.close();
                throw e2;
            }
        }
        sheet = wb.getSheetAt(0);
        // Row index 1 (the second sheet row) is the header and data starts at index 2, so the
        // first sheet row is ignored. This matches the skipped line in the CSV reader.
        header = sheet.getRow(1);
        cursor = 2;
        // The workbook is fully loaded by now, so the stream can be closed while the sheet stays
        // readable.
        in.close();
    }

    /**
     * Recupera todos los de registros en el libro de excel Cada registro es un
     * mapa cuya clave es un texto del encabezado Cada valor del mapa es el
     * contenido de cada columna en ese registro Las celdas deben ser
     * StringCellValue
     * 
     * @return La lista de registros
     * @throws Exception
     *             Si no existe el excel o tiene algun formato invalido
     */
    public List<Map<Object, Object>> readAll() throws Exception {
        List<Map<Object, Object>> data = new ArrayList<Map<Object, Object>>();
        Map<Object, Object> m = null;
        while (true) {
            m = next();
            if (m == null)
                break;
            data.add(m);
        }
        return data;
    }

    /**
     * Trae el siguiente registro
     * 
     * @return El registro o null si no hay más registros
     * @throws Exception
     *             Cuando se intenta leer datos de un archivo no existente
     */
    public Map<Object, Object> next() throws Exception {
        // getLastRowNum is zero-based and inclusive, so the row with that index is still read.
        if (cursor > sheet.getLastRowNum())
            return null;
        // A missing row in the middle makes readRecord fail on a null row rather than ending the
        // iteration.
        return readRecord(cursor++);
    }

    /**
     * Lee linea a linea
     * 
     * @param pIndex
     *            Indice de la linea
     * @return Los valores de texto de las celdas de la linea
     * @throws Exception
     *             Cuando la linea no existe
     */
    public List<Object> readLine(int pIndex) throws Exception {
        Row row = sheet.getRow(pIndex);
        // cellIterator skips undefined cells, so list positions may not match column indexes when
        // the row has gaps.
        Iterator<Cell> it = row.cellIterator();
        List<Object> data = new ArrayList<Object>();
        while (it.hasNext()) {
            Cell cell = it.next();
            String val = "";
            try {
                // Non-text cells, such as numbers or dates, throw here and are returned as "", so
                // their content is lost.
                val = cell.getStringCellValue();
            } catch (Exception e) {
                val = "";
            }
            data.add(val);
        }
        return data;
    }

    /**
     * Lee un registro y lo retorna como un mapa clave-valor. Cada clave está
     * especificada en el libro excel en el encabezado de las columnas (fila 1)
     * y los valores son el contenido de esas columnas en la fila indicada. Las
     * celdas deben ser StringCellValue
     * 
     * @param pIndex
     *            Indice de la fila
     * @return Un mapa con el registro
     * @throws Exception
     *             Cuando no existe el encabezado o no tiene contenido
     */
    public Map<Object, Object> readRecord(int pIndex) throws Exception {
        Map<Object, Object> m = new HashMap<Object, Object>();
        Iterator<Cell> it = header.cellIterator();
        Row row = sheet.getRow(pIndex);
        while (it.hasNext()) {
            Cell cell = it.next();
            // Values are matched by the header cell's column index, not by position, so gaps in
            // the header stay aligned.
            int index = cell.getColumnIndex();
            String key = cell.getStringCellValue();
            // Like the CSV reader, reading stops at the first empty header cell.
            if (key == null || key.compareTo("") == 0)
                break;
            String val = null;
            try {
                // A missing cell or a non-string cell both yield null for that key.
                val = row.getCell(index).getStringCellValue();
            } catch (Exception e) {
                // Ignora que no exista este valor para ese regisro
                val = null;
            }
            m.put(key, val == null ? val : val.trim());
        }
        return m;
    }
}
