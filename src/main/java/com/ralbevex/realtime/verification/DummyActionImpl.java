/*
 * Action that carries a UI element name and a message but does nothing when executed.
 */
package com.ralbevex.realtime.verification;

import com.ralbevex.cs.core.realtime.verification.Action;

import java.util.HashMap;
import java.util.Map;

public class DummyActionImpl implements Action {
    private String elementName;
    private String message;
    /**
     * Starts empty and is returned by reference, so callers put parameters straight into it.
     */
    private Map<Object, Object> params;

    public DummyActionImpl (String elementName, String message) {
        this.elementName = elementName;
        this.message = message;
        params = new HashMap<Object, Object> ();
    }
    
    public String getUIElementName() {
        return elementName;
    }

    public String getMessage() {
        return message;
    }

    public Map<Object, Object> getParameters() {
        return params;
    }

    public void execute() {
        // dummy
    }

}
