/*
 * Declares an empty class with no fields or methods.
 */
package com.obnolio.controller.citypickerview.bean;

public class CityJson {
}
