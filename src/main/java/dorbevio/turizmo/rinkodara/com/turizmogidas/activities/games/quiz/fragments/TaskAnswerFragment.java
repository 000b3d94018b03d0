/*
 * Builds the answer area for one quiz task from its answer type: lettered text rows, a 2x2 grid of
 * up to four photos, or a QR-scan button with a skip link. The task is found in
 * QuizActivity.gameData by the question id in the fragment arguments. Each text or photo option
 * gets its index as its view id, and a tap compares that id with the task's correct option. A hit
 * colours the option green and opens a dialog whose OK calls the activity's goNext; a miss colours
 * it red and asks the activity to count a miss. The QR path starts a scanner activity with the
 * expected value and treats a RESULT_OK return as a correct answer.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.QRscannerActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.GameCorrectAnswerDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.Objects;

public class TaskAnswerFragment extends Fragment {

    private static final String TAG = "TaskAnswerFragment";


    private static final int MY_CAMERA_REQUEST_CODE = 100;

    private GameQuestionModel questionData;

    private LinearLayout answerLayout;
    private LinearLayout top_horizontal;
    private LinearLayout bottom_horizontal;

    /**
     * The four image views of the 2x2 photo grid and their background overlays, filled in
     * onCreateView. loadPhotoAnswers indexes both arrays by option position.
     */
    ImageView images[] = new ImageView[4];
    ImageView backgrounds[] = new ImageView[4];

    public TaskAnswerFragment(){
        Log.d(TAG, "TaskAnswerFragment()");

    }

    /**
     * Inflates one row for each text option with its view id set to the option index. With three
     * options the rows are A, B, C with ids 0, 1, 2, and a correct option of 1 makes B the green
     * answer.
     */
    public void loadTextAnswers(ViewGroup container){
        answerLayout.setVisibility(View.VISIBLE);
        top_horizontal.setVisibility(View.GONE);
        bottom_horizontal.setVisibility(View.GONE);

        View view = null;
        for (int i = 0; i < questionData.getOptions().size(); i++) {
            final View linearAnswer = LayoutInflater.from(getContext()).inflate(R.layout.game_task_answer_text_layout,
                    container, false);
            ImageView answerBackground = linearAnswer.findViewById(R.id.answerBackground);
            TextView answerLetter = linearAnswer.findViewById(R.id.answerLetter);
            TextView answerText = linearAnswer.findViewById(R.id.answerText);
            // Keeps only the last row's separator, which is hidden after the loop so the list ends
            // without a line. With no options it stays null and nothing is hidden.
            view = linearAnswer.findViewById(R.id.background_line);
            answerLetter.setText(getLetter(i));
            answerText.setText(questionData.getOptions().get(i));
            linearAnswer.setId(i);

            linearAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answerAnimationHandler(linearAnswer, answerBackground, answerText, questionData.getCorrectOption());

                }
            });

            answerLayout.addView(linearAnswer);
        }
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void loadPhotoAnswers(ViewGroup container){
        answerLayout.setVisibility(View.GONE);
        top_horizontal.setVisibility(View.VISIBLE);
        bottom_horizontal.setVisibility(View.VISIBLE);


        for (int i = 0; i < questionData.getPhotoOptions().size(); i++) {
            final int index = i;
            images[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is set at tap time so that the handler compares the option index with
                    // the correct option.
                    images[index].setId(index);
                    answerAnimationHandler(images[index], backgrounds[index], questionData.getCorrectOption());
                }
            });
            backgrounds[i].setVisibility(View.VISIBLE);
            // Loads the photo from the photo media list at the same index, so that list must be at
            // least as long as the photo options.
            GlideApp.with(getContext())
                    .load(questionData.getPhotoOptionsMedia().get(i).getAnyUrl())
                    .centerCrop()
                    .into(images[i]);
        }



    }

    public void loadQRAnswer(ViewGroup container){
        View qrView = LayoutInflater.from(getContext()).inflate(R.layout.game_task_answer_qr_layout,
                container, false);

        top_horizontal.setVisibility(View.GONE);
        bottom_horizontal.setVisibility(View.GONE);

        Button buttonOpenCamera = qrView.findViewById(R.id.openCamera);

        buttonOpenCamera.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "QR clicked");
                // Does nothing when the camera check fails.
                if (  !Utils.checkCameraSensor(getContext(), true) ) return;


                // On API 23 and above the camera permission is checked at run time. If it is not
                // granted, this tap only requests it and does not start the scanner.
                if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {

                    if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // No explanation needed, we can request the permission.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                    }else{
                        startCamera();
                    }
                }else{
                    startCamera();
                }
            }
        });

        TextView skip = qrView.findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping goes through the activity's confirm dialog, which counts a miss before
                // moving on.
                if (getActivity() != null){
                    ((QuizActivity) getActivity()).createSkipConfirmDialog();
                }
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f
        );
        // setMargins takes pixels, so these margins do not scale with screen density.
        layoutParams.setMargins(0, 20, 0, 10);

        answerLayout.addView(qrView, layoutParams);


    }

    /**
     * An answer type that matches none of the three constants leaves the answer area empty.
     */
    public void loadAnswerTemplate(ViewGroup container){
        if (GameQuestionModel.ANSWER_TYPE_TEXT.equals(questionData.getAnswerType())) {

            loadTextAnswers(container);

        }else if (GameQuestionModel.ANSWER_TYPE_PHOTO.equals(questionData.getAnswerType())) {

            loadPhotoAnswers(container);

        }else if (GameQuestionModel.ANSWER_TYPE_QR.equals(questionData.getAnswerType())) {

            loadQRAnswer(container);
        }
    }

    /**
     * Without arguments questionData stays null. loadAnswerTemplate then throws a
     * NullPointerException, which onCreateView catches by skipping the task.
     */
    private boolean loadData() {
        Bundle args = getArguments();
        if (args != null) {
            questionData = QuizActivity.gameData.getQuestion(args.getInt(GameQuestionModel.QUESTION_ID));
            return true;
        }
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        if (!loadData()) Log.e(TAG, "!loadData()");

        View view = inflater.inflate(R.layout.fragment_answer_quiz, container, false);
        answerLayout = view.findViewById(R.id.answer_layout);
        top_horizontal = view.findViewById(R.id.top_horizontal);
        bottom_horizontal = view.findViewById(R.id.bottom_horizontal);
        images[0] = top_horizontal.findViewById(R.id.firstImg);
        images[1] = top_horizontal.findViewById(R.id.secondImg);
        images[2] = bottom_horizontal.findViewById(R.id.thirdImg);
        images[3] = bottom_horizontal.findViewById(R.id.fourthImg);

        backgrounds[0] = top_horizontal.findViewById(R.id.answerBackground1);
        backgrounds[1] = top_horizontal.findViewById(R.id.answerBackground2);
        backgrounds[2] = bottom_horizontal.findViewById(R.id.answerBackground3);
        backgrounds[3] = bottom_horizontal.findViewById(R.id.answerBackground4);
        // Any NullPointerException while loading, including a missing question, skips the task
        // through goNext without counting it as wrong. goNext runs after this fragment
        // transaction, as a map task's start runs the pending transactions itself.
        try{
            loadAnswerTemplate(container);
        }catch (NullPointerException e){
            Log.d("FAILEDLOADINGANSWERS", e.getMessage());
            final QuizActivity quiz = (QuizActivity) getActivity();
            view.post(quiz::goNext);
        }

        return view;
    }


    private void startCamera() {

        Intent i = new Intent(getContext(), QRscannerActivity.class);
        i.putExtra("correctAnswer", questionData.getCorrectQrValue());
        // Request code 4 must match the check in onActivityResult. The scanner receives the
        // correct QR value, as a String, to compare against.
        startActivityForResult(i, 4);
    }

    /**
     * Matches the tapped row's index id against the correct option. A wrong row turns red but
     * stays tappable, so the player can retry. A later correct tap still opens the dialog, while
     * the miss stays counted once through incrementIncorrectAnswers.
     */
    private void answerAnimationHandler(View view, ImageView background, TextView textView, int correctAnswerId) {
        if (view.getId() == correctAnswerId) {
            int color = Color.parseColor("#4FAE50");
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            textView.setTextColor(color);
            createCorrectAnswerDialog();

        } else {
            ((QuizActivity) getActivity()).incrementIncorrectAnswers();
            int color = Color.parseColor("#FE1944");
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            textView.setTextColor(color);
        }

    }

    /**
     * Same check as the text variant, for photo options that have no text to colour.
     */
    private void answerAnimationHandler(ImageView view, ImageView background, int correctAnswerId) {
        if (view.getId() == correctAnswerId) {
            int color = Color.parseColor("#4FAE50");
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            createCorrectAnswerDialog();
        } else {
            ((QuizActivity) getActivity()).incrementIncorrectAnswers();
            int color = Color.parseColor("#FE1944");
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from request 4 counts as solved. A firstAnswerWasIncorrect flag
        // adds a miss first. Any other result does nothing, and the task stays open.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.getBooleanExtra("firstAnswerWasIncorrect", false)) {
                    ((QuizActivity) getActivity()).incrementIncorrectAnswers();
                }
            }
            createCorrectAnswerDialog();
        }
    }

    //offer to go to next task after correct answer
    protected void createCorrectAnswerDialog() {
        GameCorrectAnswerDialog dialog = new GameCorrectAnswerDialog();
        dialog.setOnOkClickListener(new GameCorrectAnswerDialog.onOkClickListener() {
            @Override
            public void onOkClick() {

                // If the fragment is detached by the time OK is tapped, getActivity() returns null
                // and the quiz does not advance.
                QuizActivity parent = (QuizActivity) getActivity();
                if (parent != null) parent.goNext();

            }
        });
        dialog.show(getActivity());
    }

    /**
     * Maps option indices 0 to 3 to the letters A to D; any higher index gets an empty label.
     */
    private String getLetter(int i){
        switch (i) {
            case 0:
                return "A";
            case 1:
                return "B";
            case 2:
                return "C";
            case 3:
                return "D";
            default:
                return "";
        }
    }
}
