/*
 * Runs a wrapped Runnable and prints any Throwable, Errors included, so the thread ends quietly.
 */
package com.draberen.common.sync.account;

final class SafeRunnable implements Runnable {
  final Runnable runnable;

  SafeRunnable(Runnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void run() {
    try{
      runnable.run();
    }
    catch(Throwable throwable) {
      throwable.printStackTrace();
    }
  }
}
