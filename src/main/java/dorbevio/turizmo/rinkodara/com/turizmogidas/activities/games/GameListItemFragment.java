/*
 * Shows one game route from a GameData parcel passed in the arguments under "data". The page shows
 * its name, distance, HTML description, a travel-mode icon, and a picture loaded into a Ken Burns
 * view. Without arguments or data, the inflated layout is returned with its default content.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.flaviofaria.kenburnsview.KenBurnsView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameData;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

public class GameListItemFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.game_bbz_frgm, container, false);

        if (getArguments() != null) {
            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL);

            GameData gameData = getArguments().getParcelable("data");
            if (gameData != null) {

                TextView gameNameText = root.findViewById(R.id.route_name);
                TextView distanceText = root.findViewById(R.id.distance_to_user);
                TextView descText = root.findViewById(R.id.description);
                ImageView directionsImage = root.findViewById(R.id.directions_logo);

                // travel type: 1 - walking, 2 - cycling, 3 - driving
                switch (gameData.getGameTravelType()) {
                    // Values other than 1, 2 and 3 match no case, so the icon the layout defines
                    // stays.
                    case 1:
                        directionsImage.setImageResource(R.drawable.ic_directions_walk_black_24dp);
                        break;

                    case 2:
                        directionsImage.setImageResource(R.drawable.ic_directions_bike_black_24dp);
                        break;

                    case 3:
                        directionsImage.setImageResource(R.drawable.ic_directions_car_black_24dp);
                        break;
                }

                gameNameText.setText(gameData.getGameName());
                distanceText.setText(gameData.getGameDistance() + " km.what??654");
                // The description is HTML, so its tags become styled text rather than being shown
                // raw.
                descText.setText(Html.fromHtml(gameData.getDescription()));

                Log.d("SDHIOSDSDKO", gameData.getGameImgUrl() + "");

                KenBurnsView kenBurnsImage = root.findViewById(R.id.image);

                // Glide loads the picture asynchronously and sets it on the view once it is ready;
                // the request is tied to the fragment's context.
                Glide.with(getContext())
                        .load(gameData.getGameImgUrl())
                        .into(kenBurnsImage);
            }
        }

        return root;
    }
}
