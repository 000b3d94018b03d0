/*
 * Shows one news entry whose id arrives as an intent extra, or shows a not-found toast and leaves
 * when the id is missing or empty, or when the lookup fails. onCreate hands the id to
 * NewsDetailViewModel, whose loadEntry fills either the news LiveData or the error LiveData. Two
 * observers of the news data fill the views and set up the share menu item, and the error observer
 * triggers the same not-found exit.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class NewsDetailActivity extends BaseActivity {
    private static final String TAG = NewsDetailActivity.class.getSimpleName();

    /**
     * Key shared by getInstance, which writes the id, and onCreate, which reads it back.
     */
    private static String BUNDLE_ID = "id";

    private Menu mOptionsMenu;
    /**
     * Stays null until a model with a non-empty sharable or web URL arrives; the share item is
     * visible and acts only while it is non-null.
     */
    private String sharableUrl = null;

    private NewsDetailViewModel viewModel;

    private ImageView image;
    private TextView name, description, date_startEnd;

    private String newsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.activity_news_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.news_detail_toolbar_title);

        //received intent
        newsId = getIntent().getStringExtra(BUNDLE_ID);
        // The early return skips creating the view model and views, so nothing below runs for a
        // missing id.
        if(newsId == null || newsId.isEmpty()) {
            Log.d(TAG,"newsId: "+newsId);
            newsNotFoundError();
            return;
        }

        //init view model
        viewModel = ViewModelProviders.of(this).get(NewsDetailViewModel.class);
        // The lookup result lands in the view model's news or error LiveData, which
        // initDataObservers subscribes to next.
        viewModel.loadEntry(newsId);

        initViews();
        initDataObservers();
    }

    private void initViews() {
        image = findViewById(R.id.image);
        name = findViewById(R.id.name);
        description = findViewById(R.id.description);
        date_startEnd = findViewById(R.id.date_start_end);

        // Text views stay hidden until the observer finds a non-empty value for them; the image
        // keeps its layout visibility until a model arrives.
        name.setVisibility(View.GONE);
        description.setVisibility(View.GONE);
        date_startEnd.setVisibility(View.GONE);

    }

    private void initDataObservers() {
        viewModel.getNewsModel().observe(this, (NewsModel model) ->{
            Log.d(TAG,"getEvent(): "+model);
            if(model == null)
                return;

            //image
            if(!model.getPhoto().isEmpty()){
                GlideApp.with(this).load(model.getPhoto())
                        .centerCrop().into(image);
                image.setVisibility(View.VISIBLE);
            } else
                image.setVisibility(View.GONE);

            //name
            if(!model.getName().isEmpty()) {
                name.setText(model.getName());
                name.setVisibility(View.VISIBLE);
            }

            //description
            if(!model.getText().isEmpty()) {
                // The text is rendered as HTML through Utils.fromHtml rather than shown raw.
                description.setText(Utils.fromHtml(model.getText()));
                description.setVisibility(View.VISIBLE);
            }

            //date
            if(!model.getPublishDate().isEmpty()){
                date_startEnd.setText(model.getPublishDate());
                date_startEnd.setVisibility(View.VISIBLE);
            }
        });
        // Any error code leads to the same not-found exit.
        viewModel.getError().observe(this, (Integer errorCode) -> {
            Log.d(TAG,"getError(): "+errorCode);
            newsNotFoundError();
        });
    }

    private void newsNotFoundError() {
        Toast.makeText(this,R.string.error_object_not_found,Toast.LENGTH_LONG).show();
        // Leaving goes through onBackPressed, so the activity closes as if the user pressed back.
        onBackPressed();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG,"onCreateOptionsMenu()");

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.news_detail_menu, menu);

        mOptionsMenu = menu;

        // A second observer on the same LiveData is registered here because the share item exists
        // only once the menu is inflated.
        viewModel.getNewsModel().observe(this,model -> {
            if(model == null)
                return;

            // The sharable URL wins over the web URL: with an empty sharable URL and a web URL of
            // "w", sharableUrl becomes "w"; with both empty it keeps its previous value.
            if(!model.getUrlSharable().isEmpty())
                sharableUrl = model.getUrlSharable();
            else if(!model.getUrlWeb().isEmpty())
                sharableUrl = model.getUrlWeb();
            mOptionsMenu.findItem(R.id.share).setVisible(sharableUrl != null);
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Share consumes the click by returning true below; other items go to the base
            // handling.
            case R.id.share:
                if (sharableUrl != null)
                    shareURL(sharableUrl);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }



        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed()");
    }

    /**
     * A null or empty id in the returned intent makes the screen close at once with the not-found
     * toast.
     */
    public static Intent getInstance(Context context,String newsId){
        Intent intent = new Intent(context,NewsDetailActivity.class);
        intent.putExtra(BUNDLE_ID,newsId);

        return intent;
    }
}
