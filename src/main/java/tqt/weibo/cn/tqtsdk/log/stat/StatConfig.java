/*
 * Holds settings that StatManager.start reads once: it copies appKey, from, wm, channel and
 * sendEnabled into the manager and passes secret on as the database name. Setter calls made after
 * start do not reach a manager that is already running.
 */
package tqt.weibo.cn.tqtsdk.log.stat;

import android.content.Context;

/**
 * Settings passed to {@link StatManager#start(StatConfig)}.
 */
public class StatConfig {

  private Context context = null;

  public StatConfig(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  private String secret = null;

  public String getSecret() {
    return secret;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }

  private String appKey = null;

  public String getAppKey() {
    return appKey;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  private String from = null;

  public String getFrom() {
    return from;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  private String wm = null;

  public String getWm() {
    return wm;
  }

  public void setWm(String wm) {
    this.wm = wm;
  }

  private String channel = null;

  public String getChannel() {
    return channel;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  /**
   * Defaults to true, so each new session uploads stored data unless this is turned off.
   */
  private Boolean sendEnabled = true;

  /**
   * @return the sendEnabled
   */
  public Boolean getSendEnabled() {
    return sendEnabled;
  }

  /**
   * @param sendEnabled
   *            the sendEnabled to set
   */
  public void setSendEnabled(Boolean sendEnabled) {
    this.sendEnabled = sendEnabled;
  }


}
