/*
 * Contract for work that a caller can begin with start and stop with cancel.
 */
package com.garnolix.androidsdk.helpers;

public interface ControllableTask {

    public void cancel();

    public void start();

}
