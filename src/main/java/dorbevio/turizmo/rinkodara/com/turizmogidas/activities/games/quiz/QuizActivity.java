/*
 * Runs one game's tasks in sequence on a single screen, swapping task fragments into a question
 * frame and an answer frame. onCreate loads the game by the id in the intent extras and starts at
 * its first task, or at the saved task after recreation. The answer fragments find the game and
 * the current task through the static gameData and currentQuestion fields, and call back into
 * goNext, incrementIncorrectAnswers and createSkipConfirmDialog. goNext moves to the task after
 * the current one; when none is left, close returns the miss count as a RESULT_OK result. Misses
 * are counted at most once per task, and the help and skip menu items are shown or hidden for each
 * task.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameResultsActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments.TaskAnswerFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments.TaskMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments.TaskQuestionFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.GameHasPoiHelpDialog;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class QuizActivity extends BaseActivity {

    private static final String TAG = "QuizActivity";

    public static final int QUIZ_REQUEST_CODE = 1024;

    /**
     * Static so that task fragments can look up questions with QuizActivity.gameData.getQuestion
     * without holding this activity; onCreate sets both before any task fragment is added.
     */
    public static GameModel gameData;
    public static GameQuestionModel currentQuestion;

    private FrameLayout mQuestionFrame;
    /**
     * One-based number of the task shown in the title. goNext raises it even when no task follows
     * and the quiz closes.
     */
    private int quizIndex = 1;
    private int incorrectAnswers = 0;
    /**
     * Index of the last task whose miss was counted; -1 means none, so the first miss on task 1 is
     * counted.
     */
    private int lastQuizIndex = -1;
    private boolean isHelpAvailable = false;
    /**
     * Makes the help-POI dialog appear at most once per quiz run; it is saved in the state bundle
     * so recreation does not show it again.
     */
    private boolean extraHelpDialogShowed = false;
    /**
     * Null until onCreateOptionsMenu runs, which can come after the first startTask, so
     * setHelpMenus checks both items for null.
     */
    private MenuItem menuHelp;
    private MenuItem menuSkip;
    //help texts
    private String helpText;
    private String helpPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_task_act_frgm);

        mQuestionFrame = findViewById(R.id.questionQuizFrame);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The game id must be in the intent extras; getExtras() returning null here would throw
        // before the try block.
        gameData = GameModel.getOne(getIntent().getExtras().getInt(GameModel.GAME_ID));

        try {
            // A game with no tasks makes getFirst throw NoSuchElementException, and the catch then
            // closes the screen without a result.
            currentQuestion = gameData.getTasks().getFirst();
            // A recreated quiz goes on from the task it was on, with the misses counted so far.
            if (savedInstanceState != null) {
                quizIndex = savedInstanceState.getInt("quizIndex");
                incorrectAnswers = savedInstanceState.getInt("incorrectAnswers");
                lastQuizIndex = savedInstanceState.getInt("lastQuizIndex");
                extraHelpDialogShowed = savedInstanceState.getBoolean("extraHelpDialogShowed");
                // The saved question id replaces the first task, so startTask resumes on the task
                // that was showing.
                currentQuestion = gameData.getQuestion(savedInstanceState.getInt(GameQuestionModel.QUESTION_ID));
            }
            startTask();


        }catch (NoSuchElementException e) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("quizIndex", quizIndex);
        outState.putInt("incorrectAnswers", incorrectAnswers);
        outState.putInt("lastQuizIndex", lastQuizIndex);
        outState.putBoolean("extraHelpDialogShowed", extraHelpDialogShowed);
        // Stores the current task under the same key that the fragments read from their arguments.
        outState.putInt(GameQuestionModel.QUESTION_ID, currentQuestion.getTaskID());
    }

    /**
     * Walks the task list and marks the current task by id; the task after it becomes current.
     * With tasks A, B, C and B current, C is started. With C current, or with a current id not in
     * the list, the loop ends and close() returns the result.
     */
    public void goNext(){
        Log.d(TAG, "goNext()");
        quizIndex++;
        Iterator<GameQuestionModel> listIterator = gameData.getTasks().iterator();
        boolean nextPoint = false;
        while (listIterator.hasNext() ) {
            GameQuestionModel task = listIterator.next();
            if (nextPoint){
                currentQuestion = task;
                startTask();
                return;
            }
            if (task.getTaskID().equals(currentQuestion.getTaskID())){
                nextPoint = true;
            }
        }

        close();


    }

    /**
     * Task types other than quiz and navigation only update the title and menus and leave the
     * frames as they were.
     */
    private void startTask(){
        Log.d(TAG, "startTask()");
        setGameHeadTitle();
        setHelpMenus(currentQuestion);

        if( currentQuestion.getType().equals( GameQuestionModel.TYPE_QUIZ)){
            Log.d(TAG, "task type: TYPE_QUIZ");

            // question
            Bundle bundle = new Bundle();
            bundle.putInt(GameQuestionModel.QUESTION_ID, currentQuestion.getTaskID());

            TaskQuestionFragment fragment = new TaskQuestionFragment();
            fragment.setArguments(bundle);

            //answer
            TaskAnswerFragment fragmentAnswer = new TaskAnswerFragment();
            fragmentAnswer.setArguments(bundle);

            // These two separate transactions commit asynchronously; the fragments are attached on
            // a later main-loop pass.
            getSupportFragmentManager().beginTransaction().replace(R.id.questionQuizFrame, fragment)
                    .commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.answerQuizFrame, fragmentAnswer)
                    .commit();

            // A height of 0 with weight 0.4 gives the question frame its weighted share of the
            // parent LinearLayout's height, which leaves room for the answer frame.
            LinearLayout.LayoutParams questionFrameParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    0.4f
            );

            mQuestionFrame.setLayoutParams(questionFrameParams);




        }else if(currentQuestion.getType().equals(GameQuestionModel.TYPE_NAVIGATION)){

            Log.d(TAG, "task type: TYPE_NAVIGATION");
            TaskMapFragment fragment = TaskMapFragment.newInstance(currentQuestion.getTaskID());
            // A previous quiz task's answers would stay clickable under the map.
            Fragment answers = getSupportFragmentManager().findFragmentById(R.id.answerQuizFrame);
            if (answers != null) getSupportFragmentManager().beginTransaction().remove(answers).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.questionQuizFrame, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
            // Runs the replace now instead of on a later main-loop pass.
            getSupportFragmentManager().executePendingTransactions();

            // Weight 1 lets the map take the question frame's full weighted share now that the
            // answer frame is empty.
            LinearLayout.LayoutParams questionFrameParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1f
            );
            mQuestionFrame.setLayoutParams(questionFrameParams);

        }


    }

    private void setHelpMenus(GameQuestionModel currentQuiz) {
        Log.d(TAG, "setHelpMenus() with poi: " + currentQuiz.getHelpPoiId());
        // Help counts as available only when the task has a positive help POI id. The same test
        // gates the help menu action.
        isHelpAvailable = currentQuiz.getHelpPoiId() > 0;
        if (menuHelp != null) menuHelp.setVisible(isHelpAvailable);
        if (menuSkip != null)
            menuSkip.setVisible(currentQuiz.getType().equals(GameQuestionModel.TYPE_NAVIGATION));
        if (isHelpAvailable && !extraHelpDialogShowed) {
            // Uses the framework fragment manager, not the support one used for the task
            // fragments.
            GameHasPoiHelpDialog.newInstance().show(getFragmentManager());
            extraHelpDialogShowed = true;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        showExitDialog();
        return true;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The dialog cannot be cancelled, so only its buttons close it. "Yes" finishes without
     * setResult, so the caller gets no RESULT_OK and no miss count.
     */
    private void showExitDialog(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(QuizActivity.this);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(R.string.game_shure_to_stop);
        alertBuilder.setMessage(R.string.game_will_redirect_to_start);
        alertBuilder.setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertBuilder.setNegativeButton(R.string.msg_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();

    }

    /**
     * Sets the only RESULT_OK result, with the miss count under
     * GameResultsActivity.INCORRECT_ANSWERS.
     */
    public void close() {
        Log.d(TAG, "close(), incorrectAnswers " + incorrectAnswers);

        Intent intent = new Intent();
        intent.putExtra(GameResultsActivity.INCORRECT_ANSWERS, incorrectAnswers);
        setResult(RESULT_OK, intent);


        finish();
    }

    public void setGameHeadTitle(){
        // Builds the title from two string resources, quizIndex and the task count. Task 2 of a
        // 5-task game gives "<game_task> 2 <game_x_from_y> 5".
        setTitle(
                getString(R.string.game_task) + " " + quizIndex + " " + getString(R.string.game_x_from_y) + " " + gameData.getTasks().size()
        );
    }

    /**
     * Counts at most one miss per task index. Two wrong taps on task 3 count once: the first sets
     * lastQuizIndex to 3 and the second finds it equal. Skipping after a wrong answer also adds
     * nothing.
     */
    public void incrementIncorrectAnswers() {
        if (quizIndex != lastQuizIndex) {
            incorrectAnswers++;
            lastQuizIndex = quizIndex;
        }
    }


//help button menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu()");
        getMenuInflater().inflate(R.menu.help_menu, menu);
        menuHelp = menu.findItem(R.id.helpMe);
        menuSkip = menu.findItem(R.id.skipTask);
        // Uses isHelpAvailable as already computed by setHelpMenus, which may have run before the
        // menu existed.
        menuHelp.setVisible(isHelpAvailable);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        int id = item.getItemId();
        switch ( id ){
            case R.id.helpMe:

                // Opens the help POI's detail screen only when the current task has a positive
                // help POI id.
                if (currentQuestion.getHelpPoiId() > 0 ) {
                    Log.d(TAG, "YRA POI " + currentQuestion.getHelpPoiId());
                    startActivity(
                        PoisnewDetailActivity.newInstance(this, currentQuestion.getHelpPoiId()));
                }

                break;

            case R.id.skipTask:
                Log.d(TAG, "skipTask");
                createSkipConfirmDialog();
                break;
        }

        // Both handled items still fall through to the superclass handler and return its result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirming a skip records the task as missed, unless a miss is already counted for it, and
     * then advances with goNext.
     */
    public void createSkipConfirmDialog(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(QuizActivity.this);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(R.string.game_task_are_you_sure_to_skip);
        alertBuilder.setMessage(R.string.game_task_will_be_wrong);
        alertBuilder.setPositiveButton(R.string.action_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                incrementIncorrectAnswers();
                goNext();
            }
        });
        alertBuilder.setNegativeButton(R.string.action_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }


}
