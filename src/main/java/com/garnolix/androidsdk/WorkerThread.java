package com.garnolix.androidsdk;

/**
 * A background thread of the SDK.
 */
public class WorkerThread extends Thread {
}
