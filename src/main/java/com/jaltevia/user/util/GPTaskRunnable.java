/*
 * Subclasses supply run. The two setters let one instance be reused across steps, with step and
 * params set before each run.
 */
package com.jaltevia.user.util;

/**
 * A Google Play pay step as a Runnable. step names the step (the pay flow dispatches on it), and
 * params holds the last result handed to the step before it is rerun.
 */
public abstract class GPTaskRunnable implements Runnable {

    public String step;

    protected Object params;

    public void setStep(String step) {
        this.step = step;
    }

    public void setParams(Object params) {
        this.params = params;
    }
}
