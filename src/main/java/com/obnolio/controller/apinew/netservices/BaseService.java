/*
 * Empty class with no fields or methods, so instances carry no state.
 */
package com.obnolio.controller.apinew.netservices;

public class BaseService {
}
