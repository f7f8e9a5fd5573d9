package com.garnolix.networkanalyzer.services;

/**
 * Injected into the web and photo screens; they call nothing on it.
 */
public class Preferences {
}
