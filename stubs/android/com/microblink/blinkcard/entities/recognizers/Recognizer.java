// Stands in for com.microblink.blinkcard.entities.recognizers.Recognizer of the BlinkCard SDK,
// which no registry serves.
package com.microblink.blinkcard.entities.recognizers;

import java.io.Serializable;

/**
 * Something that reads a document from camera frames and holds what it found as its Result.
 * There is no camera here, so a result is only ever set from outside (setResult, or
 * RecognizerBundle.loadFromIntent).
 */
public abstract class Recognizer<T extends Recognizer.Result> {

    private T result;

    protected Recognizer(T emptyResult) {
        this.result = emptyResult;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    /**
     * What a recognizer found. Empty until a scan completes; Valid when a document was read.
     */
    public abstract static class Result implements Serializable {

        public enum State {
            Empty,
            Valid
        }

        private final State resultState;

        protected Result(State resultState) {
            this.resultState = resultState;
        }

        public State getResultState() {
            return resultState;
        }
    }
}
