package com.evtatec.lvyouquan.Consultant;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
