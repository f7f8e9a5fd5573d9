package com.garnolix.networkanalyzer;

import com.garnolix.networkanalyzer.base.BaseActivity;

/**
 * Tells that the internet repair is done.
 */
public class HealthCheckCompleteActivity extends BaseActivity {
}
