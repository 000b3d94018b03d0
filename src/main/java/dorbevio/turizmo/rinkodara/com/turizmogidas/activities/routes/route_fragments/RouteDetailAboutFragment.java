/*
 * Shows the About tab of a route's detail: an image carousel, the name, an HTML description, the
 * travel type icon, difficulty, a surface breakdown, duration, distance and thumb voting. The
 * route comes from the RoutesViewModel shared through the host activity, so it reflects whatever
 * that view model last loaded. onCreateView inflates the layout and finds the views, then
 * onViewCreated fills them in. When no loaded route is available, no view is created and nothing
 * is filled in.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.ThumbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UlTagHandler;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class RouteDetailAboutFragment extends Fragment {
    private static final String TAG = "RouteDetailAboutFrag";
    /**
     * Scoped to the activity, so this fragment and the POI tab share one instance and therefore
     * the same route.
     */
    private RoutesViewModel viewModel;
    private TextView tour_description;
    private TextView route_distance;
    private TextView xmlDurationLabel;
    private LinearLayout xmlDurationBlock;
    private TextView tour_name;


    private ImageView xml_travel_type_icon;
    private LinearLayout xml_difficulty_block;
    private TextView xml_difficulty_label;

    private CarouselView imgScroller;

    private LinearLayout xmlSurfaceBlock;
    private LinearLayout asphalt;
    private LinearLayout gravel;
    private LinearLayout forest;
    private LinearLayout singletrack;
    private TextView asphaltValue;
    private TextView gravelValue;
    private TextView forestValue;
    private TextView singletrackValue;

    private BaseActivity mBaseActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        // The cast requires the host to be a BaseActivity; any other host fails here with a
        // ClassCastException.
        mBaseActivity = (BaseActivity) getActivity();

        viewModel = ViewModelProviders.of(mBaseActivity).get(RoutesViewModel.class);
        RouteModel route = viewModel.getRouteDetail();

        // Returning null leaves the fragment without a view, so the lookups below are skipped and
        // onViewCreated is not invoked for it.
        if (route == null || !route.isRouteLoaded()) {
            return null;
        }

        View view = inflater.inflate(R.layout.route_detail_tab_about, container, false);

        this.tour_description = view.findViewById(R.id.tour_description);
        this.route_distance = view.findViewById(R.id.route_distance);
        this.xmlDurationLabel = view.findViewById(R.id.duration_label);
        xmlDurationBlock = view.findViewById(R.id.duration_block);

        this.imgScroller = view.findViewById(R.id.tour_img);
        this.tour_name = view.findViewById(R.id.guide_name);

        xmlSurfaceBlock = view.findViewById(R.id.surface_block);
        asphalt = view.findViewById(R.id.asphalt);
        gravel = view.findViewById(R.id.gravel);
        forest = view.findViewById(R.id.forest);
        singletrack = view.findViewById(R.id.singletrack);

        // Each label is looked up inside its own row rather than the whole view, which ties it to
        // the row whose visibility is toggled later.
        asphaltValue = asphalt.findViewById(R.id.asphaltValue);
        gravelValue = gravel.findViewById(R.id.gravelValue);
        forestValue = forest.findViewById(R.id.forestValue);
        singletrackValue = singletrack.findViewById(R.id.singletrackvalue);

        this.xml_travel_type_icon = view.findViewById(R.id.travel_type_icon);
        xml_travel_type_icon.setImageResource(Utils.getTravelTypeDrawableId(route.getTravelType()));
        this.xml_difficulty_block = view.findViewById(R.id.difficulty_block);
        this.xml_difficulty_label = view.findViewById(R.id.difficulty_label);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onViewCreated()");

        // The route is read from the view model again instead of being kept from onCreateView, so
        // the same loaded check is repeated.
        RouteModel route = viewModel.getRouteDetail();

        if (route == null || !route.isRouteLoaded()) {
            return;
        }

        loadGalleryGlider(route);
        loadRouteViewData(route);
        ThumbHelper thumbHelper = new ThumbHelper(view);
        thumbHelper.setVotableObject(route);
        // Receives the new rating and the user's vote. The vote is stored and confirmed by a toast
        // only when it is non-null, while the rating is always written and the route saved on
        // every call.
        thumbHelper.setCallbackListener((thumbRate, userThumbVote) -> {
            if (userThumbVote != null) {
                route.setUserThumbVote(userThumbVote);
                Toast.makeText(App.getAppContext(), R.string.msg_thumb_vote_saved, Toast.LENGTH_SHORT).show();
            }
            route.setThumbRate(thumbRate);
            route.save();
        });
        thumbHelper.showThumbElements();

    }

    private void loadRouteViewData(RouteModel route) {
        Activity activity = getActivity();

        // getActivity can return null once the fragment is detached, so the title is set only
        // while it is attached.
        if (activity != null) activity.setTitle(getString(R.string.route_detail_toolbar_title));

        /** Difficulty **/
        if (route.getDifficulty() > 0) {
            // Only reached for a positive difficulty; 0 or less hides the whole block in the else
            // branch.
            xml_difficulty_label.setText(route.getDifficultyString());
            // getDifficultyColor is treated as a colour resource id and resolved through the
            // resources.
            xml_difficulty_label.setTextColor(getResources().getColor(route.getDifficultyColor()));
        } else {
            xml_difficulty_block.setVisibility(View.GONE);
        }
        /** Surface info section**/
        if (route.isSurfaceInfo()) {
            // A row is made visible only when its value is positive; rows with zero are left as
            // the layout defines them. For example, asphalt 60 and gravel 40 show two rows and
            // leave forest and singletrack untouched.
            if (route.getSurface(RouteModel.SURF_ASPHALT) > 0) {
                asphaltValue.setText(
                        getString(R.string.track_surface_asphalt) + ": " + route.getSurfaceStr(RouteModel.SURF_ASPHALT)
                );
                asphalt.setVisibility(View.VISIBLE);
            }
            if (route.getSurface(RouteModel.SURF_GRAVEL) > 0) {
                gravelValue.setText(
                        getString(R.string.track_surface_gravel) + ": " + route.getSurfaceStr(RouteModel.SURF_GRAVEL)
                );
                gravel.setVisibility(View.VISIBLE);
            }
            if (route.getSurface(RouteModel.SURF_FOREST) > 0) {
                forestValue.setText(
                        getString(R.string.track_surface_forest_track) + ": " + route.getSurfaceStr(RouteModel.SURF_FOREST)
                );
                forest.setVisibility(View.VISIBLE);
            }
            if (route.getSurface(RouteModel.SURF_SINGLETRACK) > 0) {
                singletrackValue.setText(
                        getString(R.string.track_surface_singletrack) + ": " + route.getSurfaceStr(RouteModel.SURF_SINGLETRACK)
                );
                singletrack.setVisibility(View.VISIBLE);
            }
        } else {
            // Without surface info the whole block is hidden, whatever the individual values are.
            xmlSurfaceBlock.setVisibility(View.GONE);
        }
        /** Route details **/
        tour_name.setText(route.getName());

        // Removes carriage returns, newlines and tabs before parsing, so <p>A</p> followed by a
        // newline and <p>B</p> becomes <p>A</p><p>B</p>; a description made only of such
        // characters ends up empty and hides the view.
        String desc = route.getDescription().replaceAll("(\\r|\\n|\\t)", "");
        if (!Utils.isEmpty(desc)) {
            // fromHtml hands tags it does not handle itself to UlTagHandler, and
            // LinkMovementMethod makes the resulting links tappable.
            tour_description.setText(Html.fromHtml(desc, null, new UlTagHandler()));
            tour_description.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tour_description.setVisibility(View.GONE);
        }

        if (route.getDuration() > 0) {
            PrettyTime ptime = new PrettyTime();
            ptime.setRoundToHalf(true);
            // Visibility is set in both branches, so the block is right whatever the layout
            // default is.
            xmlDurationBlock.setVisibility(View.VISIBLE);
            xmlDurationLabel.setText(ptime.getDurationString(route.getDuration()));
        } else {
            xmlDurationBlock.setVisibility(View.GONE);
        }

        PrettyDistance pDist = new PrettyDistance();
        // intValue drops any fractional part before formatting, so a distance of 1234.9 is
        // formatted as 1234.
        route_distance.setText(pDist.get(route.getDistance().intValue()));
    }


    private void loadGalleryGlider(RouteModel route) {

        ImageListener imageListener = new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                // The carousel calls this once per page. With photos, that page's media URL is
                // loaded with a placeholder and a centre crop; without them, the placeholder
                // drawable itself is shown.
                if (route.getPhotosMedia() != null) {
                    // get(position) relies on the page count set below matching the size of the
                    // photo list.
                    String url = route.getPhotosMedia().get(position).getAnyUrl();

                    GlideApp.with(getContext())
                            .load(url)
                            .placeholder(R.drawable.no_photo)
                            .centerCrop()
                            .into(imageView);
                } else {
                    // This fallback load uses the application context, unlike the photo branch
                    // above.
                    Glide.with(getContext().getApplicationContext()).load(R.drawable.no_photo).into(imageView);
                }
            }
        };

        this.imgScroller.setImageListener(imageListener);
        // A missing photo list still gives one page so the placeholder appears; an empty list
        // gives zero pages.
        if (route.getPhotosMedia() != null) {
            this.imgScroller.setPageCount(route.getPhotosMedia().size());
        } else {
            this.imgScroller.setPageCount(1);
        }
    }

    /**
     * The fragment's content still comes from the shared view model, which must hold this route by
     * the time the view is created.
     */
    public static RouteDetailAboutFragment newInstance(int routeId) {
        Log.d(TAG, "newInstance(): " + routeId);
        Bundle bundle = new Bundle();
        bundle.putInt("routeId", routeId);

        RouteDetailAboutFragment fragment = new RouteDetailAboutFragment();
        fragment.setArguments(bundle);

        return fragment;
    }
}
