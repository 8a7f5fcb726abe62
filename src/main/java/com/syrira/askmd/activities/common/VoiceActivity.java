/*
 * Runs one round of Android speech recognition while a prompt is shown, and ends itself once the
 * recognizer or the user settles the outcome. onCreate builds the recognizer, makes this activity
 * its listener and starts listening, so every recognition callback arrives here. onEndOfSpeech
 * only changes the prompt; onError, onResults and the cancel button each set a result and finish.
 * onDestroy then releases the recognizer, whichever of these ended the activity.
 */
package com.syrira.askmd.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;

import java.util.ArrayList;

/**
 * Listens for one spoken phrase. The best match goes back to the caller under "speechResultKey"
 * with RESULT_OK; an error, no match or the cancel button return RESULT_CANCELED. The caller holds
 * the RECORD_AUDIO permission.
 */
public class VoiceActivity extends BaseActivity implements RecognitionListener {

    private SpeechRecognizer _recognizer;
    private TextView _prompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_activity);

        _prompt = (TextView) findViewById(R.id.voicePrompt);
        findViewById(R.id.voiceCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The listener is set before listening starts, so no callback from this session can arrive
        // unheard.
        _recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        _recognizer.setRecognitionListener(this);

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model suits open phrases, and the calling package names this app to the
        // recognition service.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        _recognizer.startListening(intent);
    }

    @Override
    protected void onDestroy() {
        // Releasing here covers every exit path, since each of them calls finish.
        _recognizer.destroy();
        super.onDestroy();
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        // Speech has stopped but results are still to come, so the prompt tells the user work is
        // under way.
        _prompt.setText(R.string.screens_voice_working);
    }

    @Override
    public void onError(int error) {
        // Any error code, a no-match or a timeout included, ends the activity the same way as the
        // cancel button.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onResults(Bundle results) {
        // The matches come best first.
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A null or empty match list is treated like no match.
        if (matches != null && !matches.isEmpty()) {
            Intent data = new Intent();
            data.putExtra("speechResultKey", matches.get(0));
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
