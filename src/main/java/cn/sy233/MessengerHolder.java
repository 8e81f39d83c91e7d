/*
 * Lets callers bind and unbind with a Context and fetch a Messenger.
 */
package cn.sy233;

import android.content.Context;
import android.os.Messenger;

public interface MessengerHolder {
  void bind(Context context);

  void unbind(Context context);

  Messenger getMessenger();
}
