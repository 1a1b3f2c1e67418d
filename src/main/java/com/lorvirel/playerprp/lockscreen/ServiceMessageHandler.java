package com.lorvirel.playerprp.lockscreen;

import android.os.Handler;
import android.os.Message;

final class ServiceMessageHandler extends Handler {

  /** The containing service. */
  final LockScreenService service;

  ServiceMessageHandler(LockScreenService service) {
    this.service = service;
  }

  @Override
  public final void handleMessage(Message msg) {

    super.handleMessage(msg);

    // Code 0 passes true and code 1 passes false to resetLockState. Other codes are ignored.
    switch (msg.what) {
      case 0:
        service.resetLockState(true);
        break;

      case 1:
        service.resetLockState(false);
        break;
    }
  }

}
