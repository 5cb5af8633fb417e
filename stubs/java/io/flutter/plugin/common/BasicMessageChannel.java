// Stand-in for the Flutter embedding, which this project does not have; written from the app's calls.
package io.flutter.plugin.common;

public class BasicMessageChannel {
    public interface Reply<T> {
        void reply(T reply);
    }
}
