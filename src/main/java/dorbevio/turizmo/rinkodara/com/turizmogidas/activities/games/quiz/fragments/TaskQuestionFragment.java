/*
 * Renders the body of one quiz question, picked by an id argument from QuizActivity.gameData, as a
 * text, photo or audio layout inserted into the quiz layout. An unknown type, or an audio question
 * without a resource, yields no view, and the failure to add it moves the quiz to the next task.
 * When an OK result for request code 4 comes back, it counts an incorrect answer if the result
 * says the first answer was wrong. It then shows a confirmation dialog whose button advances the
 * quiz.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.BaseAudioFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.QuestionAudioFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.BlurImage;

public class TaskQuestionFragment extends Fragment
{
    private GameQuestionModel questionData;
    private static final String TAG = "TaskQuestionFragment";
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    /**
     * Child audio player, created only for audio questions and kept so onDestroy can reach it.
     */
    private BaseAudioFragment audioFrag = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView()");

        loadData();

        View v = inflater.inflate(R.layout.game_task_act, container,
                false);

        LinearLayout quizLayout = v.findViewById(R.id.quiz_layout);

        // ViewGroup.addView throws IllegalArgumentException for a null child, which
        // loadQuestionTemplate returns for an unmatched type or for audio without a resource. The
        // quiz then skips to the next task, and the view is returned without a question body.
        try
        {
            quizLayout.addView(loadQuestionTemplate(container));
        }
        catch (IllegalArgumentException e)
        {
            ((QuizActivity) getActivity()).goNext();
        }

        return v;
    }


    /**
     * Chooses the layout by exact string match on the question type and returns null when none
     * matches.
     */
    private View loadQuestionTemplate(ViewGroup container)
    {
        if (questionData.getQuestionType().equals(GameQuestionModel.QUESTION_TYPE_TEXT))
            return LoadTextQuestion(container);
        if (questionData.getQuestionType().equals(GameQuestionModel.QUESTION_TYPE_PHOTO))
            return LoadPhotoQuestion(container);
        if (questionData.getQuestionType().equals(GameQuestionModel.QUESTION_TYPE_AUDIO))
            return LoadAudioQuestion(container);

        return null;
    }

    private boolean loadData()
    {
        Bundle b = getArguments();
        if (b != null)
        {
            int dataId = b.getInt(GameQuestionModel.QUESTION_ID);
            questionData = QuizActivity.gameData.getQuestion(dataId);
            return true;
        }

        return false;
    }

    /**
     * The question text is interpreted as HTML; a null text leaves whatever the layout defines.
     */
    private LinearLayout LoadTextQuestion(ViewGroup container)
    {
        LinearLayout v = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.game_task_quest_text_layout,
                container, false);

        if(questionData.getText() != null)
        {
            Log.d("QUESTIONTEXT", questionData.getText());
            TextView tv = v.findViewById(R.id.question_text);
            tv.setText(Html.fromHtml(questionData.getText()));
        }

        return v;
    }

    /**
     * Full-photo questions show the whole image fitted inside the view, with a blurred copy from
     * BlurImage.blur behind it. Other photo questions crop the image to fill the view, and the
     * background view is left untouched.
     */
    private RelativeLayout LoadPhotoQuestion(ViewGroup container)
    {
        Log.d(TAG, "LoadPhotoQuestion()");
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.game_task_quest_textfoto_layout,
                container, false);

        if(questionData.getPhotoMedia() != null)
        {
            ImageView imgView = v.findViewById(R.id.img);
            ImageView imgBgrView = v.findViewById(R.id.imgBackground);
            Bitmap questionImg = questionData.getPhotoMedia().getBitmap();
            imgView.setImageBitmap(questionImg);
            Log.d(TAG, "questionData.getShowFullPhoto(): " + questionData.getShowFullPhoto());
            if (questionData.getShowFullPhoto())
            {
                Bitmap blurQuestionImg = BlurImage.blur(getContext(), questionImg, 20);
                imgBgrView.setImageBitmap(blurQuestionImg);
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else
            {
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        if(questionData.getText() != null)
        {
            TextView tv = v.findViewById(R.id.question_text);
            tv.setText(Html.fromHtml(questionData.getText()));
        }
        return v;
    }


    /**
     * Returns null for a resource id of zero or less, which onCreateView turns into skipping the
     * task. Unlike the other types, the text here is set as plain text, not HTML.
     */
    private LinearLayout LoadAudioQuestion(ViewGroup container)
    {
        if (questionData.getAudioResID() <= 0)
            return null;

        LinearLayout v = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.game_task_quest_audio_layout,
                container, false);

        if(questionData.getText() != null)
        {
            TextView tv = v.findViewById(R.id.question_text);
            tv.setText(questionData.getText());
        }

        // Audio player fragment
        audioFrag = QuestionAudioFragment.newInstance(questionData.getAudioResID(), true);
        // commit is asynchronous, so the player is attached after onCreateView has added this
        // layout, with its audio_player container, to the fragment's view.
        getChildFragmentManager().beginTransaction().replace(R.id.audio_player, audioFrag).commit();

        return v;
    }

    /**
     * Also calls onDestroy on the audio child directly, and any exception from that call is
     * swallowed.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            if (audioFrag != null)
                audioFrag.onDestroy();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The dialog is not cancelable, so the only way out is its button, which dismisses it and
     * advances the quiz.
     */
    protected void createAnswerDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(
                R.layout.game_task_answ_ok_layout, null);

        Button correctAnswerButton = dialogView.findViewById(R.id.dialog_btn);
        correctAnswerButton.getBackground().setColorFilter(Color.parseColor("#67b252"), PorterDuff.Mode.SRC_ATOP);

        builder.setView(dialogView);
        final AlertDialog alert = builder.create();

        correctAnswerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alert.dismiss();
                ((QuizActivity) getActivity()).goNext();
            }
        });
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        if (requestCode == MY_CAMERA_REQUEST_CODE) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 4 is handled; any other result leaves the question on
        // screen.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK)
        {
            // The extra defaults to false, so null data or a missing extra counts as a correct
            // first answer.
            if (data != null && data.getBooleanExtra("firstAnswerWasIncorrect", false))
            {
                ((QuizActivity) getActivity()).incrementIncorrectAnswers();
            }

            createAnswerDialog();
        }
    }

}
