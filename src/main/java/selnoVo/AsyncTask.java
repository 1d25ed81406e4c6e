/*
 * Sends one form-encoded POST and reports the outcome through one of two listeners; run blocks on
 * the network, so it is given to a thread rather than called from the game loop. The constructor
 * only stores the request and the listeners. run writes the body and reads the reply only on HTTP
 * 200. Any other status or any exception leaves the body null, so exactly one listener is called
 * per run.
 */
package selnoVo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.ResponseListener;

// Posts postData to url on its own thread; the body goes to success, null to failed.
public class AsyncTask implements Runnable {
    private String postData;
    private String url;
    private ResponseListener success;
    private ResponseListener failed;

    public AsyncTask(String postData, String url, ResponseListener success, ResponseListener failed) {
        this.postData = postData;
        this.url = url;
        this.success = success;
        this.failed = failed;
    }

    public void run() {
        byte[] body = null;
        try {
            HttpConnection conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.openOutputStream();
            // The body goes out as UTF-8 bytes; a null postData throws here and ends in the catch,
            // so failed is called.
            os.write(postData.getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                InputStream is = conn.openInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int n;
                byte[] chunk = new byte[1024];
                // Copies the reply in 1 KB chunks until end of stream, so a reply of any length is
                // kept whole: 2500 bytes takes reads of 1024, 1024 and 452.
                while ((n = is.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                is.close();
                body = buffer.toByteArray();
            }
            conn.close();
        } catch (Exception ex) {
            // Resetting matters when conn.close throws after body was already set: the reply is
            // then reported as a failure, not a success.
            body = null;
        }
        if (body != null) {
            success.onResponse(body);
        } else {
            failed.onResponse(null);
        }
    }
}
