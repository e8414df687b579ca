package com.torravio.common.http;

import com.torravio.common.FileHelper;
import com.torravio.common.exception.TorravioException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;

/**
 * Encapsula el proceso de consumir un servicio via HTTP
 */
public class HTTPClient {

	/**
	 * Atributos que seran utilizados dentro del proceso
	 */
	private Map<String, String> attr = new HashMap<String, String>();

	/**
	 * URL a ser consumida
	 */
	private String url;

	/**
	 * Constructor de la clase
	 * 
	 * @param pURL
	 *            URL a ser consumida.
	 */
	public HTTPClient(String pURL) {
		url = pURL;
	}

	/**
	 * Añade un valor al pedido HTTP
	 * 
	 * @param pName
	 *            Nombre del atributo
	 * @param pValue
	 *            Valor del atributo
	 * @throws Exception
	 */
	public void modifyParameter(String pName, String pValue) throws Exception {
		attr.put(pName, pValue);
	}

	/**
	 * Convierte los atributos del pedido a un arreglo de NameValuePairs
	 * 
	 * @return Arreglo con los pares nombre-valor
	 * @throws Exception
	 */
	private NameValuePair[] prepareNameValues() throws Exception {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		// Iterates a HashMap, so parameter order in the request is not the insertion order.
		for (Map.Entry<String, String> rec : attr.entrySet())
			data.add(new NameValuePair(rec.getKey(), rec.getValue()));
		NameValuePair[] values = new NameValuePair[data.size()];
		for (int i = 0; i < data.size(); i++)
			values[i] = data.get(i);
		return values;
	}

	/**
	 * Ejecuta el pedido HTTP
	 * 
	 * @param pMethod
	 *            Instancia del objeto utilizado en el pedido HTTP y que tiene que ver con el tipo de pedido (Post o
	 *            Get)
	 * @return Codigo de respuesta por parte del servidor HTTP
	 * @throws Exception
	 */
	private int execute(HttpMethod pMethod) throws Exception {
		HttpClient httpclient = new HttpClient();
		return httpclient.executeMethod(pMethod);
	}

	/**
	 * Ejecuta un pedido por el metodo POST
	 * 
	 * @return Pagina resultado del pedido
	 */
	public String post() throws Exception {
		return postEncoding(url);
	}

	/**
	 * Ejecuta un pedido por el metodo POST a la URL especificada
	 * 
	 * @param pURL
	 *            URL donde sera ejecutado el metodo
	 * @return Pagina resultado del pedido
	 */
	public String post(String pURL) throws Exception {
		PostMethod post = new PostMethod(pURL);
		// With no attributes the body is left unset and the POST goes out empty.
		if (!attr.isEmpty())
			post.setRequestBody(prepareNameValues());
		// The status code is ignored here; an error page is returned as if it were the answer.
		execute(post);
		return post.getResponseBodyAsString();
	}

	/**
	 * Ejecuta un pedido por el metodo POST y obtiene el charset de la pagina
	 * 
	 * @return Pagina resultado del pedido
	 */
	public String postEncoding(String pURL) throws Exception {
		PostMethod post = new PostMethod(pURL);
		if (!attr.isEmpty())
			post.setRequestBody(prepareNameValues());
		int response = execute(post);
		// Any status other than 200, including redirects, is treated as a connection failure.
		if (response != HttpStatus.SC_OK) {
			post.releaseConnection();
			throw new TorravioException("P001", "Error a conectar al servidor: {0}", post.getStatusText());
		}
		String encoding = post.getResponseCharSet();
		byte[] body = post.getResponseBody();
		//El charset no se lo obtiene directamente de los headers porque no necesariamente es el encoding que vienen los datos
		for (String linea : new String(body, "UTF-8").split("\n"))
			if (linea.toLowerCase().contains("content-type")) {
				Pattern p = Pattern.compile(".*charset=([\\w-]*).*");
				Matcher matcher = p.matcher(linea);
				if (matcher.find())
					encoding = matcher.group(1);
			}
		// A blank result means neither header nor body gave a charset, and decoding cannot
		// proceed.
		if (StringUtils.isBlank(encoding))
			throw new TorravioException("", "No se puede determinar el encoding del pedido");
		return new String(body, encoding);
	}

	/**
	 * Obtiene el ID de la session del pedido donde se ejecuta por el metodo POST a la URL especificada
	 * 
	 * @return ID de la session
	 */
	public String getJSSession() throws Exception {
		PostMethod post = new PostMethod(url);
		if (!attr.isEmpty())
			post.setRequestBody(prepareNameValues());
		execute(post);
		// Without a Set-cookie header there is no session.
		Header h = post.getResponseHeader("Set-cookie");
		if (h == null)
			return null;
		String val = h.getValue();
		System.out.println(h.getName());
		// 11 is the length of "JSESSIONID="; the value ends at the next ';', or at the ',' that
		// joins several Set-cookie headers.
		return val.substring(val.indexOf("JSESSIONID=") + 11).split("[;,]")[0];
	}

	/**
	 * Ejecuta un pedido por el metodo GET a la URL de la clase, enviando los atributos como cabeceras
	 * 
	 * @return Pagina resultado del pedido
	 */
	public String get() throws Exception {
		GetMethod get = new GetMethod(url);
		if (!attr.isEmpty())
			for (Map.Entry<String, String> rec : attr.entrySet())
				get.setRequestHeader(rec.getKey(), rec.getValue());
		execute(get);
		return get.getResponseBodyAsString();
	}

	/**
	 * Ejecuta un pedido por el metodo POST por medio de objetos de java (sin cliente HTTP)
	 * 
	 * @return Pagina resultado del pedido
	 */
	public String postByURLConnection() throws Exception {
		String parameters = "";
		for (Map.Entry<String, String> rec : attr.entrySet())
			parameters += "&" + URLEncoder.encode(rec.getKey(), "UTF-8") + "=" + URLEncoder.encode(rec.getValue(), "UTF-8");
		if (parameters.length() > 0)
			parameters = "?" + parameters.substring(1);
		URL urlNet = new URL(url + parameters);
		HttpURLConnection con = (HttpURLConnection) urlNet.openConnection();
		// Parameters travel in the URL; no request body is written.
		con.setRequestMethod("POST");
		String data = "";
		InputStream in = con.getInputStream();
		try {
			data = FileHelper.readStream(in);
		} finally {
			in.close();
		}
		return data;
	}

	/**
	 * Remueve las etiquetas HTML de una pagina <br/>
	 * Ejm: Convertir '&lt;b&gt;Señor&lt;/b&gt;' en 'Señor'
	 * 
	 * @param pData
	 *            Datos con sus etiquetas HTML
	 * @return Datos sin codigo HTML
	 * @throws Exception
	 */
	public String removeHTML(String pData) throws Exception {
		Html2Text h2t = new Html2Text();
		h2t.parse(pData);
		return h2t.getText();
	}
}
