/*
 * Fields may be set in any order before build; build reads them all at that moment, so later
 * changes affect only later builds.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;

import java.util.ArrayList;

/**
 * Collects a notification's parts; the caller sets icon and flags on notification directly, and
 * build() makes the platform Notification from all of them.
 */
public final class NotificationBuilder {
   public final Context context;
   public final String channelId;
   public CharSequence contentTitle;
   public CharSequence contentText;
   /**
    * build reads only the icon and flags of this object.
    */
   public final Notification notification = new Notification();
   public boolean silent;
   public PendingIntent contentIntent;
   public final ArrayList<NotificationAction> actions = new ArrayList<>();

   public NotificationBuilder(Context context, String channelId) {
      this.context = context;
      this.channelId = channelId;
   }

   /**
    * Cuts text to 5120 characters.
    */
   public static CharSequence limitLength(CharSequence text) {
      // A null text is returned as null, and a 6000-character text comes back as its first 5120
      // characters.
      if (text != null && text.length() > 5120) {
         return text.subSequence(0, 5120);
      }
      return text;
   }

   public final Notification build() {
      Notification.Builder builder = new Notification.Builder(context, channelId)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setSmallIcon(notification.icon)
            .setContentIntent(contentIntent)
            .setSilent(silent);
      for (NotificationAction action : actions) {
         // Each action's icon is resolved as a resource of context's package.
         builder.addAction(new Notification.Action.Builder(
               Icon.createWithResource(context, action.icon), action.title, action.intent).build());
      }
      Notification built = builder.build();
      // OR-ing keeps the flags the platform builder set and adds the caller's flags on top.
      built.flags |= notification.flags;
      return built;
   }
}
