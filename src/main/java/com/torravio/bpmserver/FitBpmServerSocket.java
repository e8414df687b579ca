/*
 * Listens on the port from fitbpmserver.port and answers each connection with one request-reply
 * exchange of serialized Detail objects. The socket is bound in the constructor. Each execute call
 * blocks in accept and hands the connection to a new SocketThread, so how many connections get
 * served depends on the ServiceBpm loop settings. The connection thread registers the received
 * Detail in RequestData, runs BpmTransaction.executeNormal inside a Hibernate transaction, and
 * replies with an OK response or one built by exceptionHandler.
 */
package com.torravio.bpmserver;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.processor.helper.ProcessorHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.configuration.Configuration;

/**
 * Servicio que atiende por socket las solicitudes al BPM
 */
public class FitBpmServerSocket extends ServiceBpm {

    private static final Configuration CONFIG	= FitBpmServerParam.getConfig();
    private final int port;
    private final ServerSocket server;
    protected static final ProcessorHelper PROCESSOR_HELPER = ProcessorHelper.getInstance();

    /**
     * Construye la instancia
     * @throws IOException Cuando ocurre algún error
     */
    public FitBpmServerSocket() throws IOException {
    	// The port key has no default, and binding happens here, so a port already in use makes
    	// the constructor throw IOException.
    	port=CONFIG.getInt("fitbpmserver.port");
        server = new ServerSocket(port);
        setName("FitServerSocket");
        LOGGER.debug("Socket de Servicio FIT Levantado");
    }

    /**
     * Obtiene el puerto de conexión
     * @return El puerto de conexión
     */
    public int getPort() {
        return port;
    }
    
    /**
     * Ejecuta el servicio
     */    
    @Override
    public void execute() {
        try {
            // The handler runs on its own thread so a slow request does not hold up the next
            // accept. Once shutdown closes the socket, a blocked accept throws and is logged here.
            new SocketThread(server.accept()).start();
        } catch (IOException ex) {
            LOGGER.error("No se pudo iniciar la conexión", ex);
        }
    }

    @Override
    public void shutdown() {
        try {
            server.close();
        } catch (IOException ex) {
            LOGGER.warn("No se pudo cerrar el socket de servicio", ex);
        }
    }

    /**
     * Hilo que atiende una conexión
     */
    private class SocketThread extends Thread {

        private final Socket client;
        private InputStream in;
        private ObjectInputStream oin;
        private OutputStream out;
        private ObjectOutputStream oout;
        private Detail requestDetail = new Detail();

        /**
         * Construye la instancia
         * @param client El socket de conexión
         */
        public SocketThread(final Socket client) {
            this.client = client;
        }

        /**
         * Procesa la solicitud recibida y envía la respuesta
         */
        @Override
        public void run() {
            try {
                // Zero linger makes close reset the connection and drop unsent data. The 100000 ms
                // timeout applies to every blocking read below.
                client.setSoLinger(true, 0);
                client.setSoTimeout(100000);
                in = client.getInputStream();
                // The input stream is built first because the ObjectInputStream constructor blocks
                // until it reads the stream header. The client must therefore open its
                // ObjectOutputStream before expecting anything back.
                oin = new ObjectInputStream(in);
                out = client.getOutputStream();
                oout = new ObjectOutputStream(out);
                requestDetail = (Detail) oin.readObject();
                RequestData.setSession(requestDetail);
                // Both slots hold the received Detail, so BpmTransaction.manageDetailResponse
                // writes its __BPM_ fields into this same request.
                RequestData.setOrigin(requestDetail);
             
                BpmTransaction bpmtransaction = new BpmTransaction(); 
                // Any Throwable from opening the session through the commit goes to
                // exceptionHandler, which decides on rollback and sets the error response. The
                // reply is still sent afterwards.
                try {
					Helper.setSession(HbSession.getInstance().openSession());
	                Helper.beginTransaction();
	                requestDetail = bpmtransaction.executeNormal(requestDetail);
	                Helper.commitTransaction();
	                requestDetail.setResponse(getOk(requestDetail));
                
                } catch (Throwable ex) {
                	exceptionHandler(ex, requestDetail);
                }                

                oout.writeObject(requestDetail);
                // Waits for one more object from the client before closing, so the zero-linger
                // close does not discard the reply. A client that simply disconnects ends this
                // read with an IOException that is only logged.
                oin.readObject();
            } catch (ClassNotFoundException ex) {
          	    LOGGER.error(ex);
            } catch (IOException ex) {
                LOGGER.error(ex);
            } catch (Exception e) {
			    LOGGER.error(e);
			}		finally {
                close();
            }
        }

        /**
         * Se encarga de cerrar la conexión
         */
        private void close() {
            // Each group of resources is closed in its own try, so a failure on the output side
            // still lets the input streams and the socket close.
            try {
            	Helper.closeSession();
                if (oout != null) {
                    oout.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                LOGGER.warn("No se pudo cerrar el canal de comunicación", ex);
            }
            try {
                if (oin != null) {
                    oin.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                LOGGER.warn("No se pudo cerrar el canal de comunicación", ex);
            }
            try {
                client.close();
            } catch (IOException ex) {
                LOGGER.warn("No se pudo cerrar el canal de comunicación", ex);
            }
        }
    }
    
    /**
     * Maneja la excepción
     * @param e La excepción
     * @param requestDetail El detail de la solicitud
     */
    private void exceptionHandler(Throwable e, Detail requestDetail){
        LOGGER.warn("Se responderá con el mensaje original");            
        manageCommitableException(e);                
        ExceptionHandler eh;
        try {
           boolean eval=true;
           // A TorravioException with code SIMULACION is answered as a success, after
           // manageCommitableException has already handled the transaction.
           if (e instanceof TorravioException && ((TorravioException) e).getCode().compareTo("SIMULACION")==0)
        	   eval=false;
                     	       
            if (eval){
	        	eh = new ExceptionHandler(e, (requestDetail!=null && requestDetail.getLanguage()!=null) ?requestDetail.getLanguage():"es");
	            GeneralResponse resp = eh.manage();
	            requestDetail.setResponse(resp);
                }
            else{
            	requestDetail.setResponse(getOk(requestDetail));
            }
        } catch (Exception e1) {
            LOGGER.error(e);
            LOGGER.error(e1);
        }        	
    }
    
    /**
     * Maneja la excepción commitable
     * @param e La excepción
     */
    private void manageCommitableException(Throwable e) {
        try {
            Throwable exc=e.getCause();
            // Only the exception and its direct cause are checked. If neither is a
            // TorravioCommitableException, the work is rolled back and a new transaction begun;
            // otherwise the transaction is left as it is. Failures here are ignored.
            if (! (e instanceof TorravioCommitableException) && !(exc instanceof TorravioCommitableException) ){
                Helper.rollbackTransaction();
                Helper.beginTransaction();
            }            
        } catch (Exception ex) {            
        }
    }

    /**
     * Obtiene la información sobre el OK
     * @param requestDetail El detail de la solicitud
     * @return La respuesta con el mensaje de OK
     */
    private GeneralResponse getOk(Detail requestDetail) {
        GeneralResponse gr;
        gr = requestDetail.getResponse();
        // An existing response is kept, and only a missing one becomes code 0. For code 0 the user
        // message is replaced by the localized OK text, so a response with code 5 keeps its own
        // message.
        if  (requestDetail.getResponse() == null) {
            gr = new GeneralResponse("0");
        }
        if (gr.getCode().compareTo("0") == 0) {
            gr.setUserMessage(getOKMessage(requestDetail));
        }
        return gr;
    }
    
    /**
     * Obtiene el mensaje localizable del OK
     * @param requestDetail El detail de la solicitud
     * @return Mensaje localizable
     */
    private String getOKMessage(Detail requestDetail) {
        ResourceBundle res;
        try {
            // Any failure, such as a null language or a missing bundle or key, returns the fixed
            // Spanish text instead.
            res = ResourceBundle.getBundle("messages", new Locale(requestDetail.getLanguage().toLowerCase()));
            return res.getString("M0");
        } catch (Exception e) {
            return "TRANSACCION REALIZADA CORRECTAMENTE";
        }
    }
}
