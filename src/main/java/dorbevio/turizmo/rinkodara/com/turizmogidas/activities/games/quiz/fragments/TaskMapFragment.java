/*
 * Shows a quiz task as a map goal. It reads the question chosen by its id argument from
 * QuizActivity.gameData. Once the map is ready, it draws the optional question balloon,
 * destination marker and encoded track, then listens for location fixes. Each fix is measured
 * against the destination: inside the radius the task is marked done and a correct-answer dialog
 * opens, whose OK advances the QuizActivity; outside it the remaining distance is shown. Create it
 * through newInstance, because without arguments onCreateView skips straight to the next task.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.GameCorrectAnswerDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapsHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class TaskMapFragment extends BaseMapFragment
{
    private static final String TAG = "TaskMapFragment";
    private GameQuestionModel questionData;
    private CardView commentBlockView;
    private TextView commentTextView;
    /**
     * True while the question text is shown; only toggleCommentBaloon flips it.
     */
    private boolean isCommentExpanded;
    private ImageView commentCollapseIcon;
    private boolean isMapReady = false;

    private BaseActivity mBaseActivity;
    /**
     * Makes sure fitToScreen(true) runs only on the first location fix the listener handles.
     */
    private boolean isFittedWithUser = false;
    /**
     * Set once the user is inside the destination radius, so only one completion dialog is ever
     * opened from the listener.
     */
    private boolean isTaskDone = false;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d(TAG, "onCreateView()");
        mBaseActivity = (BaseActivity) getActivity();

        View v = inflater.inflate(R.layout.poisnew_map, container,
                false);

        // loadData fails only when no arguments bundle was set; the quiz then moves on, but the
        // view is still returned. A question missing from gameData is caught later, in onMapReady.
        if (!loadData())
        {
            Log.e(TAG, "Could not load data");
            ((QuizActivity) getActivity()).goNext();
        }


        return v;
    }

    /**
     * Expanded shows the text with a down arrow, and collapsed hides it with an up arrow. The
     * views must already be bound by loadQuestionTextBaloon, since the fields are null until then.
     */
    private void toggleCommentBaloon()
    {
        if (!isCommentExpanded)
        {
            commentTextView.setVisibility(View.VISIBLE);
            commentCollapseIcon.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);

        }
        else
        {
            commentTextView.setVisibility(View.GONE);
            commentCollapseIcon.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
        }

        isCommentExpanded = !isCommentExpanded;
    }


    /**
     * Returns true whenever arguments exist, even if getQuestion finds nothing and questionData
     * ends up null.
     */
    private boolean loadData()
    {
        Bundle b = getArguments();
        if (b != null)
        {
            // If the key is absent, Bundle.getInt yields 0.
            int dataId = b.getInt(GameQuestionModel.QUESTION_ID);
            questionData = QuizActivity.gameData.getQuestion(dataId);
            return true;
        }

        return false;
    }


    /**
     * When the question could not be found, nothing is drawn and no location listener is attached.
     * The marker and track are each drawn only if the question's flags ask for them.
     */
    @Override
    public void onMapReady(MapboxMap mapBoxMap)
    {
        Log.d(TAG, "onMapReady()");
        super.onMapReady(mapBoxMap);
        isMapReady = true;

        if (questionData == null)
        {
            Log.e(TAG, "(questionData == null)");
            return;
        }

        // Let user come back to his position
        setDisplayCenterMeButton(true);

        loadQuestionTextBaloon();

        if (questionData.getShowLeftTaskDistance())
        {
        }

        if (questionData.getShowTaskMarker())
            addDestinationMarker();
        if (questionData.getShowTaskTrack())
            addTrackToDestination();

        setLocationListener();

    }

    private void setLocationListener()
    {
        // GPS coords listener
        addMapBoxLocationListener("gameNav", new CustomLocationListener()
        {
            @Override
            public void onNewLocation(Location newLoc)
            {
                Log.d(TAG, "onNewLocation() for gameNav " );

                // Ignore old callbacks, and fixes after the task is done: each would open another
                // dialog whose OK moves the quiz on again
                if (getActivity() == null || isTaskDone)
                {
                    Log.d(TAG, "Ignoring as activity == null");
                    return;
                }

                // Straight-line distance from the destination to the fix, compared directly with
                // the question's radius. For example, with a radius of 30, a fix 25 away triggers
                // completion, while a fix 40 away shows the remaining-distance text.
                double distance = questionData.getRouteDestinationLatLng().distanceTo(
                        MapsHelper.locationToLatLng(newLoc));

                Log.d(TAG, "distance: " + distance);
                Log.d(TAG, "radius: " + questionData.getRouteDestinationRadius());

                // Trigger completion
                if (distance <= questionData.getRouteDestinationRadius())
                {
                    isTaskDone = true;
                    createCorrectAnswerDialog();
                }
                else
                {
                    // Shown on every fix outside the radius, so the message updates as the user
                    // moves.
                    showAlert(getString(
                            R.string.game_map_left_distance) + ": " + PrettyDistance.getString(distance, 2, true));
                }

                if (!isFittedWithUser)
                {
                    fitToScreen(true);
                    isFittedWithUser = true;
                }
            }
        });

    }

    /**
     * The OK callback fetches the activity again at click time, because the fragment may have been
     * detached by then; with no activity it does nothing.
     */
    protected void createCorrectAnswerDialog()
    {
        GameCorrectAnswerDialog dialog = new GameCorrectAnswerDialog();
        dialog.setOnOkClickListener(() -> {
            QuizActivity act = (QuizActivity) getActivity();
            if (act != null)
            {
                act.goNext();
            }
        });
        dialog.show(getActivity());
    }

    /**
     * Decodes the question's encoded polyline at precision 5 and draws it as a single line, 10
     * wide, in the map_polyline colour.
     */
    private void addTrackToDestination()
    {
        Log.d(TAG, "addTrackToDestination() " + questionData.getTrack() );

        List<LatLng> trackPoints = MapsHelper.pointsToLatLngs(
                PolylineUtils.decode(questionData.getTrack(), 5));

        PolylineOptions polyline = new PolylineOptions();
        polyline.addAll(trackPoints);
        polyline.color(getResources().getColor(R.color.map_polyline));
        polyline.width(10);
        mapboxMap.addPolyline(polyline);
    }

    /**
     * Puts a default marker on the destination, then calls fitToScreen(false).
     */
    private void addDestinationMarker()
    {
        Log.d(TAG, "addDestinationMarker()" );
        Log.d(TAG, "destination: " + questionData.getRouteDestinationLatLng().toString());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(questionData.getRouteDestinationLatLng());
        mapboxMap.addMarker(markerOptions);
        fitToScreen(false);
    }

    /**
     * The block is set up only when the question has non-empty text and the fragment view exists.
     * Setting the flag to false before toggling makes the balloon start expanded, and each tap on
     * the block then flips it.
     */
    private void loadQuestionTextBaloon()
    {
        if (!Utils.isEmpty(questionData.getText()) && getView() != null)
        {
            // Setup comment block
            Log.d(TAG, "Loading comments baloon");

            commentBlockView = getView().findViewById(R.id.taskCommentBlock);
            commentTextView = getView().findViewById(R.id.taskQuestionText);
            commentCollapseIcon = getView().findViewById(R.id.taskCollapseArrow);
            commentBlockView.setVisibility(View.VISIBLE);
            commentTextView.setText(questionData.getText());

            isCommentExpanded = false;
            toggleCommentBaloon();

            commentBlockView.setOnClickListener((v) -> toggleCommentBaloon());
        }
    }


    /**
     * The id goes into the arguments bundle, which survives fragment re-creation; loadData reads
     * it back from there.
     */
    public static TaskMapFragment newInstance(int dataId)
    {
        Log.d(TAG, "newInstance() questionId: " + dataId );
        //Here we get the model id.
        Bundle args = new Bundle();
        args.putInt(GameQuestionModel.QUESTION_ID, dataId);
        TaskMapFragment frag = new TaskMapFragment();
        frag.setArguments(args);
        return frag;
    }


}
