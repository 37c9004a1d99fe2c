/*
 * Posts one reminder notification that opens HabitList when tapped, using the default notification
 * sound and a blinking light, and it disappears once tapped.
 */
package uk.zalvero.habitspro

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat

import kotlin.jvm.JvmStatic

import uk.zalvero.habits.HabitList

object NotificationFacade {
    internal val title = "Habit Streak"
    internal val text = "Update your progress and review your habits."

    @JvmStatic fun showNotification(context:Context) {
        val toLaunch = Intent(context, HabitList::class.java)
        // With CLEAR_TOP, if HabitList is already in the task, the activities above it are
        // finished rather than stacked under a new copy.
        toLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ONE_SHOT lets this pending intent be sent only once.
        val pi = PendingIntent.getActivity(context,0,toLaunch,PendingIntent.FLAG_ONE_SHOT)
        val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val nb = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setLights(0xFF00FF00.toInt(),200,200)
                .setContentIntent(pi)
        val nMan = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 0 means each call replaces the previous notification instead of adding
        // another.
        nMan.notify(0,nb.build())
    }
}
