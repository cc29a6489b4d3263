// Stands in for com.microblink.blinkcard.entities.recognizers.RecognizerBundle of the BlinkCard
// SDK, which no registry serves.
package com.microblink.blinkcard.entities.recognizers;

import android.content.Intent;

import java.io.Serializable;

/**
 * The recognizers of one scan and its time limit. A scan screen hands results back in its result
 * Intent (saveToIntent); the caller reads them into its own recognizers with loadFromIntent.
 */
public class RecognizerBundle {

    private static final String RESULT_EXTRA = "com.microblink.blinkcard.result.";

    private final Recognizer<?>[] recognizers;
    private int numMsBeforeTimeout;

    public RecognizerBundle(Recognizer<?>... recognizers) {
        this.recognizers = recognizers;
    }

    /**
     * How long a scan may run without a result before it gives up.
     */
    public void setNumMsBeforeTimeout(int numMsBeforeTimeout) {
        this.numMsBeforeTimeout = numMsBeforeTimeout;
    }

    /**
     * Puts each recognizer's result into the Intent, by its position in the bundle.
     */
    public void saveToIntent(Intent intent) {
        for (int i = 0; i < recognizers.length; i++) {
            intent.putExtra(RESULT_EXTRA + i, recognizers[i].getResult());
        }
    }

    /**
     * Gives each recognizer the result saved at its position; one with no saved result keeps its
     * own.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadFromIntent(Intent intent) {
        for (int i = 0; i < recognizers.length; i++) {
            Serializable result = intent.getSerializableExtra(RESULT_EXTRA + i);
            if (result instanceof Recognizer.Result) {
                ((Recognizer) recognizers[i]).setResult((Recognizer.Result) result);
            }
        }
    }
}
