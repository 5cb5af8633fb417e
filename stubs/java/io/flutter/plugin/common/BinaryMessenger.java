// Stand-in for the Flutter embedding, which this project does not have; written from the app's calls.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers handler for calls on channel; null removes it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
