/*
 * Binds the list of Movie items given to the constructor to rows inflated from row_layout_movie,
 * writing each movie's name into the title view. The adapter keeps the list as passed, so the
 * list's current size is the row count.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Movie;

import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {
    private static final String TAG = MovieAdapter.class.getSimpleName();
    private List<Movie> movieList;
    private final Context context;

    public class MovieViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewTitle;
        private TextView textViewGenre;

        /**
         * Both text views are looked up once per inflated row, so binding does no view searches.
         */
        public MovieViewHolder(View view) {
            super(view);
            textViewTitle = view.findViewById(R.id.tv_title);
            textViewGenre = view.findViewById(R.id.tv_genre);
        }
    }

    /**
     * The context is used only to get a LayoutInflater when rows are created.
     */
    public MovieAdapter(List<Movie> movieList, Context context) {
        Log.d(TAG, "onCreate()");
        this.movieList = movieList;
        this.context = context;
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder()");
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_layout_movie, parent, false);
        return new MovieViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MovieViewHolder holder, int position) {
        Movie movie = movieList.get(position);
        holder.textViewTitle.setText(movie.getName());
    }

    @Override
    public int getItemCount() {
        return movieList.size();
    }
}
