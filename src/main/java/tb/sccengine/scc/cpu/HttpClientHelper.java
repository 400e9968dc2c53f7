package tb.sccengine.scc.cpu;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class HttpClientHelper {
    /**
     * 以POST方式向指定URL发送已编码的数据
     *
     * @param urlString
     *            请求url
     * @param data
     *            提交的参数，如：orderid=78&orderprice=20.00
     * @return 返回服务器响应内容
     * @throws IOException
     *             当IO操作错误时抛出异常
     */
    private static String postForm(String urlString, String data) throws IOException {
        // Returns an empty string for any status other than 200, since the body is read only in
        // that case. Lines are appended with their terminators dropped, so a reply made of the
        // lines a and b comes back as ab.
        HttpURLConnection conn = null;
        PrintWriter pw = null;
        BufferedReader br = null;
        String line = null;
        StringBuffer temp = new StringBuffer();

        URL url = new URL(urlString);
        conn = (HttpURLConnection) url.openConnection();

        // 设置通用的请求属性
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Content-Length is taken from the character count of data, which matches the bytes
        // written for already-encoded ASCII form data such as orderid=78&orderprice=20.00.
        conn.setRequestProperty("Content-Length", String.valueOf(data.length()));

        // 得到请求的输出流对象
        pw = new PrintWriter(conn.getOutputStream());

        pw.write(data);
        pw.flush();
        // Closing the writer completes the request body before getResponseCode, which sends the
        // request and waits for the status line.
        pw.close();

        if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
            // 获取URL的响应内容
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while ((line = br.readLine()) != null) {
                temp.append(line);
            }
        }

        conn.disconnect();
        return temp.toString();
    }

    /**
     * Handles its checked exceptions itself: on a malformed URL, a TLS setup failure or any IO
     * error it returns code -1 with the exception message as the body, and that message may be
     * null.
     */
    public final HttpResult fetch(String src) {
        HttpResult result = new HttpResult();
        StringBuffer urlString = new StringBuffer(src);
        HttpURLConnection urlConnection = null;

        try {
            boolean isHttps = false;
            String urlText = urlString.toString();
            if (urlText.startsWith("https://")) {
                isHttps = true;
            } else if (urlText.startsWith("http://")) {
                isHttps = false;
            } else {
                urlString.insert(0, "http://");
                isHttps = false;
            }

            URL url = new URL(urlString.toString());
            if (isHttps) {
                // Default trust managers and hostname verification
                SSLContext sc = SSLContext.getInstance("TLS");
                // Null arguments make the context use the platform's default key managers, trust
                // managers and random source.
                sc.init(null, null, null);
                // This replaces the process-wide default factory, so it applies to every
                // HttpsURLConnection opened afterwards, not only this one.
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            }

            if (isHttps) {
                urlConnection = (HttpsURLConnection) url.openConnection();
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setConnectTimeout(2000);
            urlConnection.setReadTimeout(2000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            BufferedReader reader = null;
            StringBuffer buffer = new StringBuffer();
            String line = null;

            // getInputStream throws IOException for error statuses such as 404. Those responses
            // therefore reach the IOException handler and are reported as -1 rather than with
            // their HTTP code.
            reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            /* 读取服务器端返回的内容 */
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();

            Log.e("scc",buffer.toString());
            // Read only after the body, so the status stored here is always one whose body could
            // be read.
            result.code = urlConnection.getResponseCode();
            result.body = buffer.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result.code = -1;
            result.body = e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result.code = -1;
            result.body = e.getMessage();
        } catch (KeyManagementException e) {
            e.printStackTrace();
            result.code = -1;
            result.body = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            result.code = -1;
            result.body = e.getMessage();
        } finally {
            // Runs on success and on failure alike, releasing the connection whenever one was
            // opened.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    private static void warmUp() {
    }

}
