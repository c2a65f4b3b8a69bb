/*
 * Stand-in for the SMS billing request behind every purchase and the score upload. No request is
 * sent: every request finishes at once, unpaid (resultCode 0). Only a test may set reply to 1, the
 * answer of a request that went through.
 */
package com;

public final class Dialog {
    /** The answer of the last request: 1 when it went through. */
    public static int resultCode;
    /** The answer every request gives; 0, unpaid, unless a test sets it. */
    static int reply = 0;
    private boolean finished;

    public Dialog(String title) {
    }

    public void setText(String service, String item) {
    }

    public void setInput(String number, String score) {
    }

    public void open() {
        resultCode = reply;
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public void close() {
        finished = false;
    }
}
