/*
 * A checked exception whose message an administration command reports; Engine throws it naming an
 * engine the node lacks.
 */
package com.tibco.ep.sb.administration.common;

/**
 * A failure of an administration command; its message is what the command reports.
 */
public class TargetException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     */
    public TargetException(String message) {
        super(message);
    }
}
