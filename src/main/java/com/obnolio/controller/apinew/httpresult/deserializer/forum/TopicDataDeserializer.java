/*
 * Declares an empty class with no fields or methods.
 */
package com.obnolio.controller.apinew.httpresult.deserializer.forum;

public class TopicDataDeserializer {

}
