// Stand-in for the AndroidX Fragment library, which this project does not have; written from the app's calls.
package androidx.fragment.app;

public class o {
}
