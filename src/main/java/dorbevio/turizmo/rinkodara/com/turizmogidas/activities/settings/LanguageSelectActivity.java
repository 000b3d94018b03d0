/*
 * Lets the user choose the app's content language and reloads all data in that language. When the
 * build lists only one language, onCreate skips the picker and loads that language at once.
 * Otherwise it shows a list of languages, and each row carries its language tag, which
 * onClickLangButton reads from the clicked view. Both paths end in runDataLoadingApiCalls, which
 * wipes the local database, downloads general data, routes and points of interest for the tag, and
 * on success switches the locale and restarts into the default screen. Without network, a
 * NoInternetDialog repeats the same call each time it is retried.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.LanguageModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.MultiRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class LanguageSelectActivity extends BaseActivity {

    private static final String TAG = "LanguageSelectActivity";
    private LanguageRecyclerAdapter mLanguageListAdapter;
    /**
     * Read from the launching intent; when true, the current tag passed to the adapter is blank
     * instead of the user's saved tag.
     */
    boolean fromLaunchScreen = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        expandThroughCutouts(); forcePortraitModeOnSmallScreens();

        // With a single configured language there is nothing to pick, so no layout is set and the
        // early return skips building the list.
        if(BuildConfig.LANGS.length==1){
            autoLoadSingleLanguage();
            return;
        }

        setContentView(R.layout.language_select_act);
        final List<LanguageModel> languageList = LanguageModel.getLanguageList(this);

        fromLaunchScreen =  getIntent().getBooleanExtra("fromLaunchScreen",false);
        // On the launch screen the adapter compares rows against an empty string rather than the
        // saved language, which decides which row is highlighted.
        String currLangTag = fromLaunchScreen ? "" : App.user.getUserLangTag();

        final RecyclerView recyclerView = findViewById(R.id.languageRecycler);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(LanguageSelectActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        mLanguageListAdapter = new LanguageRecyclerAdapter(languageList, currLangTag);
        recyclerView.setAdapter(mLanguageListAdapter);
    }

    /**
     * Checks connectivity again on every dialog retry, so it calls itself repeatedly until the
     * network is available and the load starts.
     */
    private void autoLoadSingleLanguage(){
        Log.d(TAG, "autoLoadSingleLanguage");
        if(InternetState.isNetworkAvailable(getApplicationContext())){
            runDataLoadingApiCalls(BuildConfig.LANGS[0]);
        }else {
            NoInternetDialog dialog = new NoInternetDialog();
            dialog.setTryCallback(() -> {
                autoLoadSingleLanguage();
            });
            dialog.show(getFragmentManager(), "NoInternetDialog");
        }
    }


    public void onClickLangButton(View view) {
        Log.d(TAG, "onClickLangButton()");
        final String langTag = (String) view.getTag();
        // Declines only when the tag matches and the "db_ready" flag is 1; if that flag is not 1,
        // choosing the current language again still reloads everything.
        if(App.user.getUserLangTag().equals(langTag) && App.user.getUserPrefValue("db_ready") == 1){
            Toast.makeText(getApplicationContext(), R.string.lang_selected_same, Toast.LENGTH_SHORT).show();
        }else {

            FAnalytics.logSelectLanguage(this, langTag);

            if(InternetState.isNetworkAvailable(getApplicationContext())){
                runDataLoadingApiCalls(langTag);
            }else {
                NoInternetDialog dialog = new NoInternetDialog();
                dialog.setTryCallback(() -> {
                    // The retry re-enters with the same view, so the tag, the same-language check
                    // and the analytics event all run again.
                    onClickLangButton(view);
                });
                dialog.show(getFragmentManager(), "NoInternetDialog");
            }
        }
    }


    public void runDataLoadingApiCalls(final String langTag){
        Log.d(TAG, "runDataLoadingApiCalls() for lang: "+langTag);
        // Both callbacks receive this spinner view and remove it, one on success and one on
        // failure.
        final View spinner = Loader.display(this);
        // The database is deleted before any download starts, so the data saved afterwards comes
        // only from the responses for langTag.
        DbHelper.deleteDatabase(this);
        Log.d(TAG, "DB VERSION after delete: "+DbHelper.getDb().getVersion());
        MultiRequest multiRequest = new MultiRequest();

        multiRequest.setRequestLangCode(langTag);
        multiRequest.setExecuteSave(true);
        // The three registered functions run together as one multi-request in langTag, and a
        // single callback reports the result.
        multiRequest.registerRequest(BaseRequest.FUNCTION_GET_GENERAL_DATA);
        multiRequest.registerRequest(BaseRequest.FUNCTION_GET_ROUTE_LIST);
        multiRequest.registerRequest(BaseRequest.FUNCTION_GET_POI_LIST);
        try {
            final Activity activity = this;
            multiRequest.executeMultiRequest(new BaseRequest.onAPICallCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    Log.d(TAG, "onFilePrepared()");
                    // Locale and the "db_ready" flag change only here, after the whole
                    // multi-request succeeds; on failure neither is touched.
                    LocaleHelper.setLocale(getApplicationContext(), langTag);
                    App.user.setUserPrefValue("db_ready", 1);
                    Loader.remove(activity, spinner);
                    // Runs before the new screen is started, so that screen does not reuse holders
                    // filled before the language change.
                    App.resetPermanentDataHolders();
                    Intent intent = new Intent(getApplicationContext(), Utils.defaultActionClass());
                    // The new screen starts a fresh task, so no screen showing the old language stays behind it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                @Override
                public void onFailure(ErrorModel error) {
                    Log.d(TAG, "onFailure()");
                    Loader.remove(activity, spinner);
                    // Passes lang_select_cant_update as the default message id to
                    // getHumanMessageId, and the toast shows the id it returns.
                    int resId = error.getHumanMessageId(R.string.lang_select_cant_update);
                    Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // --- Recycler ---

    private class LanguageRecyclerAdapter extends RecyclerView.Adapter<LanguageRecyclerAdapter.ViewHolder> {
        /**
         * Languages in display order; mCurrLangTag is either the user's saved tag or the blank
         * launch-screen value from onCreate.
         */
        private final List<LanguageModel> mLanguages;
        private final String mCurrLangTag;

        public LanguageRecyclerAdapter(List<LanguageModel> mLanguages, String currLangTag) {
            this.mLanguages = mLanguages;
            this.mCurrLangTag = currLangTag;
        }

        @Override
        public LanguageRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.language_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int index) {
            LanguageModel lang = mLanguages.get(index);
            // This tag on the row's root view is the string onClickLangButton reads back when the
            // row is clicked.
            holder.mMainView.setTag(lang.getLangTag());
            holder.mLabelView.setText(lang.getLangName());
            holder.mFlagImage.setImageDrawable(mLanguages.get(index).getFlagDrawable());
            // Only the row whose tag equals mCurrLangTag gets the active background and text
            // colour.
            if(lang.getLangTag().equals(mCurrLangTag))
                {
                holder.mMainView.setBackgroundResource(R.drawable.button_primary_active);
                holder.mLabelView.setTextColor(getResources().getColor(R.color.button_primary_active_text));
            }
        }

        @Override
        public int getItemCount() {
            return mLanguages.size();
        }

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout mMainView;
            private CircleImageView mFlagImage;
            private TextView mLabelView;

            public ViewHolder(LinearLayout v) {
                super(v);
                mMainView = v;
                mFlagImage = mMainView.findViewById(R.id.flagImage);
                mLabelView = mMainView.findViewById(R.id.titleLabel);
            }
        }
    }
}
