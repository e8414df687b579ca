/*
 * Finds a named resource as a plain file in the directory entries of the JVM class path and
 * records its modification time, so callers can see when it changes on disk. The constructor walks
 * the class path to pick the file, getFile checks the timestamp again before each return, and
 * getInputStream reads the same name through the class loader instead of the chosen file.
 */
package com.torravio.common;

import com.torravio.common.logger.TorravioLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class ClassPathFile {
    
    private File file;
    private String name;
    //file with the resource path
    private String resourceFile;
    /**
     * The lastModified value last seen for file; check compares against it.
     */
    private long date;

    //-~--------------------------------------------------------------------------
    public ClassPathFile(String pName) throws Exception{
        name=pName;
        String path=System.getProperties().getProperty("java.class.path");
        String pathSeparator=System.getProperties().getProperty("path.separator");
        String dirSeparator=System.getProperties().getProperty("file.separator");
        // Entries are split with the platform path separator, and only entries that are
        // directories are tried, so archive entries are skipped.
        StringTokenizer st=new StringTokenizer(path,pathSeparator);
        while(st.hasMoreElements()){
            String entry=(String)st.nextElement();
            File dir=new File(entry);
            if(dir.isDirectory()){
                // Each directory tried overwrites resourceFile and file, so if none holds the
                // resource both keep the last directory tried; if no entry is a directory both
                // stay null.
                resourceFile=entry+dirSeparator+name;
                try {
                    findFile();
                    // verifico si el archivo existe
                    if(file.exists())
                        break;
                } catch (FileNotFoundException e) {
                    
                }
            }
        }
    }

    //-~--------------------------------------------------------------------------
    private void check() throws Exception{
    	try {
	        File current=new File(resourceFile);
	        // lastModified devuelve 0 si el archivo no existe o no se puede leer
	        long modified=current.lastModified();
	        // Any change in the time, including a drop to 0, swaps in a fresh File for the same
	        // path.
	        if(date!=modified){
	            date=modified;
	            file=current;
	        }
    	} catch (NullPointerException npe) {
    		// Reached when resourceFile is still null because the class path had no directory
    		// entry.
    		TorravioLogger.getLogger().warn("No se puede cargar en caliente al Archivo " + name);
    	}
    }

    //-~--------------------------------------------------------------------------
    private void findFile() throws Exception{
        file=new File(resourceFile);
        date=file.lastModified();
    }

    //-~--------------------------------------------------------------------------
    public File getFile() throws Exception{
        check();
        return file;
    }

    //-~--------------------------------------------------------------------------
    public InputStream getInputStream() throws Exception{
        // Resolves through the class loader, so the stream may come from a different place than
        // getFile.
        return getClass().getClassLoader().getResource(name).openStream();
    }
}
