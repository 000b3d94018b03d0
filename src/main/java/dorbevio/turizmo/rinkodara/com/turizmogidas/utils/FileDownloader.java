/*
 * Downloads one file over HTTP on a background thread, saves it in the app's external files folder
 * and reports the outcome to the callback given to the constructor. onPreExecute runs first and
 * acquires a partial wake lock. onPostExecute releases it after a normal run, and onCancelled
 * releases it after a cancel. doInBackground returns null on success or an error text.
 * onPostExecute turns null into onSuccess and any text into onFailure. A percentage is published
 * while bytes are copied.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.FileDataModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader extends AsyncTask<FileDataModel, Integer, String> {
  private static final String TAG = "FileDownloader";
  /**
   * May be null, in which case onPostExecute only logs the result.
   */
  private MediaModel.CacheCallback dlCallback;
  /**
   * Created and acquired in onPreExecute, so it is set before either release path can run.
   */
  private PowerManager.WakeLock mWakeLock;


  public FileDownloader(MediaModel.CacheCallback callback) {
    dlCallback = callback;
  }


  /**
   * Uses only args[0] and works in three stages: parse the URL, open the connection, then copy the
   * stream to disk. A failure in any stage returns a text instead of null.
   */
  @Override
  protected String doInBackground(FileDataModel... args){
    int count;
    URL sourceUrl;
    String fileName;

    InputStream input = null;
    OutputStream output = null;
    HttpURLConnection connection = null;

    long total = 0;
    int fileLength;

    try {
      // Text that is not a valid URL throws MalformedURLException here and ends the task with "No
      // URLs found".
      sourceUrl = new URL(args[0].getSourceURL());
      fileName = args[0].getFileName();
    } catch (MalformedURLException e) {
      e.printStackTrace();
      return "No URLs found";
    }



    try {
      boolean mustRedirect = false;

        connection = (HttpURLConnection) sourceUrl.openConnection();

        // Asking for the response code sends the request, so the status is known before any body
        // is read.
        final int responseCode = connection.getResponseCode();
        Log.d(TAG, "HTTP connection status: " + responseCode);

        // follow a single redirect, fail on any other non-OK status
        if (responseCode != HttpURLConnection.HTTP_OK){
          if (
              (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) ||
              (responseCode == HttpURLConnection.HTTP_MOVED_PERM) ||
              (responseCode == HttpURLConnection.HTTP_SEE_OTHER)){
            mustRedirect = true;
          }else{
            return "Server returned HTTP " + connection.getResponseCode()
                + " " + connection.getResponseMessage();
          }
        }

        // The new connection is built from the Location header of the first response. A missing
        // header makes new URL fail, and the catch below returns that exception's text.
        if (mustRedirect){
          String redirectLocation = connection.getHeaderField("Location");

          URL redirectUrl = new URL(redirectLocation);
          connection = (HttpURLConnection) redirectUrl.openConnection();
          Log.d(TAG, "Following redirect to URL : " + redirectLocation);
        }

      // Has no effect on a connection that getResponseCode already opened. It opens the connection
      // when a redirect replaced it.
      connection.connect();


      // might be -1: server did not report the length
      fileLength = connection.getContentLength();

      input = connection.getInputStream();

    } catch (Exception e) {
      Log.d(TAG, "ERROR getting file from URL: "+e.getMessage());
      return e.toString();
    }

    String filePath = App.getExternalFilesDir() + "/" + fileName;
    Log.d(TAG, "doInBackground() -> Saving file: " + filePath);


    try {
      // Canonical paths resolve ".." and links, so a file name such as "../x" that ends up outside
      // the folder fails here before any file is created.
      if (!isInsideFolder(App.getExternalFilesDir() + "/", filePath)) {
        throw new IOException("File name points outside download folder: " + fileName);
      }
      output = new FileOutputStream(filePath);
      byte data[] = new byte[4096];
      total = 0;

      // Copies in chunks of up to 4096 bytes until read returns -1 at end of stream.
      while ((count = input.read(data)) != -1) {
        // allow canceling
        if (isCancelled()) {
          input.close();
          break;
        }
        total += count;
        // publishing the progress....

        if (fileLength > 0) // only if total length is known
          publishProgress((int)(total*100/fileLength));

        output.write(data, 0, count);
      }
    } catch (Exception e) {
      Log.d(TAG, "ERROR saving output: "+e.getMessage());
      return e.toString();
    } finally {
      // Runs on both success and error paths, and errors while closing are ignored so the
      // connection is still disconnected.
      try {
        if (output != null)
          output.close();
        if (input != null)
          input.close();
      } catch (IOException ignored) {
      }

      if (connection != null)
        connection.disconnect();
    }
    return null;
  }

  /**
   * The separator is appended so that a base of "/a/files" does not accept "/a/files2/x" as a
   * plain prefix match would.
   */
  private static boolean isInsideFolder(String folder, String path) throws IOException {
    String base = new File(folder).getCanonicalPath();
    String target = new File(path).getCanonicalPath();
    if (!base.endsWith(File.separator)) base += File.separator;
    return target.startsWith(base);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    PowerManager pm = (PowerManager) App.getAppContext().getSystemService(Context.POWER_SERVICE);
    // A partial wake lock keeps the CPU running during the download; it is released in
    // onPostExecute, or in onCancelled when the task was cancelled.
    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
    mWakeLock.acquire();
  }

  @Override
  protected void onProgressUpdate(Integer... progress) {
    super.onProgressUpdate(progress);


  }

  @Override
  protected void onCancelled(String result) {
    // Keeps the lock from staying held when the task ends by cancellation.
    mWakeLock.release();
  }

  @Override
  protected void onPostExecute(String result) {
    // Released before the callback runs, so a failing callback cannot leave the CPU lock held.
    mWakeLock.release();
    Log.d(TAG, "onPostExecute finished: "+result);

    if (dlCallback != null){
      if (result == null) {
        dlCallback.onSuccess();
      }else{
        Log.d(TAG, "onPostExecute ERROR unknown: "+result);
        // Every error text is reported with the same failure code.
        dlCallback.onFailure(MediaModel.ERROR_OTHER);
      }
    }


  }
}
