package com.torravio.common.xls;

import com.torravio.common.FileReader;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Para leer un archivo con formato CSV
 * 
 */
public class CSVReader implements FileReader
{
    private File file;

    private BufferedReader in;

    private List<String> header;

    private char token = ',';

    /**
     * Con la ruta absoluta del archivo
     * 
     * @param pPath
     *            Ruta absoluta del archivo
     * @param pToken
     *            caracter separador
     * @throws Exception
     *             Cuando no se puede acceder al archivo
     */
    public CSVReader(String pPath, char pToken) throws Exception {
        this(new File(pPath), pToken);
    }

    /**
     * Se utiliza cuando se tiene tiene un objeto File
     * 
     * @param pFile
     *            Objeto file que referencia al archivo
     * @param pToken
     *            caracter separador
     * @throws Exception
     *             Cuando no se puede acceder al archivo
     */
    public CSVReader(File pFile, char pToken) throws Exception {
        token = pToken;
        file = pFile;
        in = new BufferedReader(new java.io.FileReader(file));
        // The first physical line is skipped before the header is read, so the header is taken
        // from the second line and records start at the third.
        in.readLine();
        header = readLine();
    }

    private List<String> readLine() throws Exception {
        List<String> ldata = new ArrayList<String>();
        String line = in.readLine();
        if (line == null)
            return ldata;
        // The separator is quoted so characters such as '|' or '.' split literally instead of
        // acting as regex syntax. String.split drops trailing empty fields, so "a,b,," yields two
        // values.
        String[] data = line.split(Pattern.quote("" + token));
        for (String value : data) {
            ldata.add(value);
        }
        return ldata;
    }

    public void close() throws Exception {
        in.close();
    }

    public Map<Object, Object> next() throws Exception {
        return readRecord();
    }

    /**
     * Lee un registro y lo retorna como un mapa clave-valor. Cada clave es un
     * valor del encabezado del archivo y cada valor es el contenido de esa
     * columna en la linea leida.
     * 
     * @return Un mapa con el registro o null si no hay mas lineas
     * @throws Exception
     *             Cuando no se puede leer el archivo
     */
    public Map<Object, Object> readRecord() throws Exception {
        Map<Object, Object> m = new HashMap<Object, Object>();
        List<String> lData = readLine();
        // A blank line also yields an empty list here, so reading stops at the first blank line,
        // not only at end of file.
        if (lData.size() == 0)
            return null;
        for (int index = 0, size = header.size(); index < size; index++) {
            String key = header.get(index);
            // Columns after the first empty header name are never read, even if later header names
            // are filled.
            if (key == null || key.compareTo("") == 0)
                break;
            String val = null;
            // A record shorter than the header gets null for the missing trailing columns instead
            // of failing.
            try {
                val = lData.get(index);
            } catch (Exception e) {
                // Ignora que no exista este valor para ese regisro
                val = null;
            }
            m.put(key, val == null ? val : val.trim());
        }
        return m;
    }

    @Override
    public Object nextRecord() throws Exception {
        return next();
    }
}
