/*
 * Keeps a severity and message fixed at construction, plus an action list that starts empty.
 */
package com.ralbevex.realtime.verification;

import com.ralbevex.cs.core.realtime.verification.Action;
import com.ralbevex.cs.core.realtime.verification.ActionGroup;

import java.util.ArrayList;
import java.util.List;

public class ActionGroupImpl implements ActionGroup {
    private ActionSeverity severity;
    private String message;
    /**
     * Returned by reference from getActions, so actions are added through that list.
     */
    private List<Action> actions;
    
    public ActionGroupImpl (ActionSeverity sev, String message) {
        severity = sev;
        this.message = message;
        actions = new ArrayList<Action>();
    }

    public ActionSeverity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    public List<Action> getActions() {
        return actions;
    }
}
