/*
 * Pairs a regex Matcher with its input; matcher and input are fixed, while provider can be changed
 * and starts as null.
 */
package unnamed;

import java.util.regex.Matcher;

/**
 * A regex match with the text it was found in; provider is set by the code that hands it on.
 */
public final class MatchResultHolder {
   public final Matcher matcher;
   public final CharSequence input;
   public Object provider;

   public MatchResultHolder(Matcher matcher, CharSequence input) {
      this.matcher = matcher;
      this.input = input;
   }
}
