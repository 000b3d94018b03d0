/*
 * Builds one carousel page for a single game. newInstance packs the starting scale and the game ID
 * into the fragment arguments, and onCreate records the screen size. onCreateView then looks the
 * game up by that ID, fills a card with its picture, name, distance, difficulty and duration, and
 * applies the scale. Tapping the page opens GameDetailActivity for the same game ID. The
 * screen-size fields must be set in onCreate before onCreateView uses them to size the card.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.CarouselLinearLayout;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class GameItemFragment extends Fragment {
    private static final String SCALE = "scale";
    public static List<GameModel> gameData;
    public static int position;

    private int screenHeight;
    private int screenWidth;

    /**
     * Only the scale and game ID go into the Bundle, so a fragment the system recreates can still
     * rebuild its page; game must be non-null because its ID is read here.
     */
    public static Fragment newInstance(Context context, List<GameModel> dataList, float scale, GameModel game) {
        Bundle b = new Bundle();
        b.putFloat(SCALE, scale);
        b.putInt(GameModel.GAME_ID, game.getGameID());

        // This is stored on the class, so each call replaces the list for all instances.
        gameData = dataList;

        // Fragment.instantiate creates the fragment through its no-argument constructor and
        // attaches b as its arguments.
        return Fragment.instantiate(context, GameItemFragment.class.getName(), b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWidthAndHeight();
    }

    private void getWidthAndHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // This needs an attached activity, and the values are whole-display pixels, not the
        // container size.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null container means the fragment has no place in the layout, so no view is built.
        if (container == null) {
            return null;
        }

        float scale = getArguments().getFloat(SCALE);

        // The game is resolved from the shared model when the view is built, using only the ID
        // kept in the arguments.
        final GameModel game = GameListModel.getGeneralModel().getGame(getArguments().getInt(GameModel.GAME_ID));

        // The card takes half the screen in each direction, e.g. 1080×1920 pixels gives a 540×960
        // card.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(screenWidth/2, screenHeight/2);

        LinearLayout linearLayout =
                (LinearLayout) inflater.inflate(R.layout.game_list_item_frgm, container, false);

        CarouselLinearLayout root = linearLayout.findViewById(R.id.root_container);
        CardView card = root.findViewById(R.id.gameCard);

        KenBurnsView kenBurnsView = card.findViewById(R.id.img);
        TextView gameNameText = card.findViewById(R.id.gameName);
        TextView gameDistanceText = card.findViewById(R.id.gameDist);
        TextView gameDurationText = card.findViewById(R.id.gameTime);
        MaterialRatingBar ratingBar = card.findViewById(R.id.gameRate);

        card.setLayoutParams(layoutParams);
        // This scales the whole page, and GameListActivity later changes the value while the user
        // swipes.
        root.setScaleBoth(scale);

        // intValue drops the fraction, so a difficulty of 2.7 shows two stars.
        ratingBar.setRating(game.getDifficulty().intValue());
        gameNameText.setText(game.getName());
        gameDistanceText.setText(game.getFormatedDistance());
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplicationContext(), GameDetailActivity.class);
                intent.putExtra(GameModel.GAME_ID, game.getGameID());
                startActivity(intent);
            }
        });

        PrettyTime gameTime = new PrettyTime();
        gameTime.setFormat(PrettyTime.FULL_FORMAT);

        // intValue drops any fraction before PrettyTime formats the duration in its full format.
        gameDurationText.setText(gameTime.getDurationString(game.getDuration().intValue()));

        // The image is skipped when the game has no photo or the fragment is detached, which
        // leaves the view's default.
        if (game.getPhotoMedia() != null && getContext() != null) {
            GlideApp.with(getContext()).load(game.getPhotoMedia().getAnyUrl()).into(kenBurnsView);
        }

        return linearLayout;
    }
}
