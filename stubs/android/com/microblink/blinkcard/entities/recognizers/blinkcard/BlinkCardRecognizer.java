// Stands in for com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardRecognizer of the
// BlinkCard SDK, which no registry serves.
package com.microblink.blinkcard.entities.recognizers.blinkcard;

import com.microblink.blinkcard.entities.recognizers.Recognizer;

/**
 * Reads a payment card. Its result starts Empty.
 */
public class BlinkCardRecognizer extends Recognizer<BlinkCardRecognizer.Result> {

    public BlinkCardRecognizer() {
        super(new Result(Result.State.Empty, ""));
    }

    /**
     * The card number read from the card, digits only.
     */
    public static class Result extends Recognizer.Result {

        private final String cardNumber;

        public Result(State state, String cardNumber) {
            super(state);
            this.cardNumber = cardNumber;
        }

        public String getCardNumber() {
            return cardNumber;
        }
    }
}
