package com.garnolix.networkanalyzer.services;

/**
 * Injected into the splash and photo-sent screens; they call nothing on it.
 */
public class Navigator {
}
