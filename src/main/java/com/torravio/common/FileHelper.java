package com.torravio.common;

import com.torravio.common.logger.TorravioLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.tika.config.TikaConfig;
import org.apache.tika.detect.DefaultDetector;
import org.apache.tika.detect.Detector;
import org.apache.tika.io.TikaInputStream;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MediaType;
import org.apache.tika.mime.MimeType;
import org.apache.tika.mime.MimeTypes;
import org.apache.tika.parser.txt.CharsetDetector;
import org.apache.tika.parser.txt.CharsetMatch;

/**
 * Funciones de utilidad para la manipulacion de archivos
 */
public class FileHelper {
    /**
     * Serializa el objeto a un archivo
     * @param pData
     * @param pFile
     */
    public static void serialize(Object pData, String pFile) throws Exception {
        // Parent directories are created first so the file can be opened under folders that do not
        // exist yet. A bare file name has no parent and skips this step.
        File f=new File(pFile).getParentFile();
        if (f != null)
            f.mkdirs();
        FileOutputStream sw=new FileOutputStream(pFile);
        try {
            ObjectOutputStream oo=new ObjectOutputStream(sw);
            oo.writeObject(pData);
            // Closing the object stream flushes its buffered data. The finally still closes the
            // file when writeObject throws.
            oo.close();
        } finally {
            sw.close();
        }
    }

    /**
     * Deseriaza el objeto desde un archivo
     * @param pFile
     * @return objeto
     */
    public static Object deserialize(String pFile) throws Exception{
        FileInputStream sw=new FileInputStream(pFile);
        try {
            ObjectInputStream oo=new ObjectInputStream(sw);
            Object data=oo.readObject();
            oo.close();
            return data;
        } finally {
            sw.close();
        }
    }

    /**
     * Serializa el objeto a un byte[]
     * @param pData
     * @return byte[]
     */
    public static byte[] serialize(Object pData) throws Exception{
        ByteArrayOutputStream sw=new ByteArrayOutputStream();
        ObjectOutputStream oo=new ObjectOutputStream(sw);
        oo.writeObject(pData);
        // The object stream must be closed before toByteArray, or data still in its buffer would
        // be missing from the result.
        oo.close();
        byte[] b=sw.toByteArray();
        sw.close();
        return b;
    }

    /**
     * Deserializa el objeto desde un byte[]
     * @param pData
     * @return objeto
     */
    public static Object deserialize(byte[] pData) throws Exception{
        ByteArrayInputStream sw=new ByteArrayInputStream(pData);
        // The constructor reads the stream header first, so an empty array fails here with
        // EOFException before any object is read.
        ObjectInputStream oo=new ObjectInputStream(sw);
        Object data=oo.readObject();
        oo.close();
        sw.close();
        return data;
    }

    /**
     * Lee un archivo en un String
     * @param pPath path del archivo
     * @return String con el contenido del archivo
     */
    public static String readFile(String pPath) throws Exception{
        FileInputStream fin = new FileInputStream(pPath);
        String data=readStream(fin);
        fin.close();
        return data;
    }

    /**
     * Lee un InputStream en un String
     * @param pIn InputStream
     * @return String con el contenido del InputStream
     * @throws IOException
     */
    public static String readStream(InputStream pIn) throws IOException {
        // read(byte[]) returns -1 at end of stream. With a non-empty buffer it blocks rather than
        // return 0, so the loop ends only at end of input.
        byte[] b = new byte[9999];
        int car=0;
        String data = "";
        do{
            car = pIn.read(b);
            if (car > 0) {
                // ISO-8859-1 maps each byte to exactly one char in the range 0 to 255, so the
                // string mirrors the input bytes one to one. Example: byte 0xE9 becomes char
                // U+00E9.
                data += new String(b, 0, car, "ISO-8859-1");
            }
        }while (car > 0);
        return data;
    }
    
    /**
     * Lee un InputStream en un String, de byte en byte
     * @param pIn InputStream
     * @return String con el contenido del InputStream
     * @throws Exception
     */
    public static String readStreamByte(InputStream pIn) throws Exception{
        int car=0;
        String data = "";
        do{
            car = pIn.read();
            // The test is >= 0 because a zero byte is valid data here. read() signals the end only
            // with -1.
            if (car >= 0) {
                byte b[]=new byte[1];
                b[0]=(byte)car;
                data += new String(b, 0, 1, "ISO-8859-1");
            }
        }while (car >= 0);
        return data;
    }

    /**
     * Escribe el pData en el pPath
     * @param pPath path del archivo
     * @param pData datos
     */
    public static void writeFile(String pPath, String pData) throws Exception{
        File f=new File(pPath).getParentFile();
        if (f != null)
            f.mkdirs();
        FileOutputStream fos = new FileOutputStream(pPath);
        // getBytes() encodes with the platform default charset, not the ISO-8859-1 used by the
        // read methods.
        fos.write(pData.getBytes());
        fos.close();
    }
    
    /**
     * Lee un InputStream con un numero determinado de bytes en un String
     * @param pIn InputStream
     * @param bytesNumber
     * @return String con el contenido del InputStream
     * @throws Exception
     */
    public static String readStreamByBytesNumber(InputStream pIn, int bytesNumber) throws Exception {
        byte[] b = new byte[bytesNumber];
        int car=0;
        String data = "";
        // readNBytes blocks until bytesNumber bytes are read or the stream ends, so a shorter
        // stream yields fewer chars. A negative bytesNumber fails earlier, at the array
        // allocation.
        car = pIn.readNBytes(b, 0, bytesNumber);
        if (car > 0) {
            data += new String(b, 0, car, "ISO-8859-1");
        }
        return data;
    }

    /**
     * Lee un InputStream en un byte[]
     * @param pIn
     * @return byte[] con el contenido del InputStream
     */
    public static byte[] readStreamBytes(InputStream pIn) throws Exception{
        int car=0;
        byte[] b = new byte[999];
        ByteArrayOutputStream bout=new ByteArrayOutputStream();
        do {
            car = pIn.read(b);
            if (car > 0) {
                bout.write(b, 0, car);
            }
        } while (car > 0);
        return bout.toByteArray();
    }
    
    /**
     * Obtiene el Content Type de un archivo
     * @param pFile
     * @return mime-type
     * @throws Exception
     */
    public static String getContentType(File pFile) throws Exception {
        FileInputStream fin = new FileInputStream(pFile);
        try {
			// The whole file is loaded into memory before detection.
			return getContentType(readStreamBytes(fin));
		} finally {
			fin.close();
		}
    }
    
    /**
     * Obtiene el Content Type de un InputStream
     * @param pIn
     * @return mime-type
     * @throws Exception
     */
    public static String getContentType(InputStream pIn) throws Exception {
        return getContentType(readStreamBytes(pIn));
    }
    
    /**
     * Obtiene el Content Type de un byte[]
     * @param bytes
     * @return mime-type
     * @throws Exception
     */
    public static String getContentType(byte[] bytes) throws Exception {
        Detector detector = new DefaultDetector(MimeTypes.getDefaultMimeTypes());
        TikaInputStream is = TikaInputStream.get(bytes);
        // Metadata carries no file name, so the type is detected from the content bytes alone.
        Metadata metadata = new Metadata();
        MediaType type = detector.detect(is, metadata);
        return type.toString();
    }

    /**
     * Obtiene la extension correspondiente a un byte[]
     * @param bytes El array de bytes
     * @return extension (sin punto)
     * @throws Exception
     */
   public static String getExtension(byte[] bytes) throws Exception {
       TikaConfig config = TikaConfig.getDefaultConfig();
       String mediatype = getContentType(bytes);
       MimeType mime = config.getMimeRepository().forName(mediatype);

       // Tika's extension includes the leading dot. For example, "application/pdf" gives ".pdf",
       // and this method returns "pdf".
       return mime.getExtension().replaceAll("\\.", "");
   }
    
    /**
     * Obtiene el Charset de un byte[]
     * @param bytes
     * @return Charset en limpio
     */
    public static String getCharset(byte[] bytes) throws IOException {
    	CharsetDetector cs = new CharsetDetector();
    	// setText(byte[]) de Tika 1.15 no prepara la entrada y acierta mal (p. ej. ISO-8859-1); el stream sí
    	cs.setText(new ByteArrayInputStream(bytes));

    	CharsetMatch csm = cs.detect();

    	return csm.getName();
    }

    /**
     * Obtiene el Charset de un InputStream
     * @param pIn
     * @return Charset
     */
    public static String getCharset(InputStream pIn) {
    	try {
    		byte[] fileBytes = readStreamBytes(pIn);
    		return getCharset(fileBytes);
    	} catch (Exception e) {
    		// Any read failure is logged and yields null instead of an exception.
    		TorravioLogger.getLogger().error("Problemas al leer los bytes del stream", e);
    		return null;
    	}
    }
    
    /**
     * Obtiene el Charset de un File
     * @param pFile
     * @return Charset
     */
    public static String getCharset(File pFile) {
    	String charset = null;
    	
    	try {
    		FileInputStream fin = new FileInputStream(pFile);
    		charset = getCharset(fin);
    		
    		// getCharset(InputStream) handles its own errors, so the IOException branch is reached
    		// only from close. A missing file is logged and gives null.
    		fin.close();
    	} catch (FileNotFoundException fnfe) {
    		TorravioLogger.getLogger().error("Archivo no encontrado", fnfe);
    	} catch (IOException ioe) {
    		TorravioLogger.getLogger().error("Problemas al cerrar el stream", ioe);
    	}
    	
    	return charset;
    }
}
