package com.galtatra.GaltaTraConsumer.models;

/**
 * A city; only named by CityListener so far.
 */
public class CityModel {
}
