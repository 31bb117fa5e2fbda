/*
 * Carries one boolean saying whether an answer value changed.
 */
package com.quaritra.compliance.androidv17.events;

public class IsAnswerValueChangedEvent {
    /**
     * The false initializer is always replaced by the constructor argument.
     */
    boolean isAnswerValueChanged = false;

    public IsAnswerValueChangedEvent(boolean isAnswerValueChanged) {
        this.isAnswerValueChanged = isAnswerValueChanged;
    }

    public boolean getValue(){
        return isAnswerValueChanged;
    }
}
