package com.obnolio.controller.medialib.playermessage;

/**
 * A queued unit of work; messageFinished follows runMessage only once its job is done.
 */
public interface Message {
  /**
   * Runs the Message object.
   *
   * @see #messageFinished()
   */
  void runMessage();

  /**
   * Called after {@link #runMessage()} has been called AND the Message has finished
   * its job.
   */
  void messageFinished();

  /**
   * Called after the Message has been removed from the queue.
   */
  void polledFromQueue();
}
