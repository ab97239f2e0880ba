package core.net;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import core.AppException;
import core.AppGlobals;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Requires {@link android.permission#INTERNET}
 *
 */
public class WebClient {

    public enum ResultType{
        STRING,
        FILE,
        BYTES,
        HEADER
    }

    public enum RequestType{
        DOWNLOAD,
        UPLOAD
    }

    public enum HttpMethod{
        GET,
        POST
    }

    private String uri;
    private RequestType type;
    private HttpMethod method;
    private ArrayList<FormParam> params;
    private int timeout;
    private boolean throwOnError;
    private RequestHeader[] requestHeaders;
    private ResponseHeader[] responseHeaders;
    private boolean gzipEnabled;
    private long contentLength;
    private long downloadedBytes;
    private DownloadListener listener;
    private String statusLine;
    private int redirects;
    private ResultType resultType;
    private boolean debug;
    private String encoding;
    private RetryPolicy retryPolicy;
    private String charsetOverride;

    private class RetryPolicy{
        private int attempt;
        private int delay;
        private int maxAttempts;
       
        private RetryPolicy setAttempt(int attempt) {
            this.attempt = attempt;
            return this;
        }

        public int getMaxAttempts() {
            return maxAttempts;
        }

        public int getAttempt() {
            return attempt;
        }

        public int getDelay() {
            return delay;
        }

        /**
         * Every call counts an attempt, even one that returns false. With maxAttempts 3, calls see
         * attempt 0, 1 and 2 and return true, and the fourth returns false.
         */
        public boolean shouldRetry(){
            boolean result = getAttempt() < getMaxAttempts();
            setAttempt(getAttempt() + 1);
            return result;
        }

        /**
         * Sleeps on the calling thread, so a retry blocks whoever called downloadString2.
         */
        public void waitBeforeRetry(){
            if(getDelay() > 0){
                SystemClock.sleep(getDelay());
            }
        }
    }

    /**
     * Cabeçalho para a requisição
     * <p>
     * Request header to send in the request
     */
    private class RequestHeader{

        private String name;
        private String value;

        public RequestHeader(String name, String value) {
            setName(name);
            setValue(value);
        }

        private void setName(String name) {
            this.name = name;
        }

        private void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Cabeçalho de resposta do servidor
     * <br />
     * Response header received from server
     *
     */
    public class ResponseHeader{

        private String name;
        private String value;

        public ResponseHeader(String name, String value) {
            setName(name);
            setValue(value);
        }

        private void setName(String name) {
            this.name = name;
        }

        private void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Classe para informar upload
     * <p>
     * Class to inform upload class
     *
     */
    private class FormParam{

        private String name;
        private Object value;
        private boolean encode;

        public FormParam(String name, Object value, boolean encode) {
            setName(name);
            setValue(value);
            setEncode(encode);
        }

        private void setValue(Object value) {
            this.value = value;
        }

        private void setName(String name) {
            this.name = name;
        }

        private void setEncode(boolean encode) {
            this.encode = encode;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        public boolean isEncode() {
            return encode;
        }
    }

    /**
     * Representa o objeto para retornar para download de strings
     * <p>
     * Represents the object to return to download strings
     *
     */
    public class ResultString{

        private Object value;

        public ResultString(Object value) {
            setValue(value);
        }

        private Object getValue() {
            return value;
        }

        private void setValue(Object value) {
            this.value = value;
        }

        /**
         * Only valid after downloadString2 has set the result type to STRING. Otherwise this
         * throws.
         */
        @Override
        public String toString(){
            if(getResultType() != ResultType.STRING){
                //Only string downloads are acept
                throw new AppException("You need call the method downloadString()");
            }

            return getValue().toString();
        }
    }

    /**
     * Evento do termino de download
     * <p>
     * Completion of download Event
     * 
     */
    public class DownloadCompleteEvent{
        
        private long totalBytes;
        private ResultString result;
        private Object tag;
        private boolean success;

        public DownloadCompleteEvent(long totalBytes,
                                     ResultString result,
                                     boolean success,
                                     Object tag) {
            setTotalBytes(totalBytes);
            setResult(result);
            setSuccess(success);
            setTag(tag);
        }


        private void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        private void setResult(ResultString result) {
            this.result = result;
        }

        private void setTag(Object tag) {
            this.tag = tag;
        }

        private void setSuccess(boolean success) {
            this.success = success;
        }
    }


    /**
     * Evento novo recebimento de dados
     * <p>
     * New data received Event
     * 
     */
    public class ProgressEvent{

        private long total;
        private long received;
        private Object tag;
        private int percent;
 
        /**
         * Percent stays 0 unless both values are positive. Long math keeps received * 100 from
         * overflowing, so received 512 of total 2048 gives 25.
         */
        public ProgressEvent(long total, long received, Object tag) {
            setTotal(total);
            setReceived(received);
            setTag(tag);
            
            if(total > 0 && received > 0){
                setPercent((int)((received * 100) / total));
            }
        }

        private void setPercent(int percent) {
            this.percent = percent;
        }

        private void setTotal(long total) {
            this.total = total;
        }

        private void setTag(Object tag) {
            this.tag = tag;
        }

        private void setReceived(long received) {
            this.received = received;
        }
    }

    /**
     * Evento que utiliza o aparelho está conectado a net
     * <p>
     * Devices that is connected to net event
     * 
     */
    public class ConnectEvent{

        private long total;
        private Object tag;

        public ConnectEvent(long total, Object tag) {
            setTotal(total);
            setTag(tag);
        }

        private void setTotal(long total) {
            this.total = total;
        }

        private void setTag(Object tag) {
            this.tag = tag;
        }
    }


    /**
     * Listener de downloads personalizado
     * <p>
     * Custom listener downloads
     * 
     */
    public interface DownloadListener {

        void onStart(WebClient webClient, ConnectEvent event);
        void onProgress(WebClient webClient, ProgressEvent event);
        void onComplete(WebClient webClient, DownloadCompleteEvent event);

    }


    /** 
     * Construtor
     * <p>
     * Constructor 
     */
    public WebClient() {

        // Fails fast when the INTERNET permission is missing. Defaults: download, gzip on, GET, no
        // params or headers, and throwOnError true, so errors are printed rather than thrown.
        if(!hasPermission(Manifest.permission.INTERNET)){
            throw new AppException("Necessária permissão " + Manifest.permission.INTERNET);
        }

        setType(RequestType.DOWNLOAD);
        setGzipEnabled(true);
        setThrowOnError(true);
        setMethod(HttpMethod.GET);
        setParams(new ArrayList<FormParam>());
        setRequestHeaders(new RequestHeader[]{});

    }
    
    /**
     * Adiciona ou modifica um parâmetro
     * <br />
     * Add or alter the parameter
     * 
     * @param name Nome do parâmetro
     * @param name Parameter Name
     * @param value Valor do parâmetro
     * @param value Value of Parameter
     * @return Uma instância deste objeto
     * @return An instance of this object
     */
    public WebClient addParam(String name, Object value){

        // A null or empty name turns off URL encoding for both name and value. buildBody then
        // writes the value alone, with no "name=".
        boolean encode = name != null && name.length() > 0;
        return addParam(name, value, encode);
    }
    

    private WebClient addParam(String name, Object value, boolean shouldEncode){

        // The value is stored as its toString at add time, so later changes to the object are not
        // sent.
        getParams().add(new FormParam(name, value.toString(), shouldEncode));
        return this;
    }
    
    /**
     * Altera o tempo de espera limite
     * <br />
     * Change the waiting time limit
     * 
     * @param timeout Tempo em milisegundos
     * @param timeout Time in milliseconds
     * @return Uma instância deste objeto
     * @return An instance of this object
     */
    public WebClient setTimeout(int timeout){
    	
    	this.timeout = timeout;
    	return this;
    }

    /**
     * Seta o tipo de método HTTP de acordo com HttpMethod
     * <br />
     * Sets the HTTP method according HttpMethod
     * 
     * @param value Tipo de método HTTP usado
     * @param value HTTP method type
     * @return Uma instância deste objeto
     * @return An instance of this object
     */
    public WebClient setMethod(HttpMethod value){
    	
    	this.method = value;
    	return this;
    }

    /**
     * Altera a uri
     * <br />
     * Change uri
     * 
     * @param uri Endereço
     * @param uri Address
     * @return Uma instância deste objeto
     * @return An instance of this object
     */
    public WebClient setUri(String uri){
    	
    	this.uri = uri;
    	// Redirects also go through here, so each target uri is logged.
    	logDebug(String.format("Uri: %s", uri));
    	
    	return this;
    }

    public String getUri(){
        return uri;
    }
    
    public WebClient setDebug(boolean value){
    	
    	debug = value;
    	return this;
    }
    
    /**
     * Adiciona um cabeçalho a requisição
     * <br />
     * Adds a header to request
     * 
     * @param name Nome do cabeçalho
     * @param name Request header name
     * @param value Valor do cabeçalho
     * @param value Value of request header value
     * @return Uma instância deste objeto
     * @return An instance of this object
     */
    public WebClient addHeader(String name, String value){
    	
    	ArrayList<RequestHeader> list = new ArrayList<RequestHeader>();
    	
    	for(RequestHeader h : getRequestHeaders()){
    		
    		// Header names match case-insensitively. An existing header with the same name is
    		// dropped and the new one goes last, so each name is sent once.
    		if(h.getName().equalsIgnoreCase(name) == false){
    			list.add(h);
    		}
    	}
    	
    	list.add(new RequestHeader(name, value));
    	
    	setRequestHeaders(list.toArray(new RequestHeader[0]));
    	
    	return this;
    }

    protected RequestHeader[] getRequestHeaders() {
        return requestHeaders;
    }

    private WebClient setParams(ArrayList<FormParam> val){
    	
    	this.params = val;
    	return this;
    }

    private void setDownloadedBytes(long downloaded) {
        this.downloadedBytes = downloaded;
    }

    private void setResultType(ResultType type){
    	
    	this.resultType = type;
    }

    public ResultType getResultType(){
        return this.resultType;
    }

    /**
     * Habilita ou desabilita a compactação GZip de pacotes
     * <br />
     * Enables or disables compacting GZip packages
     * 
     * @param enabled "true" para habilitar e "false" para desabilitar
     * @param enabled "true" to enable and "false" to disable
     * @return Uma instância deste objeto
     * @return An instance of this object
     */
    public WebClient setGzipEnabled(boolean enabled){
    	
    	gzipEnabled = enabled;
    	return this;
    }

    /**
     * Se informado false, a execução será interrompida se ocorrer erros;
     * se informado true, o erro é apenas registrado
     * <br />
     * If you inform "false", the execution will be interrupted if an error occurs;
     * if you inform "true", the error is only printed
     * 
     * @param val
     * @param val
     * @return Uma instância deste objeto
     * @return An instance of this object
     */
    public WebClient setThrowOnError(boolean val){
    	
    	throwOnError = val;
    	return this;
    }
    
    private void setType(RequestType val){
    	
    	type = val;
    }

    private void setResponseHeaders(ResponseHeader[] val){

        responseHeaders = val;
    }

    public ResponseHeader[] getResponseHeaders(){

        return responseHeaders;
    }
    
    private void setRequestHeaders(RequestHeader[] val){
    	
    	requestHeaders = val;
    }

    private void setContentLength(long val){

        contentLength = val;
    }

    /**
     * A null encoding counts as not gzip. Matching is by substring, so "x-gzip" also counts.
     */
    private boolean isGzipEncoded(String contentEncoding){
    	
    	String current = contentEncoding;
    	
    	if(current == null) current = "";
    	
    	current = current.toLowerCase(Locale.ROOT);
    	
    	return current.indexOf("gzip") > -1;

    }
    
    /**
     * The offset is found in a lowercased copy but cut from the original, so the value keeps its
     * case. "text/html; Charset=ISO-8859-1; x" gives "ISO-8859-1".
     */
    private String resolveCharset(String contentType){
    	
    	if(getCharsetOverride() != null){
    		//Charset already defined
    		return getCharsetOverride();
    	}
    	
    	if(contentType == null){
    		return null;
    	}
    	
    	String current = contentType;
    	String searchFor = "charset=";
    	
    	int charsetOffset = current.toLowerCase(Locale.getDefault()).indexOf(searchFor);
    	
    	if(charsetOffset == -1){
    		//Charset not founded
    		return null;
    	}
    	
    	int from = charsetOffset + searchFor.length();
    	
    	// The value runs to the next ';' or to the end of the string.
    	int to = current.indexOf(";", from);
    	current = to == -1 ? current.substring(from) : current.substring(from, to);

    	return current.trim();
    }
    
    private boolean hasPermission(String name){

        return AppGlobals.appContext.checkCallingOrSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
    }

    private void logDebug(String message){
    	
    	if(isDebug() == false){
    		return;
    	}
    	
    	Log.d(WebClient.class.getName(), message);
    }

    private void setStatusLine(String val){
        
    	statusLine = val;
    }

    /**
     * Takes the first Location header, matched case-insensitively, of a 3xx response. setUri
     * overwrites the current uri, so the previous address is lost. After 20 redirects in a row the
     * download fails, as HttpURLConnection does.
     */
    private boolean followRedirect(){

        ResponseHeader[] headers = getResponseHeaders();
        String redirectTo = null;

        for(ResponseHeader h : headers){
            if(h.getName().equalsIgnoreCase("location")){
                redirectTo = h.getValue();
                break;
            }
        }

        if(redirectTo == null || statusLine == null || !statusLine.matches("\\S+ 3\\d\\d.*")){
            redirects = 0;
            return false;
        }

        if(++redirects > 20){
            redirects = 0;
            throw new AppException("Redirecionamentos demais");
        }

        setUri(redirectTo);
        return true;
    }

    private DownloadListener getListener(){
    	
    	return this.listener;
    }

    /**
     * Inicia o download através do método HTTP informado, mas não completa o download
     * <br />
     * Starts the download through the informed HTTP method, but does not complete the download
     * 
     */
    private class Connection{
    	
    	private URLConnection connection;

        /**
         * openConnection only builds the URLConnection. No traffic happens until output is written
         * or headers are read.
         */
        public Connection() {

            openPlainConnection();

            logDebug(String.format("Connecting: %s", getConnection().getURL().toString()));
        }

        private void setConnection(URLConnection connection){

            this.connection = connection;
        }

        private void openPlainConnection(){
            URLConnection connection = null;

            try {
                connection = buildUrl().openConnection();
            }
            catch (IOException e) {
                throw new AppException(e.getMessage());
            }

            setConnection(connection);
        }
        
        /**
         * getHeaderFields connects if not already connected. The entry with a null key is the
         * status line. Repeated values are joined with ';'.
         */
        private ResponseHeader[] readHeaders(){
            
    		Map<String, List<String>> headerFields = getConnection().getHeaderFields();
    		ArrayList<ResponseHeader> result = new ArrayList<>();
    		
    		if(headerFields != null){
    			for(Map.Entry<String, List<String>> e : headerFields.entrySet()){

    				if(e.getKey() == null){
    					setStatusLine(TextUtils.join(";", e.getValue()));
    				}
    				else{
                        result.add(new ResponseHeader(e.getKey(), TextUtils.join(";", e.getValue())));
    				}

    			}
    		}
    			
    		return result.toArray(new ResponseHeader[0]);
    	}

        /**
         * Params are joined with '&', giving for example "a=1&b=2". A null encoding falls back to
         * UTF-8, the same as the writer in sendPostBody.
         */
        private String buildBody(){
    	
    		ArrayList<String> result = new ArrayList<String>();
    		
    		String encoding = getEncoding() == null ? "UTF-8" : getEncoding();
    		
    		for(FormParam c : getParams()){
    			
    			try {
    				
    				StringBuilder sb = new StringBuilder();
    				
    				if(c.getName() != null && c.getName().length() > 0){

    					sb.append(c.isEncode() ? URLEncoder.encode(c.getName(), encoding) : c.getName());
        				sb.append("=");
    				}
					
    				sb.append(c.isEncode() ? URLEncoder.encode(c.getValue().toString(), encoding) : c.getValue());
    				
    				result.add(sb.toString());
    				
    			} catch (UnsupportedEncodingException e) {
					throw new AppException(e.getMessage(), e.getStackTrace());
				}
    		}
    		
    		return TextUtils.join("&", result);
        }

        private URL buildUrl(){
        	
        	if(getUri() == null){ 
        		throw new AppException("Campo uri não definido");
        	}
        	
        	URL url = null;

        	try {
                url = new URL(getUri());
			} catch (MalformedURLException e) {
				throw new AppException(e.getMessage(), e.getStackTrace());
			}
        	
        	return url;
        }

        public Connection enableGzip(){

            if(isGzipEnabled()){
                //Init Gzip compression
                getConnection().addRequestProperty("Accept-Encoding", "gzip");
            }

            return this;
        }

        /**
         * Must be the last step of the chain, since reading headers connects.
         */
        public Connection receiveHeaders(){

            //Response headers
            setResponseHeaders(readHeaders());

            logDebug("==Receiving headers==");

            for(ResponseHeader h : readHeaders()){
                logDebug(String.format("%s:%s", h.getName(), h.getValue()));
            }

            return this;
        }

        public Connection sendHeaders(){

            //Request headers
            logDebug("==Sending Headers==");

            for(RequestHeader h : getRequestHeaders()){

                getConnection().addRequestProperty(h.getName(), h.getValue());

                if(isDebug()){
                    logDebug(String.format("%s:%s", h.getName(), h.getValue()));
                }
            }

            return this;
        }

        /**
         * A timeout of 0 or less leaves the platform defaults. A positive value is used for both
         * connect and read.
         */
        public Connection applyTimeouts(){
            //Setting timeouts
            if(getTimeout() > 0){

                getConnection().setConnectTimeout(getTimeout());
                getConnection().setReadTimeout(getTimeout());

            }

            return this;
        }

        /**
         * A non-POST request must carry no params, or this throws. setDoOutput has to come before
         * getOutputStream.
         */
        public Connection sendPostBody(){

            if(getMethod() != HttpMethod.POST){

                if(getParams().size() > 0){
                    throw new AppException("Método não é post, mas passou parâmetros post");
                }

                return this;
            }

            if(getParams().size() > 0 && isDebug()) {
                //Post parameters
                logDebug("==Post params==");

                for (FormParam c : getParams()) {
                    logDebug(String.format("%s:%s", c.getName(), c.getValue()));
                }
            }

            try {
                getConnection().setDoOutput(true);                        
                OutputStream out = getConnection().getOutputStream();

                BufferedWriter bufferedWrite = new BufferedWriter(new OutputStreamWriter(out, getEncoding() == null ? "UTF-8" : getEncoding()));
                bufferedWrite.write(buildBody());
                bufferedWrite.flush();
                bufferedWrite.close();

                out.close();                    

            } catch (Exception e2) {
                throw new AppException(e2.getMessage());
            }

            return this;
        }

        public URLConnection getConnection(){

            return connection;
        }
    }

    /**
     * Execute the connection and returns a String with the result
     * <br />
     * Executa a conexão e retorna uma String com o resultado
     * 
     * @return String with the result
     * @return String com o resultado
     */
    public String downloadString2(){

        setResultType(ResultType.STRING);

        logDebug("Method downloadString");

        boolean hasListener = getListener() != null;

        URLConnection connection = null;
        InputStream               is = null;
        InputStreamReader       isr = null;
        BufferedReader            br = null;
        String                   result = "";
        long prevTotal = 0;
        long total = 0;

        try {

            // This order matters. Timeouts, Accept-Encoding, headers and the POST body must all be
            // set before receiveHeaders reads the header fields, because reading them connects,
            // and a URLConnection rejects request properties and output once it is connected.
            connection = new Connection().applyTimeouts()
                                          .enableGzip()
                                          .sendHeaders()
                                          .sendPostBody()
                                          .receiveHeaders()
                                          .getConnection();

            // A 3xx with a Location header restarts the whole download against the new uri, after
            // the old response is closed. The POST body is sent again, and the outer call returns
            // before onStart or onComplete fires.
            if(followRedirect()){
                connection.getInputStream().close();
                return downloadString2();
            }

            // Content-Length is -1 when the server does not send it. Progress percent then stays
            // 0.
            total = connection.getContentLength();
            setContentLength(total);

            logDebug(String.format("Total de bytes a receber: %d", total));

            boolean isGzipEncoded = isGzipEncoded(connection.getContentEncoding());

            if(hasListener){
                getListener().onStart(this, new ConnectEvent(getContentLength(), null));
            }

            is = isGzipEncoded && isGzipEnabled() ? new GZIPInputStream(connection.getInputStream()) : connection.getInputStream();

            // The stream is unzipped only when the server declared gzip and gzip is enabled.
            // Otherwise the raw stream is read as is.
            if(isGzipEncoded && isGzipEnabled()){
                logDebug("Servidor aceitou Gzip");
            }
            else{
                logDebug("Servidor rejeitou Gzip");
            }

            // A charsetOverride always wins. With no charset at all, the reader uses the platform
            // default.
            String charset = resolveCharset(connection.getContentType());
            isr = charset != null ? new InputStreamReader(is, charset) : new InputStreamReader(is);

            String line = "";

            br = new BufferedReader(isr, 8192);

            StringBuilder sb = new StringBuilder();
            boolean first = true;

            // readLine strips the terminators and lines are rejoined with a single newline, so a
            // CRLF becomes a newline and a trailing line break is dropped.
            while((line = br.readLine()) != null){

                if(first == false){
                    sb.append("\n");
                    sb.append(line);
                }
                else{
                    sb.append(line);
                    first = false;
                }

                // This counts characters in the builder, including the inserted line breaks, not
                // bytes read. It is compared against a Content-Length in bytes, so the two can
                // disagree for compressed or multibyte bodies.
                long received = sb.length();

                // Progress is reported only when the length grew. An empty line after the first
                // still adds a newline, so it counts as growth.
                if(hasListener && received != prevTotal){
                    //New bytes received
                    setDownloadedBytes(received);
                    getListener().onProgress(this, new ProgressEvent(getContentLength(), received, null));
                    prevTotal = received;
                }

            }

            result = sb.toString();


        } catch (Exception e) {
            // The flag works in reverse of its name. When throwOnError is false the error is
            // rethrown as AppException; when true it is only printed, and the method returns the
            // empty string.
            if(!isThrowOnError()){
                throw new AppException(e.getMessage(), e.getStackTrace());
            }
            else{
                e.printStackTrace();
            }
        }  
        finally{

            if(br != null){
                try {
                    br.close();
                }
                catch (Exception e) {
                    // ignored
                }
            }

            if(is != null){
                try{
                    is.close();
                }
                catch(Exception e){
                    // ignored
                }
            }

        }

        // Only an empty result triggers a retry. That covers an error printed above and also an
        // empty body the server sent on purpose. When throwOnError is false the exception has
        // already left the method, so no retry happens.
        if(getRetryPolicy() != null){

            if(result.length() == 0 && getRetryPolicy().shouldRetry()){
                //Doing a retry attempt

                logDebug("Será realizada uma nova tentativa em " + getRetryPolicy().getDelay() + " milissegundos");

                getRetryPolicy().waitBeforeRetry();

                logDebug("Realizando tentativa #" + getRetryPolicy().getAttempt() + " de " + getRetryPolicy().getMaxAttempts());

                return downloadString2();
            }

        }

        // Retries and redirects return from their own recursive call, so this fires once, from the
        // last attempt. Success means only that the result text is not empty.
        if(hasListener){
            //Complete event
            getListener().onComplete(this, new DownloadCompleteEvent(total, new ResultString(result), result.length() > 0, null));
        }

        return result;
    }

	private boolean isGzipEnabled() {
		return this.gzipEnabled;
	}

    private boolean isDebug(){
    	return this.debug;
    }

    public HttpMethod getMethod(){
        return method;
    }

    private ArrayList<FormParam> getParams(){

        return this.params;
    }

    private int getTimeout(){

        return this.timeout;
    }

    private String getEncoding() {
        return encoding;
    }

    private RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    private String getCharsetOverride(){
        return charsetOverride;
    }

    private long getContentLength(){
        return this.contentLength;
    }
    
    private boolean isThrowOnError(){
        return this.throwOnError;
    }

}
