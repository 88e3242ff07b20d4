/*
 * Gives callers a topic's key and its title.
 */
package com.obnolio.dayima.v2.activity.topic.base;

public interface TopicKeyProvider {
    String getTopicKey();

    String getTopicTitle();
}
