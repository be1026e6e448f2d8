/*
 * Holds a fixed severity, message and resource together with a growable list of action groups, and
 * renders the whole tree as one line of text.
 */
package com.ralbevex.realtime.verification;

import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.verification.Action;
import com.ralbevex.cs.core.realtime.verification.ActionGroup;
import com.ralbevex.cs.core.realtime.verification.ActionGroupCollection;

import java.util.ArrayList;
import java.util.List;

public class ActionGroupCollectionImpl implements ActionGroupCollection {
    private ActionGroup.ActionSeverity severity;
    private String message;
    private ResourceId resource;
    /**
     * Created empty in the constructor and returned by reference from getActionGroups, so callers
     * add groups through that list.
     */
    private List<ActionGroup> actionGroups;
    
    public ActionGroupCollectionImpl (ActionGroup.ActionSeverity sev, String message, ResourceId res) {
        severity = sev;
        this.message = message;
        resource = res;
        actionGroups = new ArrayList<ActionGroup>();
    }

    public ActionGroup.ActionSeverity getSeverity() {
        return severity;
    }

    public String getMessage () {
        return message;
    }

    public ResourceId getResource() {
        return resource;
    }

    public List<ActionGroup> getActionGroups() {
        return actionGroups;
    }
    
    /**
     * Appends the header, then each group's message followed by its actions' messages; for
     * severity S, resource R, message M and one group G with actions A and B the result is "S: R
     * MG: A; B;  ||| ", with nothing between M and G.
     */
    public String toString () {
        StringBuilder sb = new StringBuilder ();

        sb.append (getSeverity ()+": "+getResource ()+"   "+getMessage ());
        for (ActionGroup ag : getActionGroups ()) {
            sb.append (ag.getMessage ()+": ");
            for (Action a : ag.getActions ()) {
                sb.append (a.getMessage ()+"; ");
            }
            sb.append (" ||| ");
        }
        return sb.toString ();
    }
}
