/*
 * Starts one new thread per action, wrapped in SafeRunnable.
 */
package com.draberen.common.sync.account;

public class BackgroundRunner {
  public static void execute(Runnable action) {
    SafeRunnable safeRunnable = new SafeRunnable(action);
    new Thread(safeRunnable).start();
  }
}
