/*
 * Holds one news entry and an error code as LiveData and fills one of them from a FirestoreHandler
 * lookup by id. Both LiveData are created lazily by their getters.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.FirestoreHandler;

public class NewsDetailViewModel extends ViewModel {
    private static final String TAG = NewsDetailViewModel.class.getSimpleName();

    public MutableLiveData<NewsModel> newsModel;
    public LiveData<NewsModel> getNewsModel(){
        if(newsModel == null)
            newsModel = new MutableLiveData<>();
        return newsModel;
    }

    public MutableLiveData<Integer> error;
    public LiveData<Integer> getError() {
        if (error == null)
            error = new MutableLiveData<>();
        return error;
    }

    private Integer ERROR_NEWS_NOT_FOUND = 1;

    /**
     * A null model is reported as error code 1; the callback writes into fields created only by
     * the getters, so those must have been called before it fires.
     */
    public void loadEntry(String newsId) {
        FirestoreHandler.getNewsEntry(newsId, (model) -> {
            Log.d(TAG, "loadNews.onReceived()");
            if (model == null)
                error.setValue(ERROR_NEWS_NOT_FOUND);
            else
                newsModel.setValue(model);
        });
    }
}
