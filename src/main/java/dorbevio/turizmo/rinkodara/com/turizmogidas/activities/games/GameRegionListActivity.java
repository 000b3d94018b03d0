/*
 * Lists every city from the shared city model as a stacked block with its photo and a button
 * carrying its name. Tapping either the block or the button opens GameListActivity with that
 * city's ID under "city_id". The blocks are built in code by showLoadedList and added to
 * regionLayout in the model's order. The activity also answers permission request code 4 by
 * warning when reading storage is denied.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flaviofaria.kenburnsview.KenBurnsView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;

public class GameRegionListActivity extends BaseActivity {
    private static final String TAG = "GameRegionListActivity";
    CityListModel cityListManager;
    private LinearLayout regionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.game_region_list_act);
        setTitle(R.string.game_choose_city);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        regionLayout = findViewById(R.id.regionLayout);

        // The toolbar became the action bar just above, so this check only guards the up-button
        // setup.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        cityListManager = CityListModel.getGeneralModel();

        showLoadedList();

        FAnalytics.logOpenList(this, "Game Cities");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // read external storage permission request
            case 4: {
                // An empty result, as when the request is cancelled, shows nothing; only an
                // explicit denial shows the warning.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(GameRegionListActivity.this, R.string.error_no_permission_read_storage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void showLoadedList() {
        for(final CityModel city : cityListManager.getCityList()) {
            // Inflating with a null parent drops the root's layout attributes from XML, which is
            // why layout params are set on the next lines.
            View regionRep = LayoutInflater.from(getApplicationContext()).inflate(R.layout.game_region_list_item, null);
            // Height 0 with weight 1 makes a vertical parent share its height equally, e.g. four
            // cities get a quarter each.
            LinearLayout.LayoutParams regionRepLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            regionRep.setLayoutParams(regionRepLayout);

            Button btn = regionRep.findViewById(R.id.btn);
            KenBurnsView img = regionRep.findViewById(R.id.burnsView);
            RelativeLayout layout = regionRep.findViewById(R.id.regionBlock);

            MediaModel photoMedia =  city.getPhotoMedia();
            // Cities without a photo keep the view's default image.
            if(photoMedia != null){
                Glide.with(this).load(photoMedia.getAnyUrl()).into(img);
            }
            btn.setText(city.getName());
            // A Button consumes its own clicks, so both it and the surrounding block get the same
            // handler.
            layout.setOnClickListener((view) -> {
                Intent intent = new Intent(getApplicationContext(), GameListActivity.class);
                // GameListActivity reads this key and falls back to -1 when it is absent.
                intent.putExtra("city_id", city.getCityID());
                startActivity(intent);
            });
            btn.setOnClickListener((view) -> {
                Intent intent = new Intent(getApplicationContext(), GameListActivity.class);
                intent.putExtra("city_id", city.getCityID());
                startActivity(intent);
            });

            regionLayout.addView(regionRep);
        }
    }
}
