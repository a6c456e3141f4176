/*
 * Sends HTTP requests with HttpURLConnection and parses each reply body as a JSONObject. Three
 * request shapes share the private helpers: a URL-encoded form POST, a plain GET, and a multipart
 * POST of text fields and files. Each public method opens a connection with fixed timeouts and
 * writes any body. read() then picks the normal or error stream by status code and parses it, so a
 * JSON error reply comes back just like a success. Any exception, including a body that is not
 * JSON, is printed and becomes null.
 */
package com.torrorex.aromatus.parserclass;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends a request and reads the reply as a JSONObject: null on any failure. Fields whose value is
 * null are left out.
 */
public class JSONParser {

    /**
     * This marks the start of every multipart part and, with a trailing "--", the end of the body,
     * so no field value or file content may contain it.
     */
    private static final String BOUNDARY = "----AromatusFormBoundary";

    public JSONObject getJSONFromPostUrl(String url, List<NameValuePair> params) {
        try {
            // Builds name=value pairs joined by '&', with both sides URL-encoded in UTF-8. For
            // example, a=1 and b="x y" give "a=1&b=x+y".
            StringBuilder body = new StringBuilder();
            for (NameValuePair pair : params) {
                if (pair.getValue() == null) {
                    continue;
                }
                // The '&' is added only before the second and later pairs, so a skipped null value
                // leaves no stray separator.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // getOutputStream starts the request, so the method, doOutput and headers must all be
            // set before it.
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return read(connection);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject getJSONFromGetUrl(String url) {
        try {
            // GET is HttpURLConnection's default method, so a GET needs only open and read.
            return read(open(url));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A multipart POST of the fields and, unless the path is empty, the file under fileField. */
    public JSONObject getJSONFromFileData(String url, Map<String, String> params, String filePath, String fileField) {
        List<String> filePaths = new ArrayList<>();
        // A null or blank path leaves the list empty, and the multipart body then holds only the
        // fields.
        if (filePath != null && filePath.trim().length() > 0) {
            filePaths.add(filePath);
        }
        return getJSONFromFileData(url, params, filePaths, fileField);
    }

    /** A multipart POST of the fields and of each file, all under fileField. */
    public JSONObject getJSONFromFileData(String url, Map<String, String> params, List<String> filePaths, String fileField) {
        try {
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // Each field becomes its own part: a boundary line, a disposition header naming
                // the field, a blank line, the value written as raw UTF-8, then CRLF.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (String filePath : filePaths) {
                File file = new File(filePath);
                // Every file goes under the same field name. Its filename is the last path
                // component and its content type is octet-stream.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                copy(in, out);
                in.close();
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The boundary followed by "--" ends the multipart body, as the format requires.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            return read(connection);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 seconds to connect and 30 seconds for each read. A timeout throws and becomes
        // null in the public methods.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private JSONObject read(HttpURLConnection connection) throws Exception {
        // For status 400 and above the body is read from the error stream. If that stream is null,
        // copy throws and the caller returns null.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        copy(in, reply);
        in.close();
        connection.disconnect();
        // The body is always decoded as UTF-8, whatever charset the server declares.
        return new JSONObject(reply.toString("UTF-8"));
    }

    private void copy(InputStream in, OutputStream out) throws Exception {
        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
