/*
 * Sends HTTP GET or POST requests on a new background thread through one static Apache HttpClient
 * and delivers the response body as a string to a ResultCallback on the thread that called
 * sendRequest. sendRequest builds the URI, creates a ResultHandler and starts a RequestTask. The
 * task picks executeGet or executePost, turns any Throwable into a JSON error string with res_code
 * 0, and posts the result in a Bundle under "json_rsp". Parameters arrive as parallel name and
 * value lists, and values must be at least as long as params.
 */
package com.brivolix.app.util.http;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequestClient {
    /**
     * Static and shared: every new instance or resetClient call replaces the client for all
     * instances, shutting down the one before.
     */
    private static HttpClient httpClient = null;
    private static String userAgent = "(SampleAppAndroid examplesoft Android " +
            Build.VERSION.RELEASE + ";)";

    /**
     * Builds a client with a 5000 ms connect timeout (no read timeout is set) and a thread-safe
     * pooled connection manager for http on port 80 and https on port 443, so concurrent
     * RequestTask threads can share it.
     */
    public HttpRequestClient() {

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 5000);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        // The previous client's connections are shut down before the static field is overwritten,
        // which can break requests still running on it from other instances.
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        httpClient = new DefaultHttpClient(cm, params);
    }

    /**
     * Rebuilds the shared client with the constructor's settings; the new DefaultHttpClient has
     * its own empty cookie store, so cookies from earlier responses are no longer sent.
     */
    public void resetClient() {
        // Relaxes StrictMode for the calling thread, which allows network use on the main thread
        // on API levels above Gingerbread.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);
        }

        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }

        final HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 5000);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        httpClient = new DefaultHttpClient(cm, params);
    }

    /**
     * Appends each params[i]=values[i] pair as an encoded query parameter to the caller's builder,
     * so a path of "/api" with params ["id"] and values ["5"] becomes "/api?id=5". The body lines
     * are then joined.
     */
    private String executeGet(Uri.Builder builder, ArrayList<String> params,
                              ArrayList<String> values)
            throws IOException {
        StringBuilder result = new StringBuilder();

        //1. get params
        for (int i = 0; i < params.size(); i++) {
            builder.appendQueryParameter(params.get(i), values.get(i));
        }

        //2. construct GET
        HttpGet request = new HttpGet(builder.build().toString());
        // This changes the verifier on the default SSL socket factory instance, the same one
        // registered for https in the client, so it applies to every https request made through
        // it.
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        // The literal part of the template has no format specifiers, so the five empty arguments
        // go unused and the header is the string as built.
        request.setHeader("User-Agent", String.format(userAgent, "", "", "", "", ""));
        //3. execute GET
        HttpResponse response = httpClient.execute(request);
        // A response without an entity yields "" rather than null and skips the cookie logging.
        if (response.getEntity() == null)
            return "";

        // print cookies
        for (Cookie c : ((AbstractHttpClient) httpClient).getCookieStore().getCookies())
            System.out.println(c.getName() + ",path=" + c.getPath() + ",domain=" + c.getDomain() + ",expires=" + c.getExpiryDate());

        // 4. return response as string
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                response.getEntity().getContent()));
        String line = null;
        try {
            // readLine drops line terminators, so a body "a\nb" comes back as "ab"; the reader
            // uses the platform default charset because none is given.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } finally {
            // Closing the body releases the pooled connection, also when reading fails.
            reader.close();
        }
        return result.toString();
    }

    /**
     * Parameters travel in the body, not the URL. The whole response is read as UTF-8 by
     * EntityUtils, which consumes the entity and frees the pooled connection.
     */
    private String executePost(Uri.Builder builder, ArrayList<String> params,
                               ArrayList<String> values) throws IOException {
        //1. construct POST
        HttpPost request = new HttpPost(builder.toString());

        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        request.setHeader("User-Agent", String.format(userAgent, "", "", "", "", ""));
        // This is a header literally named charset; the body's encoding comes from the entities
        // below, each built with UTF-8.
        request.addHeader("charset", HTTP.UTF_8);
        // A single "imageUpload_" name anywhere switches the whole request to multipart, so every
        // other pair becomes a UTF-8 text part instead of a form-encoded field.
        boolean isMultipart = false;
        for (String para : params) {
            if (para.startsWith("imageUpload_")) {
                isMultipart = true;
                break;
            }
        }
        if (isMultipart) {
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8));
            for (int i = 0; i < params.size(); i++) {
                if (params.get(i).startsWith("imageUpload_")) {
                    String mimeType = "image/jpg";
                    // The value is read as a local file path and always labelled image/jpg; a
                    // missing file fails with an IOException during execute, which RequestTask.run
                    // reports as the error JSON.
                    FileBody bin = new FileBody(new File(values.get(i)), mimeType);
                    reqEntity.addPart(params.get(i), bin);
                } else {
                    StringBody bin = new StringBody(values.get(i), Charset.forName(HTTP.UTF_8));
                    reqEntity.addPart(params.get(i), bin);
                }
            }
            request.setEntity(reqEntity);
        } else {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            for (int i = 0; i < params.size(); i++) {
                list.add(new BasicNameValuePair(params.get(i), values.get(i)));
            }
            // Encodes as UTF-8 with spaces as plus signs, e.g. name "q" and value "a b" give the
            // body "q=a+b".
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, HTTP.UTF_8);
            request.setEntity(entity);
        }

        //2. execute POST
        HttpResponse response = httpClient.execute(request);
        // return response as string
        String sResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

        // print cookies
        for (Cookie c : ((AbstractHttpClient) httpClient).getCookieStore().getCookies())
            System.out.println(c.getName() + ",path=" + c.getPath() + ",domain=" + c.getDomain() + ",expires=" + c.getExpiryDate());
        return sResult;
    }

    /**
     * Returns at once; the result arrives later through cbk. It must be called on a thread with a
     * Looper, because ResultHandler uses Handler's no-argument constructor, which throws
     * otherwise. A null useGet fails on unboxing inside the task's try and comes back as the error
     * JSON.
     */
    public void sendRequest(String uri, ResultCallback<String> cbk,
                            final ArrayList<String> params, final ArrayList<String> values, final Boolean useGet) {
        //0.构造URI
        Uri.Builder builder = new Uri.Builder();
        // The string is taken as an already encoded path and not escaped again; executeGet adds
        // the query later.
        builder.encodedPath(uri);
        System.out.println(builder.toString());

        //1.执行网络操作
        //首先把callback传入handler，结果交回创建handler的线程处理
        ResultHandler h = new ResultHandler(cbk);
        // Each call starts its own thread, and the lists are held by reference, so changing them
        // after this call can change the request.
        Thread requestThread = new Thread(new RequestTask(builder, params, values, useGet, cbk, h));
        requestThread.start();
    }

    /**
     * Receives the raw body, "" for a GET response without an entity, or the failure JSON built in
     * RequestTask.run.
     */
    public interface ResultCallback<T> {
        public void onResult(T result);
    }

    /**
     * Static, so it keeps no reference to an outer HttpRequestClient; it is bound to the Looper of
     * the thread that constructs it, and handleMessage runs there.
     */
    public static class ResultHandler extends Handler {
        ResultCallback<String> cbk;

        public ResultHandler(ResultCallback<String> cbk) {
            super();
            this.cbk = cbk;

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //取出消息数据，并直接回调处理
            Bundle bundle = msg.getData();
            // The key must match the one written in RequestTask.run.
            String rsp = bundle.getString("json_rsp");
            this.cbk.onResult(rsp);
        }
    }

    /**
     * An inner class because run calls the outer instance's executeGet and executePost; any
     * Handler that reads "json_rsp" from the message data can receive its result.
     */
    public class RequestTask implements Runnable {
        Uri.Builder builder;
        ArrayList<String> params;
        ArrayList<String> values;
        Boolean useGet;
        Handler handler;
        ResultCallback<String> callback;

        public RequestTask(Uri.Builder builder, ArrayList<String> params,
                           ArrayList<String> values, Boolean useGet,
                           HttpRequestClient.ResultCallback<String> callback,
                           Handler handler) {
            super();
            this.builder = builder;
            this.params = params;
            this.values = values;
            this.useGet = useGet;
            this.callback = callback;
            this.handler = handler;
        }

        //在这里执行网络操作
        @Override
        public void run() {
            String response = "";
            try {
                if (useGet)
                    response = executeGet(this.builder, this.params, this.values);
                else
                    response = executePost(this.builder, this.params, this.values);
            } catch (Throwable r) {
                // Catching Throwable means errors are reported too, so the handler always gets a
                // message. JSON.toJSONString quotes and escapes the text, so a message such as a"b
                // still gives valid JSON, and a null message shows as "(null)".
                response = "{\"res_code\":0, \"res_msg\":" + JSON.toJSONString("连接服务器失败,请检查网络(" + r.getMessage() + ")") + "}";
            }
            System.out.println(response);
            //通过handler把结果交回创建它的线程
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("json_rsp", response);
            msg.setData(bundle);
            // The message is queued on the handler's Looper, so the callback runs on that thread,
            // not on this worker thread.
            handler.sendMessage(msg);
        }
    }
}
