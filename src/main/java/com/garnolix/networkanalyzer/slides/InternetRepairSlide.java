package com.garnolix.networkanalyzer.slides;

/**
 * Offers the internet repair.
 */
public class InternetRepairSlide extends Slide {
}
