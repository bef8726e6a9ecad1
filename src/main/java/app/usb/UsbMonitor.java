/*
 * Keeps a static list of listeners for USB attach and detach broadcasts and shares one receiver
 * among them. The first register call creates the receiver and registers it with the application.
 * The last successful unregister removes the receiver. When DeviceUtil reports no USB support,
 * both calls do nothing.
 */
package app.usb;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import util.AppContext;
import util.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class UsbMonitor {
    /**
     * Non-null only while the receiver is registered with the application.
     */
    private static UsbReceiver receiver;

    private static List listeners = new ArrayList();

    public static void register(UsbMonitor.UsbListener listener) {
        if (DeviceUtil.isUsbSupported()) {
            // A listener registered twice is stored once, so a single unregister removes it.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }

            if (receiver == null) {
                Application application = AppContext.getInstance().getApplication();
                receiver = new UsbMonitor.UsbReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
                filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
                // On SDK 26 and up the receiver is registered with the exported flag; older
                // versions use the two-argument call.
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    application.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    application.registerReceiver(receiver, filter);
                }
            }
        }
    }

    public static void unregister(UsbMonitor.UsbListener listener) {
        if (DeviceUtil.isUsbSupported()) {
            // Removing a listener that is not in the list leaves the receiver as it is.
            if (listeners.remove(listener)) {
                if (listeners.size() == 0 && receiver != null) {
                    Context context = AppContext.getInstance().getApplication();
                    // If the application is null, the receiver stays registered and the field
                    // keeps its value.
                    if (context != null) {
                        context.unregisterReceiver(receiver);
                        receiver = null;
                    }
                }
            }
        }
    }

    static class UsbReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored, and actions other than attach and detach
            // reach no listener.
            if (action == null) {
                return;
            }

            Iterator iterator = UsbMonitor.listeners.iterator();
            // Every listener is notified in registration order.
            if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                while (iterator.hasNext()) {
                    ((UsbListener) iterator.next()).onUsbAttached();
                }
            } else if (action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                while (iterator.hasNext()) {
                    ((UsbMonitor.UsbListener) iterator.next()).onUsbDetached();
                }
            }
        }
    }

    public interface UsbListener {
        void onUsbDetached();

        void onUsbAttached();
    }
}
