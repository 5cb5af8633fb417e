package unnamed;

/** Passed to DispatchHandler's constructors, which do not keep it. */
public final class DefaultEvaluator {
}
