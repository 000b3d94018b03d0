/*
 * Counts the success and failure callbacks of a batch of MediaModel cache operations and reports
 * progress through abstract hooks that subclasses supply. The expected total must be set, through
 * the constructor or setTotalCallbacks, before callbacks arrive, because each callback compares
 * the finished count against it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;

public abstract class CacheListCallback implements MediaModel.CacheCallback
{
    private int totalCallbacks = 0;
    private int finished  = 0;
    private int success  = 0;
    private static final String TAG = "CacheListCallback";

    public CacheListCallback()
    {

    }

    public CacheListCallback(int totalCallbacks)
    {
        this.totalCallbacks = totalCallbacks;
    }

    public void setTotalCallbacks(int totalCallbacks)
    {
        Log.d(TAG, "setTotalCallbacks() : " + totalCallbacks);
        this.totalCallbacks = totalCallbacks;
    }

    @Override
    public void onSuccess()
    {
        this.finished++;
        this.success++;
        this.checkIfFinished();
    }

    @Override
    public void onFailure(int errorCode)
    {
        this.finished++;
        this.checkIfFinished();
    }

    /**
     * Before the last callback, onProgressChange gets the finished count and a rounded percent,
     * e.g. 1 of 3 gives 33.33 and then 33. On the last one, onFinished gets 0 only if every
     * callback succeeded, else ERROR_OTHER, plus an unrounded success rate such as 75.0 for 3 of
     * 4.
     */
    private void checkIfFinished()
    {
        if (this.finished == this.totalCallbacks)
        {
            Log.d(TAG, "ALL FINISHED");

            // all callbacks finished
            this.onFinished(this.success == this.totalCallbacks ? 0 : MediaModel.ERROR_OTHER, (float) this.success / this.totalCallbacks * 100);
        }
        else
            {
            Log.d(TAG, "FINISHED: " + this.finished + " / " + this.totalCallbacks);

            // not all are finished - update progress bar
            float percent = (float) this.finished / this.totalCallbacks * 100;

            percent = Math.round(percent);

            this.onProgressChange(this.finished, percent);
        }
    }

    public abstract void onStarted();
    public abstract void onFinished(int errorCode, float successRate);
    public abstract void onProgressChange(int finished, float progress);
}
