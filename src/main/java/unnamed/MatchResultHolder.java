package unnamed;

/**
 * A regex match with the text it was found in; provider is set by the code that hands it on.
 */
public final class MatchResultHolder {
   public final Object matcher;
   public final CharSequence input;
   public Object provider;

   public MatchResultHolder(Object matcher, CharSequence input) {
      this.matcher = matcher;
      this.input = input;
   }
}
