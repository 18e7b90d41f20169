package com.galtatra.GaltaTraConsumer.models;

/**
 * A locality of a city; only named by CityLocationListener so far.
 */
public class LocationModel {
}
