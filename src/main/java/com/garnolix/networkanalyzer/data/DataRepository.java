package com.garnolix.networkanalyzer.data;

/**
 * Injected into the application; nothing is called on it.
 */
public class DataRepository {
}
