package com.torravio.common;

import java.io.BufferedReader;
import java.io.File;

/**
 * Lector de archivos plano
 */
public class PlainFileReader implements FileReader{
    private BufferedReader in;
    private File file;

    /**
     * Constructor
     * @param pPath path del archivo
     * @throws Exception
     */
    public PlainFileReader(String pPath) throws Exception {
        this(new File(pPath));
    }

    /**
     * Constructor
     * @param pFile File del archivo
     * @throws Exception
     */
    public PlainFileReader(File pFile) throws Exception {
        file=pFile;
        // The file is opened here using the platform default charset, so a missing file makes the
        // constructor fail.
        in=new BufferedReader(new java.io.FileReader(file));
    }

    /* (non-Javadoc)
     * @see com.torravio.common.FileReader#nextRecord()
     */
    public Object nextRecord() throws Exception {
        // Yields one String per line without its terminator, and null at end of file.
        return in.readLine();
    }

    /* (non-Javadoc)
     * @see com.torravio.common.FileReader#close()
     */
    public void close() throws Exception {
        in.close();
    }
}
